package com.mivorio.dev456237.app427487;

import android.content.DialogInterface;

/** Cancelling Radio84081's "getting track info" dialog stops the lookup and tidies its state. */
final class TrackInfoProgressCancelListener implements DialogInterface.OnCancelListener {
  TrackInfoProgressCancelListener(Radio84081 radio) {
    owner = radio;
  }

  @Override
  public final void onCancel(DialogInterface dialoginterface)
  {
    // A null task means no lookup is in flight, so cancelling then changes nothing.
    if (owner.trackInfoTask != null)
    {
      // cancel(true) may interrupt the worker; the task is then dropped so a late result is not
      // mistaken for a current one.
      owner.trackInfoTask.cancel(true);
      owner.trackInfoTask = null;
      owner.pendingTrackInfoItem = null;
      owner.removeDialog(3);
    }
  }

  final Radio84081 owner;
}
