package com.mivorio.dev456237.app427487;

import android.content.DialogInterface;

/**
 * Cancels trackInfoTask when its progress dialog is cancelled; does nothing if no task is set.
 */
final class TaskCancelListener
        implements DialogInterface.OnCancelListener {

    final Radio84074 radio;

    TaskCancelListener(final Radio84074 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        if (radio.trackInfoTask != null) {
            radio.trackInfoTask.cancel(true);

            radio.clearTrackInfoTask();
            radio.clearTrackInfoItem();
            // Dialog 3 is removed, not just dismissed, so it is rebuilt next time.
            radio.removeDialog(3);
        }
    }

}
