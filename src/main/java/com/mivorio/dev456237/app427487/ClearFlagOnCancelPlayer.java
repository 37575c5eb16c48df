/*
 * Resets showingTrackInfo on Radio84079 when the dialog is cancelled, so a later state check sees
 * it closed.
 */
package com.mivorio.dev456237.app427487;

import android.content.DialogInterface;

final class ClearFlagOnCancelPlayer implements DialogInterface.OnCancelListener {
  ClearFlagOnCancelPlayer(Radio84079 radio) {    
    owner = radio;    
    }

  @Override
  public final void onCancel(DialogInterface dialoginterface)
  {
    owner.showingTrackInfo = false;
  }

  final Radio84079 owner;
}
