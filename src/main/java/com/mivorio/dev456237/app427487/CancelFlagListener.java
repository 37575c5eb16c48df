/*
 * Resets Radio84075's showingTrackInfo when the dialog this listener is attached to is cancelled,
 * so the activity stops treating the info as shown.
 */
package com.mivorio.dev456237.app427487;

import android.content.DialogInterface;

final class CancelFlagListener implements DialogInterface.OnCancelListener {
    CancelFlagListener(Radio84075 radio84075) {
        this.radio = radio84075;
    }

    Radio84075 radio;
    @Override
    public final void onCancel(final DialogInterface dialog) {
        this.radio.showingTrackInfo = false;
    }
}
