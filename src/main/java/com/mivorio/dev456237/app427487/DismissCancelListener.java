package com.mivorio.dev456237.app427487;

import android.content.DialogInterface;

/**
 * On cancel, marks the track-info dialog as no longer shown, so it is not reopened.
 */
final class DismissCancelListener
        implements DialogInterface.OnCancelListener {

    final Radio84074 radio;

    DismissCancelListener(final Radio84074 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }

}
