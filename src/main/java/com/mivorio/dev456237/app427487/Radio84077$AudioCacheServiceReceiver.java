/*
 * Broadcast receiver that keeps a Radio84077 field; onReceive copies it into a local and does
 * nothing more.
 */
package com.mivorio.dev456237.app427487;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio84077$AudioCacheServiceReceiver extends BroadcastReceiver {

    Radio84077 radio;

    @Override
    public void onReceive(Context context, Intent intent) {
        Radio84077 activity = radio;
    }
}
