/*
 * Updates the Radio84080 screen from the audio service's broadcasts, and does so only while the
 * service is playing the screen's own playlist. STATE_CHANGED sets the play and pause buttons,
 * progress timer, seek bar, time and title for each player state, then redraws the list.
 * POSITION_CHANGED moves the seek bar and time text, NOW_PLAYING_TEXT_CHANGED sets the title, and
 * ERROR shows its message as the title. It reads and writes the activity's package-private fields
 * directly; the activity registers it in onStart and unregisters it in onStop.
 */
package com.mivorio.dev456237.app427487;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio84080$AudioServiceReceiver extends BroadcastReceiver {

    /**
     * Screen whose views and service reference every branch below reads and updates.
     */
    final Radio84080 activity;

	public Radio84080$AudioServiceReceiver(Radio84080 radio84080) {
	    activity = radio84080;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
	    String action = intent.getAction();
		// Every action, including ERROR, is dropped unless the service's playlist matches the
		// activity's local one.
		if (activity.isPlayingThisPlaylist()) {
			if ("com.mivorio.dev456237.app427487.broadcast.STATE_CHANGED".equals(action)) {
				String playerState = intent.getStringExtra(
						"com.mivorio.dev456237.app427487.extra.STATE");
		    	int playerType = intent.getIntExtra(
		    			"com.mivorio.dev456237.app427487.extra.PLAYER_TYPE", 0);
				// The STATE extra must name a PlayerState constant; a missing or unknown name
				// makes valueOf throw, so the receiver fails rather than skipping the update.
				switch (PlayerState.valueOf(playerState)) {
		        case Playing:
		        	activity.updateProgress();
		        	activity.updatePlayPauseButtons(true);
		            if (activity.progressUpdater != null && activity.currentTimeView != null) {
		                activity.progressUpdater.start();
		                activity.currentTimeView.setVisibility(View.VISIBLE);
		            }
		            break;
		        // A track is starting, so the title is fetched from the service and the seek bar
		        // and time are reset to the start before progress arrives.
		        case Preparing:
		            if (activity.audioService != null) {
		            	activity.setTrackTitle(activity.audioService.getNowPlayingText());
		            }
		        	activity.updatePlayPauseButtons(true);
		            if (activity.progressUpdater != null && activity.currentTimeView != null) {
		                activity.progressUpdater.start();
		                activity.currentTimeView.setVisibility(View.VISIBLE);
		            }
		            if (activity.seekBar != null) {
		            	activity.seekBar.setProgress(0);
		            }
		            activity.setCurrentTime("0:00");
		            break;
		        case Paused:
		        	activity.updatePlayPauseButtons(false);
		            if (activity.progressUpdater != null) {
		                activity.progressUpdater.stop();
		            }
		            break;
		        // onStop clears the cached seek bar, so it is looked up again here before being
		        // reset to zero.
		        case Stopped:
		        	if (activity.seekBar == null) {
		        		activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
		        	}
		            if (activity.seekBar != null) {
		            	activity.seekBar.setProgress(0);
		            }
		            activity.setCurrentTime("0:00");

		        	activity.updatePlayPauseButtons(false);
		            if (activity.progressUpdater != null && activity.currentTimeView != null) {
		                activity.progressUpdater.start();
		                activity.currentTimeView.setVisibility(View.VISIBLE);
		            }
		        	// The title is cleared unless it already reads no_track; a null statusText
		        	// leaves the title as it is.
		        	if (activity.statusText != null &&  !activity.statusText.equals(activity.getString(R.string.no_track))) {
		            	activity.setTrackTitle("");
		        	}
		        	break;
		        default:
		            break;
		    	}
		    	// Runs after every state, so the rows can redraw to show the new player state.
		    	BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
		    	if (adapter != null) {
		    		adapter.notifyDataSetChanged();
		    	}
		   	} else if ("com.mivorio.dev456237.app427487.broadcast.POSITION_CHANGED".equals(action)) {
		        // The same position feeds both the seek bar and TimeFormatter; without a seek bar
		        // only the time text changes.
		        if (activity.seekBar != null) {
			       	int seekPosition = intent.getIntExtra(
			       			"com.mivorio.dev456237.app427487.extra.SEEK_POSITION", 0);
			    	activity.seekBar.setProgress(seekPosition);
			       	String timeText = TimeFormatter.format(seekPosition);
			    	activity.setCurrentTime(timeText);
		        } else {
			       	int seekPosition = intent.getIntExtra(
			       			"com.mivorio.dev456237.app427487.extra.SEEK_POSITION", 0);
			       	String timeText = TimeFormatter.format(seekPosition);
			       	activity.setCurrentTime(timeText);
		        }
		    } else if ("com.mivorio.dev456237.app427487.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlayingText = intent.getStringExtra("com.mivorio.dev456237.app427487.extra.NOW_PLAYING_TEXT");
		    	// Empty or missing text becomes the no_track string. While the service is stopped,
		    	// real text is replaced by an empty title unless the current status already reads
		    	// no_track.
		    	if (nowPlayingText == null || nowPlayingText.length() == 0) {
		    		nowPlayingText = activity.getString(R.string.no_track);
		    	} else {
		    		if (activity.audioService != null &&
		    				activity.audioService.getState() == PlayerState.Stopped) {
		    			if (activity.statusText != null &&  !activity.statusText.equals(activity.getString(R.string.no_track))) {
		    				nowPlayingText = "";
		    			}
		    		}
		    	}
		    	activity.setTrackTitle(nowPlayingText);
		    } else if ("com.mivorio.dev456237.app427487.broadcast.TRACK_CHANGED".equals(action)) {
		    	// A track change needs no update here
		    } else if ("com.mivorio.dev456237.app427487.broadcast.ERROR".equals(action)) {
		    	String errorMessage = intent.getStringExtra(
		    			"com.mivorio.dev456237.app427487.extra.ERROR_MESSAGE");
		    	// A broadcast with no message leaves the current title in place.
		    	if (errorMessage != null) {
		    		activity.setTrackTitle(errorMessage);
		    	}
		    }
	   }
	}

}
