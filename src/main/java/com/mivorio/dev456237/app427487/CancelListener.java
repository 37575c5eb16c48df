package com.mivorio.dev456237.app427487;

import android.content.DialogInterface;

/** Cancelling Radio84082's track-info dialog clears its flag so the dialog can be shown again. */
final class CancelListener implements DialogInterface.OnCancelListener {
  CancelListener(Radio84082 radio) {
    owner = radio;
  }

  @Override
  public final void onCancel(DialogInterface dialoginterface)
  {
    // Only the flag is cleared; the dialog's text fields keep their last values.
    owner.showingTrackInfo = false;
  }

  final Radio84082 owner;
}
