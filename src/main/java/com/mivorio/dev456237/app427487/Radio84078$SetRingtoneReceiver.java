/*
 * Listens for the two result broadcasts of SetRingtoneService on behalf of Radio84078; it compares
 * each action with those names and changes no state of the activity.
 */
package com.mivorio.dev456237.app427487;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio84078$SetRingtoneReceiver extends BroadcastReceiver {

    final Radio84078 radio;

    public Radio84078$SetRingtoneReceiver(Radio84078 radio) {
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"com.mivorio.dev456237.app427487.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev456237.app427487.SetRingtoneService.ERROR".equals(action);
        }
    }

}
