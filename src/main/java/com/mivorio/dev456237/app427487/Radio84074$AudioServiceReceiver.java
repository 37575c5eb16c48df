/*
 * Turns the audio service's broadcasts into updates on a Radio84074 screen, but only while the
 * service holds that screen's playlist. A state change sets the title, the play and pause buttons,
 * the time label and its blink, then redraws the list rows. A position change moves the seek bar
 * and the time text. A now-playing text change sets the title. An error shows its message as the
 * title. Other actions in the registered filter, such as TRACK_CHANGED, reach no branch and change
 * nothing.
 */
package com.mivorio.dev456237.app427487;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio84074$AudioServiceReceiver extends BroadcastReceiver {
	
	final Radio84074 activity;

	public Radio84074$AudioServiceReceiver(Radio84074 radio84074) {
		activity = radio84074;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// The whole handler is gated here, so broadcasts about a playlist that does not match this
		// screen's playlist leave the screen untouched.
		if (activity.isServicePlayingPlaylist()) {
			int position;
			if ("com.mivorio.dev456237.app427487.broadcast.STATE_CHANGED".equals(action)) {
				String stateString = intent.getStringExtra("com.mivorio.dev456237.app427487.extra.STATE");
				// valueOf throws IllegalArgumentException for a name that is not a PlayerState and
				// NullPointerException when the STATE extra is missing.
				PlayerState state = PlayerState.valueOf(stateString);							
				switch (state) {
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					// startProgressTicker ends any pause blinking and forces the label visible;
					// Preparing, Stopped and Playing all do this, and only Paused starts the
					// blink.
					activity.startProgressTicker();
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTimeText("0:00");
					break;
				case Stopped:
					activity.resetProgress();
					activity.updatePlayPauseButtons(false);
					activity.startProgressTicker();
					// On stop the title is blanked unless it currently reads the no-track string,
					// which is left in place.
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
				case Playing:
					activity.updateNowPlaying();
					activity.updatePlayPauseButtons(true);
					activity.startProgressTicker();
					break;
				case Paused:
					activity.updatePlayPauseButtons(false);
					// stopProgressTicker begins blinking the time label, because
					// ProgressTimer.stop() is the call that starts the blink.
					activity.stopProgressTicker();
					break;
				default:
					break;
				}
				// Rows are redrawn after every state change, including states the switch ignores;
				// the cast assumes the list adapter is a BaseAdapter.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev456237.app427487.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// A missing SEEK_POSITION extra reads as position 0; both branches set the
					// time text, and only this one also moves the seek bar.
					position = intent.getIntExtra("com.mivorio.dev456237.app427487.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setCurrentTimeText(TimeFormatter.format(position));
				} else {
					position = intent.getIntExtra("com.mivorio.dev456237.app427487.extra.SEEK_POSITION", 0);
					activity.setCurrentTimeText(TimeFormatter.format(position));
				}
			} else if ("com.mivorio.dev456237.app427487.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlayingText = intent.getStringExtra("com.mivorio.dev456237.app427487.extra.NOW_PLAYING_TEXT");
				// Empty or absent text becomes the no-track string; otherwise, when the service is
				// stopped and the current title is something other than that string, the new text
				// is replaced by an empty title.
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					nowPlayingText = activity.getString(R.string.no_track);
				} else if (activity.audioService != null) {
					if (activity.audioService.getState() == PlayerState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						nowPlayingText = "";
					}
				}
				activity.setTrackTitle(nowPlayingText);					
			} else if ("com.mivorio.dev456237.app427487.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.mivorio.dev456237.app427487.extra.ERROR_MESSAGE");
				// A broadcast without a message leaves the title as it was.
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
