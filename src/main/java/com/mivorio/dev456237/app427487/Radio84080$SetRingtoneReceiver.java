package com.mivorio.dev456237.app427487;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives results from SetRingtoneService. Both the success and error actions are ignored.
 */
public class Radio84080$SetRingtoneReceiver extends BroadcastReceiver {
	
    final Radio84080 activity;

	public Radio84080$SetRingtoneReceiver(Radio84080 radio84080) {
	    activity = radio84080;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
	    String action = intent.getAction();
		if ("com.mivorio.dev456237.app427487.SetRingtoneService.RINGTONE_SET".equals(action)) {
			// No feedback is shown once the ringtone is set
        } else if ("com.mivorio.dev456237.app427487.SetRingtoneService.ERROR".equals(action)) {
	    	// Errors are not reported here
	    }
	}

}
