/*
 * Removes dialog 3 and shows a long toast saying the track info could not be fetched; both calls
 * touch the UI, so this must run on the UI thread.
 */
package com.mivorio.dev456237.app427487;

import android.widget.Toast;

final class SecondaryErrorToastRunnable implements Runnable {

    final Radio84078 radio;

    SecondaryErrorToastRunnable(Radio84078 aRadio){
        radio = aRadio;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
