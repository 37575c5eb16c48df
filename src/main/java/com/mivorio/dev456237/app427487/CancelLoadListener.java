/*
 * When the dialog is cancelled while a track-info task exists, it interrupts that task, clears the
 * task and item references on Radio84075 and removes dialog 3. With no task, the cancel has no
 * effect here.
 */
package com.mivorio.dev456237.app427487;

import android.content.DialogInterface;

final class CancelLoadListener implements DialogInterface.OnCancelListener {
    CancelLoadListener(Radio84075 radio84075) {
        this.radio = radio84075;
    }

    Radio84075 radio;
    @Override
    public final void onCancel(final DialogInterface dialog) {
        if (this.radio.trackInfoTask != null) {
            this.radio.trackInfoTask.cancel(true);
            Radio84075.clearTrackInfoTask(this.radio);
            Radio84075.clearTrackInfoItem(this.radio);
            this.radio.removeDialog(3);
        }
    }
}
