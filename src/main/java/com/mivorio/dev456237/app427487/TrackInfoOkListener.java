package com.mivorio.dev456237.app427487;

import android.content.DialogInterface;

/** OK on Radio84073's track-info dialog: it is no longer shown. */
final class TrackInfoOkListener implements DialogInterface.OnClickListener {

    final Radio84073 radio;

    TrackInfoOkListener(final Radio84073 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // The OK path must clear the same flag as the cancel listener, or the dialog would still
        // count as shown.
        radio.showingTrackInfo = false;
    }
}
