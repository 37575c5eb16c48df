/*
 * Turns broadcasts from the playback service into updates of the Radio84078 screen. It acts only
 * while the activity's playlist matches the one the service holds, so broadcasts about another
 * playlist are dropped. A state change sets the title, the play and pause buttons, the progress
 * timer and the seek bar, then redraws the list. A position change moves the seek bar and the time
 * label, and a now-playing or error text replaces the title. The receiver writes straight into
 * package-visible fields of the activity, which registers it in onStart and unregisters it in
 * onStop.
 */
package com.mivorio.dev456237.app427487;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio84078$AudioServiceReceiver extends BroadcastReceiver {

    /**
     * The activity whose views and fields every branch reads and writes; it is set once in the
     * constructor.
     */
    final Radio84078 radio;

    public Radio84078$AudioServiceReceiver(Radio84078 radio) {
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // isPlayingPlaylist is false while the service is unbound or the activity has no playlist,
        // so every broadcast is ignored until both exist.
        if (radio.isPlayingPlaylist()) {
            if ("com.mivorio.dev456237.app427487.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent
                        .getStringExtra("com.mivorio.dev456237.app427487.extra.STATE");
                intent.getIntExtra(
                        "com.mivorio.dev456237.app427487.extra.PLAYER_TYPE", 0);

                // valueOf throws IllegalArgumentException for a name that is not a PlayerState,
                // and NullPointerException when the STATE extra is missing, so every STATE_CHANGED
                // sender must include a valid state name.
                switch (PlayerState.valueOf(stateName)) {

                    // Preparing means a new track is being loaded: the title is taken from the
                    // service, the pause button is shown and the time label goes back to 0:00.
                    case Preparing:
                        if (radio.audioService != null) {
                            radio.setTrackTitle(radio.audioService.getNowPlayingText());
                        }

                        radio.updatePlayButtons(true);

                        // The timer is started only when both it and the time label exist.
                        // timeCurrentView is filled lazily by setCurrentTimeText, so on a first
                        // broadcast it can still be null here and the timer is not started.
                        if (radio.progressTimer != null && radio.timeCurrentView != null) {
                            radio.progressTimer.start();
                            radio.timeCurrentView.setVisibility(View.VISIBLE);
                        }

                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        radio.setCurrentTimeText("0:00");
                        break;

                    case Stopped:
                        // seekBar is cleared in onStop, so it is looked up again here before it is
                        // reset.
                        if (radio.seekBar == null) {
                            radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
                        }

                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        radio.setCurrentTimeText("0:00");

                        // Stopped shows the play button but still starts the progress timer and
                        // keeps the time label visible.
                        radio.updatePlayButtons(false);
                        if (radio.progressTimer != null && radio.timeCurrentView != null) {
                            radio.progressTimer.start();
                            radio.timeCurrentView.setVisibility(View.VISIBLE);
                        }

                        // The title is blanked unless it already shows the no_track text; a null
                        // statusText leaves the title unchanged.
                        if (radio.statusText != null
                                && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                            radio.setTrackTitle("");
                        }

                        break;

                    case Playing:
                        // Playing refreshes the title, time and position polling through
                        // updatePlaybackUi, then shows the pause button.
                        radio.updatePlaybackUi();

                        radio.updatePlayButtons(true);
                        if (radio.progressTimer != null && radio.timeCurrentView != null) {
                            radio.progressTimer.start();
                            radio.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        break;

                    case Paused:
                        // Paused shows the play button and stops the timer; the time label keeps
                        // its last value.
                        radio.updatePlayButtons(false);
                        if (radio.progressTimer != null) {
                            radio.progressTimer.stop();
                        }
                        break;

                    default:
                        break;
                }

                // Every state change redraws the rows so the current track's row can show the new
                // state. The cast requires the list adapter to be a BaseAdapter.
                BaseAdapter adapter =
                        (BaseAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

            } else if ("com.mivorio.dev456237.app427487.broadcast.POSITION_CHANGED"
                    .equals(action)) {
                // A missing SEEK_POSITION extra reads as 0. Both branches update the time label;
                // the seek bar moves only when it exists, because it is not looked up again on
                // this path.
                if (radio.seekBar != null) {
                    int position = intent.getIntExtra(
                            "com.mivorio.dev456237.app427487.extra.SEEK_POSITION",
                            0);
                    radio.seekBar.setProgress(position);
                    radio.setCurrentTimeText(TimeFormatter.format(position));
                } else {
                    int position = intent.getIntExtra(
                            "com.mivorio.dev456237.app427487.extra.SEEK_POSITION",
                            0);
                    radio.setCurrentTimeText(TimeFormatter.format(position));
                }
            } else if ("com.mivorio.dev456237.app427487.broadcast.NOW_PLAYING_TEXT_CHANGED"
                    .equals(action)) {
                String text = intent
                        .getStringExtra("com.mivorio.dev456237.app427487.extra.NOW_PLAYING_TEXT");
                // A missing or empty text is replaced by the no_track string.
                if (text == null || text.length() == 0) {
                    text = radio.getString(R.string.no_track);
                } else {
                    // When the service is stopped and the title shows something other than
                    // no_track, the new text becomes an empty title, the same result as the
                    // Stopped case.
                    if (radio.audioService != null
                            && radio.audioService.getState() == PlayerState.Stopped) {
                        if (radio.statusText != null
                                && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                            text = "";
                        }
                    }
                }

                radio.setTrackTitle(text);

            } else if ("com.mivorio.dev456237.app427487.broadcast.TRACK_CHANGED"
                    .equals(action)) {
            } else if ("com.mivorio.dev456237.app427487.broadcast.ERROR"
                    .equals(action)) {
                String text = intent
                        .getStringExtra("com.mivorio.dev456237.app427487.extra.ERROR_MESSAGE");
                // A missing error message leaves the current title in place.
                if (text != null) {
                    radio.setTrackTitle(text);
                }
            }
        }
    }

}
