/*
 * Receives the result broadcasts of SetRingtoneService for the owning Radio84079. A RINGTONE_SET
 * action returns at once and an ERROR action is only compared, so neither outcome changes the
 * screen.
 */
package com.mivorio.dev456237.app427487;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio84079$SetRingtoneReceiver extends BroadcastReceiver {
  final Radio84079 activity;
  
  public Radio84079$SetRingtoneReceiver(Radio84079 radio) {
    this.activity = radio;
  }
  
  @Override
  public void onReceive(Context context, Intent intent) {
    String action;
    if ("com.mivorio.dev456237.app427487.SetRingtoneService.RINGTONE_SET".equals(action = intent.getAction()))
      return; 
    "com.mivorio.dev456237.app427487.SetRingtoneService.ERROR".equals(action);
  }
}
