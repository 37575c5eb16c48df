package com.mivorio.dev456237.app427487;

import android.content.DialogInterface;

/**
 * Cancel handler for the progress dialog shown while trackInfoTask runs; with no task set,
 * cancelling does nothing.
 */
final class RadioCancelListener
        implements DialogInterface.OnCancelListener {

    final Radio84073 radio;

    RadioCancelListener(final Radio84073 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        if(radio.trackInfoTask != null)
        {
            radio.trackInfoTask.cancel(true);

            // Reset track state and list selection before removing dialog 3, so the list does not
            // stay highlighted.
            radio.trackInfoTask = null;
            radio.trackInfoItem = null;
            radio.removeDialog(3);
        }
    }

}
