package com.mivorio.dev456237.app427487;

import android.widget.Toast;

/** Closes Radio84073's loading dialog and says, with a long toast, that no track info came. */
final class ShowNoTrackRunnable implements Runnable {

    final Radio84073 radio;

    ShowNoTrackRunnable(final Radio84073 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        // The loading dialog is removed, not just dismissed, so it is built afresh the next time
        // it is shown.
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
