/*
 * Receives the ringtone service's result broadcasts for the radio screen, which registers it in
 * onStart for the RINGTONE_SET and ERROR actions and unregisters it in onStop; onReceive compares
 * the action against those names and changes no state.
 */
package com.mivorio.dev456237.app427487;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio84075$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio84075 radio;

    public Radio84075$SetRingtoneReceiver(Radio84075 radio84075) {
        super();
        radio = radio84075;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"com.mivorio.dev456237.app427487.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev456237.app427487.SetRingtoneService.ERROR".equals(action);
        }
    }
}
