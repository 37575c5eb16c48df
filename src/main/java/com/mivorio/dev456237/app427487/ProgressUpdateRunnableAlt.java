package com.mivorio.dev456237.app427487;

/**
 * Updates the seek bar and time text, reposting every 1000 ms while playing.
 */
final class ProgressUpdateRunnableAlt implements Runnable {

    final Radio84075 radio;

    ProgressUpdateRunnableAlt(final Radio84075 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                int milliseconds = radio.audioService.getPosition();
                // -1 means no position; the text then shows 0:00.
                if (milliseconds != -1) {
                    radio.seekBar.setProgress(milliseconds);
                    Radio84075.showTimeText(radio, TimeFormatter.format(milliseconds));
                } else {
                    radio.seekBar.setProgress(milliseconds);
                    Radio84075.showTimeText(radio, "0:00");
                }
                if (radio.audioService.isPlaying()) {
                    // When playback stops the loop ends and must be posted again to resume.
                    radio.seekBar.postDelayed(radio.progressUpdater, 1000);
                }
            } else {
                int milliseconds = radio.audioService.getPosition();
                if (milliseconds != -1) {
                    Radio84075.showTimeText(radio, TimeFormatter.format(milliseconds));
                } else {
                    Radio84075.showTimeText(radio, "0:00");
                }
                if (radio.audioService.isPlaying()) {
                    // currentTimeView must be non-null when there is no seek bar.
                    radio.currentTimeView.postDelayed(radio.progressUpdater, 1000);
                }
            }
        }
    }

}
