/*
 * Shows the playback position on the seek bar and the current-time view, then reposts itself after
 * one second while the service is playing. The chain stops at the first run where the service is
 * not playing, or where audioService is null.
 */
package com.mivorio.dev456237.app427487;

final class SecondaryProgressUpdater implements Runnable {

    final Radio84078 radio;

    SecondaryProgressUpdater(Radio84078 aRadio){
        radio = aRadio;
    }
    
    @Override
    public final void run(){
        if (radio.audioService != null){
            if (radio.seekBar != null){
                int pos = radio.audioService.getPosition();
                // A position of -1 is passed to the bar unchanged, but the label shows 0:00
                // instead of a formatted time.
                if (pos != -1){
                    radio.seekBar.setProgress(pos);
                    radio.setCurrentTimeText(TimeFormatter.format(pos));
                } else {
                    radio.seekBar.setProgress(pos);
                    radio.setCurrentTimeText("0:00");
                }
                if (radio.audioService.isPlaying()){
                    // The repost uses radio.positionUpdater, not this, so the ticks continue only
                    // while that field holds the updater.
                    radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
                }
            } else {
                // With no seek bar, only the current-time view is updated, and that view's own
                // post schedules the next tick.
                int pos = radio.audioService.getPosition();
                if (pos != -1){
                    radio.setCurrentTimeText(TimeFormatter.format(pos));
                } else {
                    radio.setCurrentTimeText("0:00");
                }
                if (radio.audioService.isPlaying()){
                    radio.timeCurrentView.postDelayed(radio.positionUpdater, 1000L);
                }
            }
        }
    }

}
