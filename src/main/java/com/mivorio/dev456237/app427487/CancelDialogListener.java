/*
 * When the dialog it is attached to is cancelled, clears showingTrackInfo so the screen no longer
 * treats the track info as shown.
 */
package com.mivorio.dev456237.app427487;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnCancelListener {

    final Radio84077 radio;

    CancelDialogListener(Radio84077 aRadio){
        radio = aRadio;
    }

    @Override public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }

}
