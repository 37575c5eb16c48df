package com.mivorio.dev456237.app427487;

import android.view.View;

/** Blink tick for Radio84082's current-time view: alternates visible and invisible on each run. */
final class TimerCallback implements Runnable {
  TimerCallback(Radio84082 radio) {
    owner = radio;
  }

  /**
   * It never reposts itself; each blink needs the caller to run it again.
   */
  @Override
  public final void run()
  {
    // With no view the tick is skipped and the phase stays unchanged, so blinking resumes in the
    // same phase.
    if(owner.timeCurrentView != null)
    {
      // blinkVisible is the blink phase; it is inverted after each tick.
      owner.timeCurrentView.setVisibility(owner.blinkVisible ? View.VISIBLE : View.INVISIBLE);
      owner.blinkVisible = !owner.blinkVisible;
    }
  }

  final Radio84082 owner;
}
