package com.mivorio.dev456237.app427487;

import android.content.DialogInterface;

/** OK on Radio84082's track-info dialog clears its flag so the dialog can be shown again. */
final class OkClickListener implements DialogInterface.OnClickListener {
  OkClickListener(Radio84082 radio) {
    owner = radio;
  }

  @Override
  public final void onClick(DialogInterface dialoginterface, int which)
  {
    // Only the flag changes here; the dialog is not removed by this listener.
    owner.showingTrackInfo = false;
  }

  final Radio84082 owner;
}
