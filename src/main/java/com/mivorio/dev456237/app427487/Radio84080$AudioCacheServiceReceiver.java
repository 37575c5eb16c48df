/*
 * Broadcast receiver tied to a Radio84080 screen; its onReceive copies the activity reference into
 * a local and changes nothing else.
 */
package com.mivorio.dev456237.app427487;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio84080$AudioCacheServiceReceiver extends BroadcastReceiver {
	
    Radio84080 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		Radio84080 activity = this.activity;
	}
}
