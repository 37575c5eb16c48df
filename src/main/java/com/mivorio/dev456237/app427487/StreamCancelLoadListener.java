/*
 * When the attached dialog is cancelled and trackInfoTask is set, the task is cancelled with
 * interruption, its task and item references on Radio84076 are cleared and dialog 3 is removed;
 * otherwise nothing happens.
 */
package com.mivorio.dev456237.app427487;

import android.content.DialogInterface;

final class StreamCancelLoadListener implements DialogInterface.OnCancelListener {
    StreamCancelLoadListener(Radio84076 radio84076) {
        this.radio = radio84076;
    }

    Radio84076 radio;
    @Override
    public final void onCancel(final DialogInterface dialog) {
        if (this.radio.trackInfoTask != null) {
            this.radio.trackInfoTask.cancel(true);
            Radio84076.clearTrackInfoTask(this.radio);
            Radio84076.clearPendingTrackItem(this.radio);
            this.radio.removeDialog(3);
        }
    }
}
