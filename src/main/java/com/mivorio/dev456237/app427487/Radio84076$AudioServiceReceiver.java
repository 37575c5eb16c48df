/*
 * Relays playback broadcasts from the audio service into the Radio84076 screen. A broadcast is
 * dropped unless the activity's playlist matches the service's, so events about another list never
 * repaint this one. The action string picks the branch. State changes drive the buttons, position
 * ticker, seek bar and title, then redraw the list rows. Position updates move the seek bar and
 * the time label. Text updates set the title, and errors put the message in the title. All UI work
 * goes through the activity's static helpers.
 */
package com.mivorio.dev456237.app427487;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio84076$AudioServiceReceiver extends BroadcastReceiver {
	final Radio84076 activity;
	
	public Radio84076$AudioServiceReceiver(Radio84076 activity) {
		this.activity = activity;
	}
	
	@Override
    public void onReceive(Context context, final Intent intent) {
        String action = intent.getAction();
		// isPlayingPlaylist is false when the service is unbound or holds a different playlist, so
		// the whole broadcast is ignored.
		if (activity.isPlayingPlaylist())
		{
		    if ("com.mivorio.dev456237.app427487.broadcast.STATE_CHANGED".equals(action))
		    {
		        final String typeName = intent.getStringExtra("com.mivorio.dev456237.app427487.extra.STATE");
		        @SuppressWarnings("unused")
				final int playerType = intent.getIntExtra("com.mivorio.dev456237.app427487.extra.PLAYER_TYPE", 0);
		        // Enum.valueOf throws if the STATE extra is missing or names no PlayerState
		        // constant.
		        final PlayerState state = PlayerState.valueOf(typeName);
	        	switch (state)
        		{
	        		case Stopped:
	        			// On stop the seek bar and time go back to 0:00 before the buttons switch
	        			// back to Play.
	        			Radio84076.resetPosition(activity);
	           			Radio84076.setPlaying(activity, false);
	           			Radio84076.startPositionTicker(activity);
            			// Only a title other than the no-track text is blanked, so a "no track"
            			// label stays visible.
            			if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
            			{
            				Radio84076.showTrackTitle(activity, "");
            			}
	        			break;
	        			
	        		case Preparing:
	        			// The title is read from the service, because this broadcast carries no
	        			// text.
	        			if (activity.audioService != null)
	        			{
	        				Radio84076.showTrackTitle(activity, activity.audioService.getNowPlayingText());
	        			}
	        			Radio84076.setPlaying(activity, true);
	        			Radio84076.startPositionTicker(activity);
	        			if (activity.seekBar != null)
	        			{
	        				activity.seekBar.setProgress(0);
	        			}
	           			Radio84076.showCurrentTime(activity, "0:00");
	           			break;
            			
	        		case Playing:
	        			Radio84076.isSeekBarEnabled();
	        			Radio84076.isTimeDisplayEnabled();
	        			// updateNowPlaying reads position and play state from the service itself.
	        			activity.updateNowPlaying();
			        	Radio84076.setPlaying(activity, true);
			        	Radio84076.startPositionTicker(activity);
			        	break;
			        	
	        		case Paused:
	        			Radio84076.setPlaying(activity, false);
	        			Radio84076.stopPositionTicker(activity);
			        	break;

	        		default:
	        			break;
        		}
		    	// Rows reflect per-track state, so the adapter redraws after every state change,
		    	// including states that fall to default.
		    	BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
		    	if (adapter != null)
				{
		    		adapter.notifyDataSetChanged();
				}
		    }
		    else if ("com.mivorio.dev456237.app427487.broadcast.POSITION_CHANGED".equals(action))
		    {
	   			// The position defaults to 0 when the extra is absent. The time label is updated
	   			// in both branches.
	   			int position = intent.getIntExtra("com.mivorio.dev456237.app427487.extra.SEEK_POSITION", 0);
		        if (activity.seekBar != null)
		        {
		        	activity.seekBar.setProgress(position);
		        	Radio84076.showCurrentTime(activity, Radio84076.formatTime(position));
        		}
		        else
		        {
		        	Radio84076.isTimeDisplayEnabled();
		        	Radio84076.showCurrentTime(activity, Radio84076.formatTime(position));
	   		    }
	   		    
			}
	        else if ("com.mivorio.dev456237.app427487.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
	        {
	        	Radio84076.isNowPlayingEnabled();
	        	String text = intent.getStringExtra("com.mivorio.dev456237.app427487.extra.NOW_PLAYING_TEXT");
	        	if (text == null || text.length() == 0)
	        	{
	        		text = activity.getString(R.string.no_track);
	        	}
	        	else
	        	{
	        		// While the service is stopped, new non-empty text becomes an empty title if
	        		// the screen currently shows something other than no-track.
	        		if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped)
	        		{
            			if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
            			{
            				text = "";
            			}
	        		}
	        	}
    			Radio84076.showTrackTitle(activity, text);
            }
	        else if ("com.mivorio.dev456237.app427487.broadcast.TRACK_CHANGED".equals(action))
	        {
	        }
	        else if ("com.mivorio.dev456237.app427487.broadcast.ERROR".equals(action))
	        {
	        	// A missing message leaves the title as it was.
	        	String errorMessage = intent.getStringExtra("com.mivorio.dev456237.app427487.extra.ERROR_MESSAGE");
	        	if (errorMessage != null)
	        	{
        			Radio84076.showTrackTitle(activity, errorMessage);
	        	}
	        }
		}
    }
}
