/*
 * Broadcast receiver bound to the Radio84076 screen; on any broadcast it only consults the static
 * caching switch and then returns.
 */
package com.mivorio.dev456237.app427487;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio84076$AudioCacheServiceReceiver extends BroadcastReceiver {	
	Radio84076 activity;
	
	@Override
    public void onReceive(Context context, final Intent intent) {
		Radio84076.isCachingEnabled();
   	}
}
