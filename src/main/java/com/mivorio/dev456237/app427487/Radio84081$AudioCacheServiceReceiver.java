/*
 * Broadcast receiver that holds a reference to the radio list activity; onReceive only copies that
 * reference into a local and takes no other action.
 */
package com.mivorio.dev456237.app427487;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio84081$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio84081 activity;
    
    @Override
    public void onReceive(Context context, Intent intent) {
        Radio84081 activity = this.activity;
    }
}
