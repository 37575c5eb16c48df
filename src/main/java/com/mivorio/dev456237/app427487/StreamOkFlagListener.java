/*
 * Clears Radio84076's showingTrackInfo whenever any button of the attached dialog is clicked, so
 * the info dialog no longer counts as shown.
 */
package com.mivorio.dev456237.app427487;

import android.content.DialogInterface;

final class StreamOkFlagListener implements DialogInterface.OnClickListener {
    StreamOkFlagListener(Radio84076 radio84076) {
        this.radio = radio84076;
    }

    Radio84076 radio;
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.radio.showingTrackInfo = false;
    }
}
