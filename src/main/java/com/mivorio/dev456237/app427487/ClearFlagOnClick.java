/*
 * On any button click, whatever the index i, resets Radio84078's showingTrackInfo flag.
 */
package com.mivorio.dev456237.app427487;

import android.content.DialogInterface;

final class ClearFlagOnClick implements DialogInterface.OnClickListener {
  ClearFlagOnClick(Radio84078 radio) {    
    owner = radio;    
    }

  @Override
  public final void onClick(DialogInterface dialoginterface, int i)
  {
    owner.showingTrackInfo = false;
  }

  final Radio84078 owner;
}
