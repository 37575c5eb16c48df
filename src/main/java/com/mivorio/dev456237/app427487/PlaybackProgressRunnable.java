package com.mivorio.dev456237.app427487;

/** Updates Radio84073's seek bar and time from the service; reposts itself every 1000 ms while playing. */
final class PlaybackProgressRunnable implements Runnable {

    final Radio84073 radio;

    PlaybackProgressRunnable(final Radio84073 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        // Without a service nothing is updated and nothing is reposted.
        if (radio.audioService != null) {
            int milliseconds = radio.audioService.getPosition();
            if (radio.seekBar != null) {
                radio.seekBar.setProgress(milliseconds);
            }
            // -1 is no position, shown as 0:00.
            radio.setCurrentTime(milliseconds != -1 ? TimeFormatter.format(milliseconds) : "0:00");
            // The runnable is reposted only while playing, so a paused or stopped player needs it
            // posted again to resume.
            if (radio.audioService.isPlaying()) {
                if (radio.seekBar != null) {
                    radio.seekBar.postDelayed(radio.progressRunnable, 1000);
                } else if (radio.timeCurrentView != null) {
                    radio.timeCurrentView.postDelayed(radio.progressRunnable, 1000);
                }
            }
        }
    }
}
