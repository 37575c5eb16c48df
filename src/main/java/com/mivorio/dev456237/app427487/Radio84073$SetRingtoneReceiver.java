/*
 * Listens for the ringtone service's success and error broadcasts and takes no action on either.
 * The activity registers it in onStart and unregisters it in onStop, and it keeps a reference to
 * that activity.
 */
package com.mivorio.dev456237.app427487;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio84073$SetRingtoneReceiver extends BroadcastReceiver {
	
	final Radio84073 activity;
	
	public Radio84073$SetRingtoneReceiver(Radio84073 radio84073) {
		activity = radio84073;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Neither a successful result nor an error needs handling here.
		String action = intent.getAction();
		if ("com.mivorio.dev456237.app427487.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.mivorio.dev456237.app427487.SetRingtoneService.ERROR".equals(action)) {
		}
	}		
}
