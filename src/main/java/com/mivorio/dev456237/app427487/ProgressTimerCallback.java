package com.mivorio.dev456237.app427487;

import android.view.View;

/** Blink tick for Radio84080's current-time view: alternates visible and invisible on each run. */
final class ProgressTimerCallback implements Runnable {
  ProgressTimerCallback(Radio84080 radio) {
    owner = radio;
  }

  @Override
  public final void run()
  {
    if(owner.currentTimeView != null)
    {
      // blinkVisible is the blink phase; it is inverted after each tick.
      owner.currentTimeView.setVisibility(owner.blinkVisible ? View.VISIBLE : View.INVISIBLE);
      // The phase is inverted after setVisibility, so the first tick shows the phase that was
      // current when blinking began.
      owner.blinkVisible = !owner.blinkVisible;
    }
  }

  final Radio84080 owner;
}
