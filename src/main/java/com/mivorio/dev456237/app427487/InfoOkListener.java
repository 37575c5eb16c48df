package com.mivorio.dev456237.app427487;

import android.content.DialogInterface;

/** OK on Radio84081's track-info dialog clears its flag so the dialog can be shown again. */
final class InfoOkListener implements DialogInterface.OnClickListener {
  InfoOkListener(Radio84081 radio) {
    owner = radio;
  }

  @Override
  public final void onClick(DialogInterface dialoginterface, int which)
  {
    // Same as cancelling: only the flag is cleared.
    owner.showingTrackInfo = false;
  }

  final Radio84081 owner;
}
