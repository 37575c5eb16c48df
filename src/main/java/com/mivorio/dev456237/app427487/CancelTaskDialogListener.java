/*
 * On dialog cancel, cancels any pending track info task with interruption, forgets the task and
 * its item, and removes dialog 3.
 */
package com.mivorio.dev456237.app427487;

import android.content.DialogInterface;

final class CancelTaskDialogListener implements DialogInterface.OnCancelListener {

    final Radio84077 radio;

    CancelTaskDialogListener(Radio84077 aRadio){
        radio = aRadio;
    }

    @Override public final void onCancel(DialogInterface dialog) {
        // With no pending task this does nothing, so a second cancel has no effect.
        if (radio.trackInfoTask != null){
            radio.trackInfoTask.cancel(true);
            radio.trackInfoTask = null;
            radio.trackInfoItem = null;
            radio.removeDialog(3);
        }
    }

}
