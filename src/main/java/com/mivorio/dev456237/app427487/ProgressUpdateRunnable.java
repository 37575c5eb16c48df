package com.mivorio.dev456237.app427487;

/**
 * Updates seek bar and time text from the service; reposts itself every 1000 ms while playing.
 */
final class ProgressUpdateRunnable implements Runnable {

    final Radio84074 radio;

    ProgressUpdateRunnable(final Radio84074 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                int milliseconds = radio.audioService.getPosition();
                // -1 is no position: the bar still gets -1 and the text shows 0:00.
                if (milliseconds != -1) {
                    radio.seekBar.setProgress(milliseconds);
                    radio.setCurrentTimeText(TimeFormatter.format(milliseconds));
                } else {
                    radio.seekBar.setProgress(milliseconds);
                    radio.setCurrentTimeText("0:00");
                }
                if (radio.audioService.isPlaying()) {
                    // Stopping or pausing ends the loop, as it is not reposted; something must
                    // post it again on resume.
                    radio.seekBar.postDelayed(radio.progressRunnable, 1000);
                }
            } else {
                        int milliseconds = radio.audioService.getPosition();
                if (milliseconds != -1) {
                    radio.setCurrentTimeText(TimeFormatter.format(milliseconds));
                } else {
                    radio.setCurrentTimeText("0:00");
                }
                if (radio.audioService.isPlaying()) {
                    // Without a seek bar the time view drives the loop, so currentTimeView must
                    // not be null here.
                    radio.currentTimeView.postDelayed(radio.progressRunnable, 1000);
                }
            }
        }
    }

}
