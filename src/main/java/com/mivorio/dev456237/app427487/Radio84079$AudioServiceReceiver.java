/*
 * Turns audio service broadcasts into screen updates on the owning Radio84079, which registers it
 * in onStart and unregisters it in onStop. Every broadcast is ignored unless the activity's
 * playlist matches the one the service plays. State changes switch the play/pause buttons, start
 * or stop the activity's position timer and reset the seek bar. Position broadcasts move the seek
 * bar and time text, and title or error broadcasts rewrite the track title. It reads and writes
 * the activity's package-private fields directly.
 */
package com.mivorio.dev456237.app427487;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio84079$AudioServiceReceiver extends BroadcastReceiver {
    final Radio84079 activity;

    public Radio84079$AudioServiceReceiver(Radio84079 radio) {
        super();
        this.activity = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts about another playlist, or arriving before the service is connected, change
        // nothing, because isPlayingPlaylist needs both the service and a matching playlist.
        if (this.activity.isPlayingPlaylist()) {
            if ("com.mivorio.dev456237.app427487.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev456237.app427487.extra.STATE");
                intent.getIntExtra("com.mivorio.dev456237.app427487.extra.PLAYER_TYPE", 0);
                // Enum.valueOf throws if the STATE extra is absent or names no PlayerState
                // constant, so senders must always include a valid name.
                PlayerState playerState = PlayerState.valueOf(state);
                switch (playerState) {
                    case Preparing:
                        if (this.activity.audioService != null) {
                            this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                        }
                        this.activity.updatePlayPauseButtons(true);
                        // The timer and time view are only touched when both exist, so a state
                        // change that comes before the time view has been looked up leaves the
                        // timer as it was.
                        if (this.activity.positionTimer != null && this.activity.currentTimeView != null) {
                            this.activity.positionTimer.start();
                            this.activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        if (this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }
                        this.activity.setCurrentTimeText("0:00");
                        break;
                    case Stopped:
                        // Stopped looks up the seek bar itself when the cached reference is null,
                        // which is how onStop leaves it, so the reset to zero still reaches the
                        // view.
                        if (this.activity.seekBar == null) {
                            this.activity.seekBar = ((SeekBar) this.activity.findViewById(R.id.seekbar));
                        }
                        if (this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }
                        this.activity.setCurrentTimeText("0:00");
                        this.activity.updatePlayPauseButtons(false);
                        if (this.activity.positionTimer != null && this.activity.currentTimeView != null) {
                            this.activity.positionTimer.start();
                            this.activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        // The title is blanked only if it is not already the no_track text, so a
                        // no_track message set earlier stays visible after the stop.
                        if ((this.activity.statusText != null) && (!this.activity.statusText.equals(this.activity.getString(R.string.no_track)))) {
                            this.activity.setTrackTitle("");
                        }
                        break;
                    case Playing:
                        this.activity.refreshPlaybackUi();
                        this.activity.updatePlayPauseButtons(true);
                        if (this.activity.positionTimer != null && this.activity.currentTimeView != null) {
                            this.activity.positionTimer.start();
                            this.activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case Paused:
                        this.activity.updatePlayPauseButtons(false);
                        if (this.activity.positionTimer != null) {
                            this.activity.positionTimer.stop();
                        }
                        break;
                    default:
                        break;
                }
                // Every state change, whatever the state, redraws the list rows against the new
                // service state.
                BaseAdapter adapter = ((BaseAdapter) this.activity.getListAdapter());
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev456237.app427487.broadcast.POSITION_CHANGED".equals(action)) {
                // An absent SEEK_POSITION extra reads as 0; without a seek bar only the time text
                // is updated.
                if (this.activity.seekBar == null) {
                    this.activity.setCurrentTimeText(TimeFormatter.format(intent.getIntExtra("com.mivorio.dev456237.app427487.extra.SEEK_POSITION", 0)));
                } else {
                    int position = intent.getIntExtra("com.mivorio.dev456237.app427487.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTimeText(TimeFormatter.format(position));
                }
            } else if ("com.mivorio.dev456237.app427487.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlaying = intent.getStringExtra("com.mivorio.dev456237.app427487.extra.NOW_PLAYING_TEXT");
                // A non-empty text is shown, unless the service is Stopped and the title is
                // something other than no_track, in which case the title is blanked. A null or
                // empty text shows no_track.
                if (nowPlaying != null && nowPlaying.length() != 0) {
                    if (this.activity.audioService != null && this.activity.audioService.getState() == PlayerState.Stopped
                            && this.activity.statusText != null
                            && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                        nowPlaying = "";
                    }
                } else {
                    nowPlaying = this.activity.getString(R.string.no_track);
                }
                this.activity.setTrackTitle(nowPlaying);
            } else if (!"com.mivorio.dev456237.app427487.broadcast.TRACK_CHANGED".equals(action)
                    && "com.mivorio.dev456237.app427487.broadcast.ERROR".equals(action)) {
                // Only ERROR actions reach this branch; TRACK_CHANGED and any other action fall
                // through without effect, and an ERROR with no message leaves the title unchanged.
                String errorMessage = intent.getStringExtra("com.mivorio.dev456237.app427487.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    this.activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
