/*
 * Receives the ringtone service's result broadcasts for the list activity; both recognized actions
 * have empty branches, so no broadcast changes the activity.
 */
package com.mivorio.dev456237.app427487;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio84081$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio84081 activity;
    
    public Radio84081$SetRingtoneReceiver(final Radio84081 activity) {
        this.activity = activity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // RINGTONE_SET and ERROR are the two actions registered for this receiver in the
        // activity's onStart.
        if ("com.mivorio.dev456237.app427487.SetRingtoneService.RINGTONE_SET".equals(action)) {
	    }
	    else if ("com.mivorio.dev456237.app427487.SetRingtoneService.ERROR".equals(action)) {
	    }
    }
}
