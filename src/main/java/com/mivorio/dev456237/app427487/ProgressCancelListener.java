package com.mivorio.dev456237.app427487;

import android.content.DialogInterface;

/** Cancelling Radio84082's "getting track info" dialog stops the lookup and tidies its state. */
final class ProgressCancelListener implements DialogInterface.OnCancelListener {
  ProgressCancelListener(Radio84082 radio) {
    owner = radio;
  }

  @Override
  public final void onCancel(DialogInterface dialoginterface)
  {
    // With no task set, a cancel does nothing, and pendingItem and the dialog are left as they
    // are.
    if (owner.trackInfoTask != null)
    {
      owner.trackInfoTask.cancel(true);
      owner.trackInfoTask = null;
      owner.pendingItem = null;
      owner.removeDialog(3);
    }
  }

  final Radio84082 owner;
}
