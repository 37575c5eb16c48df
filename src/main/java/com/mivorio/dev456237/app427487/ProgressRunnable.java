/*
 * Copies the playback position into the owner's seek bar and elapsed-time text. It reposts itself
 * every 1000 ms only while the service reports playing, so the loop stops once playback stops.
 */
package com.mivorio.dev456237.app427487;

final class ProgressRunnable implements Runnable {
  ProgressRunnable(Radio84079 radio) {    
    owner = radio;    
    }

  @Override
  public final void run()
  {
    if(owner.audioService != null) {
      if(owner.seekBar != null) {
        int i = owner.audioService.getPosition();
        // A position of -1 shows as 0:00, and -1 is still passed to setProgress.
        if(i != -1) {
          owner.seekBar.setProgress(i);
          owner.setCurrentTimeText(TimeFormatter.format(i));
        } else {
          owner.seekBar.setProgress(i);
          owner.setCurrentTimeText("0:00");
        }
        if(owner.audioService.isPlaying())
          owner.seekBar.postDelayed(owner.positionUpdater, 1000L);
      } else {
        int i = owner.audioService.getPosition();
        if(i != -1)
          owner.setCurrentTimeText(TimeFormatter.format(i));
        else
          owner.setCurrentTimeText("0:00");
        // Without a seek bar, the time view's handler schedules the next tick.
        if(owner.audioService.isPlaying())
          owner.currentTimeView.postDelayed(owner.positionUpdater, 1000L);
      }
    }
  }

  final Radio84079 owner;
}
