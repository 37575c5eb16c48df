/*
 * Applies the playlist manager service's results to the Radio84080 screen. On PLAYLIST_LOADED or
 * PLAYLIST_EXPANDED it takes the manager's static current playlist and sets repeat OFF and the
 * activity's playlist mode on it. It then installs it as the activity's playlist, moves the audio
 * service over to it and refills the list. PLAYLIST_LOADED also saves it and refreshes progress,
 * and PLAYLIST_EXPANDED hides the refresh spinner. PLAYLIST_NOT_LOADED starts an expansion, whose
 * result comes back here as PLAYLIST_EXPANDED.
 */
package com.mivorio.dev456237.app427487;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio84080$PlaylistManagerReceiver extends BroadcastReceiver {

    final Radio84080 activity;

	public Radio84080$PlaylistManagerReceiver(Radio84080 radio84080) {
	    activity = radio84080;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
	    String action = intent.getAction();
	    if ("com.mivorio.dev456237.app427487.Radio84080.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
	    	// Computed before activity.playlist is replaced, so it compares the service's playlist
	    	// with the old local one. It is true when the service has no playlist or is on that
	    	// same playlist, and false when no service is bound.
	    	boolean syncPlayer = activity.audioService != null ?
					activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist) : false;
        	Radio84080 activity = this.activity;

        	RepeatMode repeatModeSetting = RepeatMode.OFF;

        	PlaylistMode playlistModeSetting = activity.getPlaylistMode();

        	// The manager passes the playlist through a static field rather than the intent, so
        	// this reads whatever it last published.
        	Playlist playlist = Radio84080_PlaylistManager.getCurrentPlaylist();

        	boolean changed = playlist != null;
        	if (changed) {
        		activity.playlist = playlist;
        		activity.playlist.setRepeatMode(repeatModeSetting);
        		activity.playlist.setPlaylistMode(playlistModeSetting);

        		activity.syncServicePlaylist(activity.playlist);
    	        activity.updateListView(activity.getListView());
    	        activity.savePlaylist();

     			// When the service was on the old local playlist, it is handed the new one
     			// outright, even where syncServicePlaylist returned early without setting it.
     			if (syncPlayer) {
        	    	activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
        		}
     			activity.updateProgress();
     			// If the service sits paused on this playlist, the progress timer is kept stopped.
     			if (activity.audioService != null && activity.isPlayingThisPlaylist()
     					&& activity.audioService.getState() == PlayerState.Paused) {
     				if (activity.progressUpdater != null) {
     					activity.progressUpdater.stop();
     				}
     			}
        	}
	    } else if ("com.mivorio.dev456237.app427487.Radio84080.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
	        // No saved playlist could be loaded, so the playlist is rebuilt by expansion; the
	        // spinner stays until PLAYLIST_EXPANDED or an expansion ERROR.
	        activity.expandPlaylist();
	    } else if ("com.mivorio.dev456237.app427487.Radio84080.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
        	boolean syncPlayer = activity.audioService != null ?
					activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist) : false;
        	Radio84080 activity = this.activity;

        	RepeatMode repeatModeSetting = RepeatMode.OFF;

        	PlaylistMode playlistModeSetting = activity.getPlaylistMode();

        	Playlist playlist = Radio84080_PlaylistManager.getCurrentPlaylist();

        	boolean changed = playlist != null;
        	if (changed) {
        		activity.playlist = playlist;
        		activity.playlist.setRepeatMode(repeatModeSetting);
        		activity.playlist.setPlaylistMode(playlistModeSetting);

        		activity.syncServicePlaylist(activity.playlist);
    	        activity.updateListView(activity.getListView());
	 
     			if (syncPlayer) {
        	    	activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
        		}
        	}
            // The spinner is hidden even when the manager had no playlist to hand back.
            activity.hideProgressIndicator();
	    } else if ("com.mivorio.dev456237.app427487.Radio84080.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
	    } else if ("com.mivorio.dev456237.app427487.Radio84080.PlaylistManager.broadcast.ERROR".equals(action)) {
	    	String status = intent.getStringExtra(
	    			"com.mivorio.dev456237.app427487.PlaylistManager.extra.STATUS");
	    	if (status != null) {
	    		// The STATUS extra must name a PlaylistStatus constant, or valueOf throws. Only a
	    		// failed expansion clears the spinner.
	    		switch (PlaylistStatus.valueOf(status)) {
            	case ERROR_EXPANDING:
            		activity.hideProgressIndicator();
	    			break;
	    		default:
	    			break;
	    		}
	    	}
	    }
	}

}
