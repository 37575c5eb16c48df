/*
 * Listens for the ringtone service's results but acts on neither: for any action the body only
 * evaluates a string comparison and discards it.
 */
package com.mivorio.dev456237.app427487;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio84082$SetRingtoneReceiver extends BroadcastReceiver
{
    final Radio84082 radio;
    
    public Radio84082$SetRingtoneReceiver(Radio84082 radio)
    {
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if (!"com.mivorio.dev456237.app427487.SetRingtoneService.RINGTONE_SET".equals(action))
        {
            "com.mivorio.dev456237.app427487.SetRingtoneService.ERROR".equals(action);
        }
    }
}
