package com.mivorio.dev456237.app427487;

/** Updates Radio84081's position display once a second while playing. */
final class PlaybackTimeRunnable implements Runnable {
  PlaybackTimeRunnable(Radio84081 radio) {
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
      // Reposted only while playing; once stopped, the runnable must be posted again to resume.
      if(owner.audioService.isPlaying()) {
        if(owner.seekBar != null)
          owner.seekBar.postDelayed(owner.progressRunnable, 1000L);
        else if(owner.currentTimeView != null)
          owner.currentTimeView.postDelayed(owner.progressRunnable, 1000L);
      }
    }
  }

  final Radio84081 owner;
}
