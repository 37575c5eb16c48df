/*
 * Receives SetRingtoneService's success and error broadcasts for a Radio84074 screen and does
 * nothing with either, so the only feedback the user gets is the toasts shown by setAsRingtone.
 */
package com.mivorio.dev456237.app427487;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio84074$SetRingtoneReceiver extends BroadcastReceiver {
	
	final Radio84074 activity;
	
	public Radio84074$SetRingtoneReceiver(Radio84074 radio84074) {
		activity = radio84074;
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
