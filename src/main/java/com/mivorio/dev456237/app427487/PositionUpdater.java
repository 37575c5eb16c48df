package com.mivorio.dev456237.app427487;

/** Updates Radio84082's position display once a second while playing. */
final class PositionUpdater implements Runnable {
  PositionUpdater(Radio84082 radio) {
    owner = radio;
  }

  @Override
  public final void run()
  {
    if(owner.audioService != null) {
      int i = owner.audioService.getPosition();
      // A position of -1 means none is known; the text shows 0:00.
      if(owner.seekBar != null)
        owner.seekBar.setProgress(i);
      owner.setTimeText(i != -1 ? TimeFormatter.format(i) : "0:00");
      // The task reschedules itself only while the service is playing, so it stops by itself on
      // pause or stop. The seek bar is the preferred view to post on.
      if(owner.audioService.isPlaying()) {
        if(owner.seekBar != null)
          owner.seekBar.postDelayed(owner.positionUpdater, 1000L);
        else if(owner.timeCurrentView != null)
          owner.timeCurrentView.postDelayed(owner.positionUpdater, 1000L);
      }
    }
  }

  final Radio84082 owner;
}
