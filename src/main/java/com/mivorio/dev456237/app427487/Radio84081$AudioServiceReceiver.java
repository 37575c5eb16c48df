/*
 * Relays the audio service's broadcasts into the list activity's playback controls, track title
 * and time display. Each broadcast is handled only while the activity's playlist is the one the
 * service is playing, so updates meant for another playlist are dropped. State changes drive the
 * play/pause buttons, the progress timer, the seek bar and the title, and then redraw the list.
 * Position, now-playing text and error broadcasts update the time text and title. The receiver
 * reads and writes the activity's package-visible fields directly, so it must only run on the
 * thread that owns those views.
 */
package com.mivorio.dev456237.app427487;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio84081$AudioServiceReceiver extends BroadcastReceiver {
    final Radio84081 activity;
    
    public Radio84081$AudioServiceReceiver(final Radio84081 activity) {
        this.activity = activity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

	    // isPlaylistActive is false when the service is unbound or has no matching playlist, so
	    // every action, including TRACK_CHANGED, which has no branch below, is ignored in that
	    // case.
	    if (activity.isPlaylistActive()) {
		    if ("com.mivorio.dev456237.app427487.broadcast.STATE_CHANGED".equals(action)) {
			    String newState = intent.getStringExtra("com.mivorio.dev456237.app427487.extra.STATE");
			    intent.getIntExtra("com.mivorio.dev456237.app427487.extra.PLAYER_TYPE", 0);
			    // Enum.valueOf throws when the STATE extra is missing or is not a PlayerState
			    // constant name, so the sender must always include a valid name.
			    PlayerState state = PlayerState.valueOf(newState);
			    switch (state) {
				    // Preparing resets the display for a new track: the title comes from the
				    // service, the time shows 0:00, the seek bar goes back to 0, and the pause
				    // button shows.
				    case Preparing: {
					    if (activity.audioService != null) {
						    activity.setTrackTitle(activity.audioService.getNowPlayingText());
					    }
					    activity.updatePlayPauseButtons(true);

					    // The timer is started only when the time view has already been found,
					    // because it drives that view.
					    if (activity.progressTimer != null &&
							    activity.currentTimeView != null) {
						    activity.progressTimer.start();
						    activity.currentTimeView.setVisibility(View.VISIBLE);
					    }
					    if (activity.seekBar != null)
						    activity.seekBar.setProgress(0);
					    activity.setTimeText("0:00");
					    break;
				    }

				    // updateProgress refreshes the title and time from the service and schedules
				    // the next one-second tick while playing.
				    case Playing: {
					    activity.updateProgress();

					    activity.updatePlayPauseButtons(true);

					    if (activity.progressTimer != null &&
							    activity.currentTimeView != null) {
						    activity.progressTimer.start();
						    activity.currentTimeView.setVisibility(View.VISIBLE);
					    }
					    break;
				    }

				    // Pausing freezes the time display by stopping the timer, and the play button
				    // replaces pause.
				    case Paused: {
					    activity.updatePlayPauseButtons(false);

					    if (activity.progressTimer != null) {
						    activity.progressTimer.stop();
					    }
					    break;
				    }

			        // The seek bar may have been dropped in onStop, so it is looked up again
			        // before it is reset.
			        case Stopped: {
				        if (activity.seekBar == null)
					        activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
				        if (activity.seekBar != null)
					        activity.seekBar.setProgress(0);
				        activity.setTimeText("0:00");
				        activity.updatePlayPauseButtons(false);
				        if (activity.progressTimer != null && activity.currentTimeView != null) {
					        activity.progressTimer.start();
					        activity.currentTimeView.setVisibility(View.VISIBLE);
				        }
				        // The title is cleared only when it shows real text; a null title or the
				        // no-track string is left as it is.
				        if (activity.statusText == null ||
						        activity.statusText.equals(activity.getString(R.string.no_track))) {
				        }
				        else {
					        activity.setTrackTitle("");
				        }
				        break;
			        }

				    default: {
					    break;
				    }
			    }
			    // The list is redrawn after every state change, because its rows are built from
			    // the shared playlist.
			    BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
			    if (adapter != null)
				    adapter.notifyDataSetChanged();
		    }
		    else if ("com.mivorio.dev456237.app427487.broadcast.POSITION_CHANGED".equals(action)) {
	            // The time text is updated whether or not a seek bar exists. For example, a
	            // SEEK_POSITION of 0 or a missing extra both set the bar to 0 and format position
	            // 0.
	            if (activity.seekBar != null) {
			        int position = intent.getIntExtra("com.mivorio.dev456237.app427487.extra.SEEK_POSITION", 0);
			        activity.seekBar.setProgress(position);
			        activity.setTimeText(TimeFormatter.format(position));
		        }
		        else {
			        int position = intent.getIntExtra("com.mivorio.dev456237.app427487.extra.SEEK_POSITION", 0);
			        activity.setTimeText(TimeFormatter.format(position));
		        }
		    }
			else if ("com.mivorio.dev456237.app427487.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
	            String nowPlayingText = intent.getStringExtra("com.mivorio.dev456237.app427487.extra.NOW_PLAYING_TEXT");
		        if (nowPlayingText == null || nowPlayingText.length()==0)
			        nowPlayingText = activity.getString(R.string.no_track);
		        else {
			        if (activity.audioService != null &&
					        activity.audioService.getState() == PlayerState.Stopped) {
				        if (activity.statusText == null ||
						        activity.statusText.equals(activity.getString(R.string.no_track))) {
				        }
				        else {
					        nowPlayingText = "";
				        }
			        }
		        }
	            activity.setTrackTitle(nowPlayingText);
		    }
		    else if ("com.mivorio.dev456237.app427487.broadcast.ERROR".equals(action)) {
			    // A missing message leaves the current title unchanged.
			    String errorMessage = intent.getStringExtra("com.mivorio.dev456237.app427487.extra.ERROR_MESSAGE");
			    if (errorMessage != null)
				    activity.setTrackTitle(errorMessage);
		    }
	    }
    }
}
