package com.mivorio.dev456237.app427487;

import android.content.DialogInterface;

/** Cancelling Radio84080's track-info dialog clears its flag so the dialog can be shown again. */
final class TrackInfoClosedListener implements DialogInterface.OnCancelListener {
  TrackInfoClosedListener(Radio84080 radio) {
    owner = radio;
  }

  @Override
  public final void onCancel(DialogInterface dialoginterface)
  {
    // Only the flag is cleared; the stored track-info fields remain until the next lookup replaces
    // them.
    owner.showingTrackInfo = false;
  }

  final Radio84080 owner;
}
