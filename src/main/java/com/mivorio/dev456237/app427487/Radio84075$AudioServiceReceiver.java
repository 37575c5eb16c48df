/*
 * Relays the audio service's broadcasts to the radio screen it was built with, updating the play
 * and pause buttons, track title, seek bar, time text and progress timer. Every broadcast is
 * dropped unless that screen's playlist matches the one the service holds, so events about another
 * playlist never touch this screen. State changes end with a list adapter refresh so the rows
 * redraw for the new state. The activity creates and registers this receiver in onStart and
 * unregisters it in onStop.
 */
package com.mivorio.dev456237.app427487;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio84075$AudioServiceReceiver extends BroadcastReceiver {
    final Radio84075 radio;

    public Radio84075$AudioServiceReceiver(Radio84075 radio84075) {
        super();
        // Receiver code reads and writes the activity's package-visible fields and static helpers
        // through this reference.
        radio = radio84075;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Checked before the action, so a broadcast about another playlist is ignored whatever its
        // action.
        if (radio.isPlayingThisPlaylist()) {
            if ("com.mivorio.dev456237.app427487.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev456237.app427487.extra.STATE");
                intent.getIntExtra("com.mivorio.dev456237.app427487.extra.PLAYER_TYPE", 0);
                // PlayerState.valueOf throws if the STATE extra is missing or is not the exact
                // name of a PlayerState constant.
                switch (PlayerState.valueOf(state)) {
                    // Preparing resets the display to the start of a track: title from the
                    // service, pause button shown, timer started, seek bar and time text set to
                    // zero.
                    case Preparing:
                        if (radio.audioService != null)
                            Radio84075.showTrackTitle(radio, radio.audioService.getNowPlayingText());
                        Radio84075.showPlaying(radio, true);
                        Radio84075.startProgressTimer(radio);
                        if (radio.seekBar != null)
                            radio.seekBar.setProgress(0);
                        Radio84075.showTimeText(radio, "0:00");
                        break;

                    // Stopped zeroes the seek bar and time, shows the play button and blanks the
                    // title, but keeps the title when it already reads the no-track string.
                    case Stopped:
                        Radio84075.resetSeekBar(radio);
                        Radio84075.showPlaying(radio, false);
                        Radio84075.startProgressTimer(radio);
                        if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track)))
                            Radio84075.showTrackTitle(radio, "");
                        break;

                    // The two static queries return fixed values; updateNowPlaying reads the
                    // position, sets the time text and schedules the one-second refresh while
                    // playing.
                    case Playing:
                        Radio84075.isSeekable();
                        Radio84075.showsElapsedTime();
                        radio.updateNowPlaying();
                        Radio84075.showPlaying(radio, true);
                        Radio84075.startProgressTimer(radio);
                        break;

                    // Paused stops the timer so the shown time stays where playback stopped.
                    case Paused:
                        Radio84075.showPlaying(radio, false);
                        Radio84075.stopProgressTimer(radio);
                        break;

                    default:
                        break;
                }
                // The list adapter is cast to BaseAdapter; notifying it redraws the rows for the
                // new state.
                BaseAdapter baseadapter = (BaseAdapter) radio.getListAdapter();
                if (baseadapter != null)
                    baseadapter.notifyDataSetChanged();
            } else if ("com.mivorio.dev456237.app427487.broadcast.POSITION_CHANGED".equals(action)) {
                // With a seek bar the position moves the bar and the time text; without one only
                // the time text changes.
                if (radio.seekBar != null) {
                    int i = intent.getIntExtra("com.mivorio.dev456237.app427487.extra.SEEK_POSITION", 0);
                    radio.seekBar.setProgress(i);
                    Radio84075.showTimeText(radio, Radio84075.formatTime(i));
                } else {
                    Radio84075.showsElapsedTime();
                    int j = intent.getIntExtra("com.mivorio.dev456237.app427487.extra.SEEK_POSITION", 0);
                    Radio84075.showTimeText(radio, Radio84075.formatTime(j));
                }
            } else if ("com.mivorio.dev456237.app427487.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // now playing text has changed
                Radio84075.showsNowPlayingText();
                String title = intent.getStringExtra("com.mivorio.dev456237.app427487.extra.NOW_PLAYING_TEXT");
                // A missing or empty title shows the no-track string. A non-empty title is blanked
                // when the service is already stopped and the status is a real track name; for
                // example a late title after Stopped, with statusText "Song", shows "" instead.
                if ((title == null) || (title.length() == 0)) {
                    title = radio.getString(R.string.no_track);
                } else if ((radio.audioService != null) && (radio.audioService.getState() == PlayerState.Stopped)) {
                    if ((radio.statusText == null) || radio.statusText.equals(radio.getString(R.string.no_track))) {
                        // nothing to do
                    } else {
                        // indicate that the stop has completed
                        title = "";
                    }
                }
                // Stores the title in statusText too, which the Stopped case above compares
                // against.
                Radio84075.showTrackTitle(radio, title);
            } else if ("com.mivorio.dev456237.app427487.broadcast.TRACK_CHANGED".equals(action)) {
                // nothing to do
            } else if ("com.mivorio.dev456237.app427487.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev456237.app427487.extra.ERROR_MESSAGE");
                // A missing message leaves the current title untouched.
                if (errorMessage != null) {
                    Radio84075.showTrackTitle(radio, errorMessage);
                }
            }
        }
    }
}
