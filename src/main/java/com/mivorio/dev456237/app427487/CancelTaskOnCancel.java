/*
 * When the dialog is cancelled, stops any running track-info task of Radio84078, clears its task
 * and item, and removes dialog 3. With no task it does nothing.
 */
package com.mivorio.dev456237.app427487;

import android.content.DialogInterface;

final class CancelTaskOnCancel implements DialogInterface.OnCancelListener {
  CancelTaskOnCancel(Radio84078 radio) {    
    owner = radio;    
    }

  @Override
  public final void onCancel(DialogInterface dialoginterface)
  {
    if ( owner.trackInfoTask != null ) 
    {
      owner.trackInfoTask.cancel(true);
      owner.clearTrackInfoTask();
      owner.clearTrackInfoItem();
      owner.removeDialog(3);
    }
  }

  final Radio84078 owner;
}
