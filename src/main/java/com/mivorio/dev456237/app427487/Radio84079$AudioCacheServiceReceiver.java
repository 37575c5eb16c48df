/*
 * Broadcast receiver holding a Radio84079 reference; its onReceive returns without acting on any
 * intent it receives.
 */
package com.mivorio.dev456237.app427487;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio84079$AudioCacheServiceReceiver extends BroadcastReceiver {
  Radio84079 activity;
  
  @Override
  public void onReceive(Context context, Intent intent) {
  }
}
