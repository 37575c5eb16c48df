package com.mivorio.dev456237.app427487;

import android.view.View;

/**
 * Blink tick for the current-time view: alternates visible and invisible on each run.
 */
final class BlinkRunnable3 implements Runnable {
  BlinkRunnable3(Radio84079 radio) {    
    owner = radio;    
    }

  @Override
  public final void run()
  {
    if(owner.currentTimeView != null)
    {
      // blinkVisible decides this tick's visibility, then is inverted, so the next run shows the
      // opposite state.
      if(owner.blinkVisible)
      {
        owner.currentTimeView.setVisibility(View.VISIBLE);
      } else
      {
        owner.currentTimeView.setVisibility(View.INVISIBLE);
      }
      owner.blinkVisible = !owner.blinkVisible;
    }
  }

  final Radio84079 owner;
}
