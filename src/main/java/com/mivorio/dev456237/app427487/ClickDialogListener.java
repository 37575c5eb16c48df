/*
 * Clears showingTrackInfo for any button, whatever the value of 'which', so the screen stops
 * treating the track info as shown.
 */
package com.mivorio.dev456237.app427487;

import android.content.DialogInterface;

final class ClickDialogListener implements DialogInterface.OnClickListener {

    final Radio84077 radio;

    ClickDialogListener(Radio84077 aRadio){
        radio = aRadio;
    }

    @Override public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }

}
