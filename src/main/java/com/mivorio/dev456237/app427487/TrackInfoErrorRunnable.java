/*
 * Removes dialog 3 from Radio84075 and shows a long toast reporting that the track info could not
 * be fetched; other track-info state stays as it was.
 */
package com.mivorio.dev456237.app427487;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
    TrackInfoErrorRunnable(Radio84075 radio84075) {
        this.radio = radio84075;
    }

    Radio84075 radio;
    @Override
    public final void run() {
        this.radio.removeDialog(3);
        Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
