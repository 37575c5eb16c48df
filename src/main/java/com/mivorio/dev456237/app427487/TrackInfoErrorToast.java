/*
 * Removes dialog 3 and shows the unable_to_get_track_info string as a long toast; track-info
 * fields are left unchanged.
 */
package com.mivorio.dev456237.app427487;

import android.widget.Toast;

final class TrackInfoErrorToast implements Runnable {
  TrackInfoErrorToast(Radio84079 radio) {    
    owner = radio;    
    }

  @Override
  public final void run()
  {
    owner.removeDialog(3);
    Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }

  final Radio84079 owner;
}
