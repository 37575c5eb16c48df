package com.mivorio.dev456237.app427487;

import android.widget.Toast;

/**
 * Closes the loading dialog and tells the user, with a long toast, that no track info came.
 */
final class UnableToGetInfoRunnable implements Runnable {

    final Radio84074 radio;

    UnableToGetInfoRunnable(final Radio84074 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }

}
