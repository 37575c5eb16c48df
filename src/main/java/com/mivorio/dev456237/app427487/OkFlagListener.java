/*
 * Resets Radio84075's showingTrackInfo when a button of the attached dialog is clicked; which
 * button was clicked is ignored.
 */
package com.mivorio.dev456237.app427487;

import android.content.DialogInterface;

final class OkFlagListener implements DialogInterface.OnClickListener {
    OkFlagListener(Radio84075 radio84075) {
        this.radio = radio84075;
    }

    Radio84075 radio;
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.radio.showingTrackInfo = false;
    }
}
