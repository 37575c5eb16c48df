package com.mivorio.dev456237.app427487;

import android.content.DialogInterface;

/**
 * Button handler; does the same as cancel and marks track info as hidden.
 */
final class DismissClickListener
        implements DialogInterface.OnClickListener {

    final Radio84074 radio;

    DismissClickListener(final Radio84074 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        radio.showingTrackInfo = false;
    }

}
