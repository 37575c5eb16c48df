/*
 * Receives broadcasts but does nothing with them: onReceive has an empty body, so every intent is
 * dropped.
 */
package com.mivorio.dev456237.app427487;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio84082$AudioCacheServiceReceiver extends BroadcastReceiver
{
    Radio84082 radio;

    @Override
    public void onReceive(Context context, Intent intent)
    {
    }
}
