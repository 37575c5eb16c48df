/*
 * On dialog cancel, Radio84079's running track-info task is cancelled with interruption allowed,
 * task and pendingTrack are nulled, and dialog 3 is removed. Without a task nothing happens.
 */
package com.mivorio.dev456237.app427487;

import android.content.DialogInterface;

final class CancelTaskOnCancelPlayer implements DialogInterface.OnCancelListener {
  CancelTaskOnCancelPlayer(Radio84079 radio) {    
    owner = radio;    
    }

  @Override
  public final void onCancel(DialogInterface dialoginterface)
  {
    if ( owner.trackInfoTask != null ) 
    {
      owner.trackInfoTask.cancel(true);
      owner.trackInfoTask = null;
      owner.pendingTrack = null;
      owner.removeDialog(3);
    }
  }

  final Radio84079 owner;
}
