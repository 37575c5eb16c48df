/*
 * Clears Radio84078's showingTrackInfo flag whenever its dialog is cancelled, e.g. by the back
 * key.
 */
package com.mivorio.dev456237.app427487;

import android.content.DialogInterface;

final class ClearFlagOnCancel implements DialogInterface.OnCancelListener {
  ClearFlagOnCancel(Radio84078 radio) {    
    owner = radio;    
    }

  @Override
  public final void onCancel(DialogInterface dialoginterface)
  {
    owner.showingTrackInfo = false;
  }

  final Radio84078 owner;
}
