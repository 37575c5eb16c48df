package com.mivorio.dev456237.app427487;

import android.widget.Toast;

/** Drops Radio84081's progress dialog and shows a long toast when there is no track to look up. */
final class NoTrackRunnable implements Runnable {
  NoTrackRunnable(Radio84081 radio) {
    owner = radio;
  }

  @Override
  public final void run()
  {
    // removeDialog forgets the dialog entirely, so it is rebuilt if it is shown again.
    owner.removeDialog(3);
    Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }

  final Radio84081 owner;
}
