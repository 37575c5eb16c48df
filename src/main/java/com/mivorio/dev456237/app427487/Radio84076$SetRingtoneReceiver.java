/*
 * Receiver that onStart registers for the ringtone service's RINGTONE_SET and ERROR results.
 * onReceive reads the action and compares it with both names but changes nothing in the activity
 * for either outcome.
 */
package com.mivorio.dev456237.app427487;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio84076$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio84076 activity;
	
	public Radio84076$SetRingtoneReceiver(Radio84076 activity) {
		this.activity = activity;
	}
	
	@Override
    public void onReceive(Context context, final Intent intent) {
        String action = intent.getAction();
        if (!"com.mivorio.dev456237.app427487.SetRingtoneService.RINGTONE_SET".equals(action))
		{
			"com.mivorio.dev456237.app427487.SetRingtoneService.ERROR".equals(action);
        }
    }
}
