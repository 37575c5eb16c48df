/*
 * Closes dialog 3 and shows a long toast saying the track info could not be fetched; no track-info
 * state is changed.
 */
package com.mivorio.dev456237.app427487;

import android.widget.Toast;

final class StreamErrorRunnable implements Runnable {
    StreamErrorRunnable(Radio84076 radio84076) {
        this.radio = radio84076;
    }

    Radio84076 radio;
    @Override
    public final void run() {
        this.radio.removeDialog(3);
        Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
