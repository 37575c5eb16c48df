/*
 * Reacts to the playlist manager's broadcasts for the Radio84076 screen. A successful load or
 * expand swaps in the manager's shared current playlist, sets repeat to OFF, keeps the current
 * shuffle mode, hands the list to the audio service and refreshes the list view. A failed load
 * starts an expand, which later answers with PLAYLIST_EXPANDED or ERROR. The progress spinner
 * started by expandPlaylist is hidden on an expand result and on ERROR_EXPANDING.
 */
package com.mivorio.dev456237.app427487;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio84076$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio84076 activity;
	
	public Radio84076$PlaylistManagerReceiver(Radio84076 activity) {
		this.activity = activity;
	}
	
	@Override
    public void onReceive(Context context, final Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev456237.app427487.Radio84076.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{				
        	// This is taken before activity.playlist is replaced, so it compares the service's
        	// list with the old local one. It is true when the service has no list or holds an
        	// equal one.
        	boolean isQueued = activity.audioService != null 
				&& (activity.audioService.getPlaylist() == null 
				|| activity.audioService.getPlaylist().matches(activity.playlist));
			RepeatMode repeatMode = Radio84076.defaultRepeatMode();
			// Also read before the swap, so the mode comes from the previous local list, else the
			// service, else preferences.
			PlaylistMode mode = activity.getPlaybackMode();
			Playlist newList = Radio84076_PlaylistManager.getCurrentPlaylist();
			// A null result from the manager leaves the screen unchanged.
			if (newList != null)
			{
	        	activity.playlist = newList;
	        	activity.playlist.setRepeatMode(repeatMode);
	        	activity.playlist.setPlaylistMode(mode);
				Radio84076.syncServicePlaylist(activity, activity.playlist);
				Radio84076.refreshListView(activity, activity.getListView());
				// The freshly loaded list is written back through the manager's SAVE action.
				activity.savePlaylist();	
	        	if (isQueued)
	        	{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();	
	        	}
	        	Radio84076.isSeekBarEnabled();
	        	Radio84076.isTimeDisplayEnabled();
	        	activity.updateNowPlaying();
		        // updateNowPlaying may reschedule progress updates, so a paused service gets its
		        // ticker stopped again here.
		        if (activity.audioService != null && activity.isPlayingPlaylist() && activity.audioService.getState() == PlayerState.Paused)
		        {
		        	Radio84076.stopPositionTicker(activity);
		        }
		        Radio84076.isCachingEnabled();
			}
		}
        else if ("com.mivorio.dev456237.app427487.Radio84076.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			/** Not loaded, so expand the playlist */
			activity.expandPlaylist();
		}
		else if ("com.mivorio.dev456237.app427487.Radio84076.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			// This is the same snapshot as in the load branch, and it too is taken before the
			// swap.
			boolean isQueued = activity.audioService != null 
				&& (activity.audioService.getPlaylist() == null 
				|| activity.audioService.getPlaylist().matches(activity.playlist));
			RepeatMode repeatMode = Radio84076.defaultRepeatMode();
			PlaylistMode mode = activity.getPlaybackMode();
			Playlist newList = Radio84076_PlaylistManager.getCurrentPlaylist();
			if (newList != null)
			{
	        	activity.playlist = newList;
	        	activity.playlist.setRepeatMode(repeatMode);
	        	activity.playlist.setPlaylistMode(mode);
				Radio84076.syncServicePlaylist(activity, activity.playlist);
	        	Radio84076.refreshListView(activity, activity.getListView());
	        	if (isQueued)
	        	{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();	
	        	}
	        	Radio84076.isCachingEnabled();
			}
			// The spinner is hidden even when the manager returned no list, so it cannot stay
			// spinning after an expand reply.
			activity.hideProgressAction();
		}
        else if ("com.mivorio.dev456237.app427487.Radio84076.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
        {
        }
		else if ("com.mivorio.dev456237.app427487.Radio84076.PlaylistManager.broadcast.ERROR".equals(action))
		{
			String errorText = intent.getStringExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.STATUS");
			if (errorText != null)
			{
				// The STATUS extra holds a PlaylistStatus name; valueOf throws for a name that is
				// not a constant.
				PlaylistStatus status = PlaylistStatus.valueOf(errorText);
				switch (status)
				{	
					// Only an expand failure changes the UI; other statuses are ignored.
					case ERROR_EXPANDING:
						activity.hideProgressAction();
						break;
					default:
						break;
				}
			}
		}
    }
}
