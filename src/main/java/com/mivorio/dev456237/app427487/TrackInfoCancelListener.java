package com.mivorio.dev456237.app427487;

import android.content.DialogInterface;

/** Cancelling Radio84073's track-info dialog: it is no longer shown, so it is not reopened. */
final class TrackInfoCancelListener implements DialogInterface.OnCancelListener {

    final Radio84073 radio;

    TrackInfoCancelListener(final Radio84073 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        // Only the flag changes; the filled track-info fields stay until the next lookup
        // overwrites them.
        radio.showingTrackInfo = false;
    }
}
