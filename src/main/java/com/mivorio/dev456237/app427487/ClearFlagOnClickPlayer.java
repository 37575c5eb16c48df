/*
 * Any button press in the dialog, regardless of index i, clears Radio84079's showingTrackInfo
 * flag.
 */
package com.mivorio.dev456237.app427487;

import android.content.DialogInterface;

final class ClearFlagOnClickPlayer implements DialogInterface.OnClickListener {
  ClearFlagOnClickPlayer(Radio84079 radio) {    
    owner = radio;    
    }

  @Override
  public final void onClick(DialogInterface dialoginterface, int i)
  {
    owner.showingTrackInfo = false;
  }

  final Radio84079 owner;
}
