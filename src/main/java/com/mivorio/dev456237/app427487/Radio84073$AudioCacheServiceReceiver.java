/*
 * Receives audio cache broadcasts and ignores each one, keeping a field for the radio activity.
 */
package com.mivorio.dev456237.app427487;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio84073$AudioCacheServiceReceiver extends BroadcastReceiver {

    Radio84073 activity;

    @Override
    public void onReceive(Context ctxt, Intent resultIntent) {
    	// Cache broadcasts need no handling here.
    }
}
