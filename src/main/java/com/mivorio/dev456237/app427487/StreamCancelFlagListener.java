/*
 * Clears Radio84076's showingTrackInfo when the attached dialog is cancelled, so the info no
 * longer counts as shown.
 */
package com.mivorio.dev456237.app427487;

import android.content.DialogInterface;

final class StreamCancelFlagListener implements DialogInterface.OnCancelListener {
    StreamCancelFlagListener(Radio84076 radio84076) {
        this.radio = radio84076;
    }

    Radio84076 radio;
    @Override
    public final void onCancel(final DialogInterface dialog) {
        this.radio.showingTrackInfo = false;
    }
}
