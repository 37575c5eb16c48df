/*
 * Broadcast receiver for the radio screen; onReceive only calls the static usesAudioCache query,
 * which returns false and changes nothing.
 */
package com.mivorio.dev456237.app427487;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio84075$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio84075 radio;

    @Override
    public void onReceive(Context context, Intent intent) {
        Radio84075.usesAudioCache();
    }
}
