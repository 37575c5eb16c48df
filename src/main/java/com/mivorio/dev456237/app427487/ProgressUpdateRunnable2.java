/*
 * Refreshes the playback position shown by Radio84076: it reads the position from the service,
 * moves the seek bar when one exists and writes the formatted time. While the service reports
 * playing, it reposts the activity's progressRunnable after 1000 ms, so updates stop on pause or
 * stop until something posts it again.
 */
package com.mivorio.dev456237.app427487;

final class ProgressUpdateRunnable2 implements Runnable {
    ProgressUpdateRunnable2(Radio84076 radio84076) {
        this.radio = radio84076;
    }

    Radio84076 radio;
    @Override
    public final void run() {
        if (this.radio.audioService != null) {
            if (this.radio.seekBar != null) {
                int position = this.radio.audioService.getPosition();
                // A position of -1 means none is known; the time then reads 0:00.
                if (position != -1) {
                    this.radio.seekBar.setProgress(position);
                    Radio84076.showCurrentTime(this.radio, Radio84076.formatTime(position));
                } else {
                    this.radio.seekBar.setProgress(position);
                    Radio84076.showCurrentTime(this.radio, "0:00");
                }

                if (this.radio.audioService.isPlaying()) {
                    this.radio.seekBar.postDelayed(this.radio.progressRunnable, 1000L);
                }
            } else {
                // Without a seek bar, the repost goes through the time view instead.
                int position = this.radio.audioService.getPosition();
                if (position != -1) {
                    Radio84076.showCurrentTime(this.radio, Radio84076.formatTime(position));
                } else {
                    Radio84076.showCurrentTime(this.radio, "0:00");
                }

                if (this.radio.audioService.isPlaying()) {
                    this.radio.timeCurrentView.postDelayed(this.radio.progressRunnable, 1000L);
                }
            }
        }
    }
}
