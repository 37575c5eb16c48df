/*
 * Reacts to the playlist manager service's broadcasts by installing the playlist it loaded or
 * expanded into the list activity and, when appropriate, into the audio service. The manager hands
 * the playlist over through the static Radio84081_PlaylistManager.getCurrentPlaylist rather than
 * in the intent. A failed load triggers an expansion, whose completion or ERROR_EXPANDING status
 * hides the refresh spinner. Repeat mode is reset to OFF and the playlist mode is carried over
 * from the activity each time a playlist is installed.
 */
package com.mivorio.dev456237.app427487;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio84081$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio84081 activity;
    
    public Radio84081$PlaylistManagerReceiver(final Radio84081 activity) {
        this.activity = activity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

		// The service is repointed only when it has no playlist yet or already plays one matching
		// the activity's old playlist; otherwise it keeps playing its own.
		if ("com.mivorio.dev456237.app427487.Radio84081.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			boolean updatePlayer = false;
			boolean isCurrentPlaylist = false;
			if (activity.audioService != null) {
				Playlist servicePlaylist = activity.audioService.getPlaylist();
				// A null service playlist counts as current, so a freshly bound service adopts the
				// loaded playlist.
				isCurrentPlaylist = servicePlaylist == null || servicePlaylist.matches(activity.playlist);
				if (isCurrentPlaylist)
					updatePlayer = true;
			}
			// The loaded playlist always gets repeat mode OFF, while the playlist mode is read
			// from the activity before activity.playlist is replaced.
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode mode = activity.getPlaylistMode();
			Playlist newPlaylist = Radio84081_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(mode);
				// The service is synced before the list is redrawn, and the loaded playlist is
				// then saved back through the manager.
				activity.syncServicePlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				activity.savePlaylist();
				// updatePlayer can be true only when audioService was non-null above, which this
				// dereference relies on.
				if (updatePlayer) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				activity.updateProgress();
				// When the service is paused on this playlist, the timer is stopped again, because
				// updateProgress does not stop it.
				if (activity.audioService != null && activity.isPlaylistActive() &&
					activity.audioService.getState() == PlayerState.Paused) {
					if (activity.progressTimer != null)
						activity.progressTimer.stop();
				}
			}
		}
		else if ("com.mivorio.dev456237.app427487.Radio84081.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// When no saved playlist can be loaded, the activity asks the manager to rebuild it
			// from resources, and that ends in PLAYLIST_EXPANDED or ERROR.
			activity.expandPlaylist();
		}
        else if ("com.mivorio.dev456237.app427487.Radio84081.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
	        boolean updatePlayer = false;
	        boolean isCurrentPlaylist = false;
	        if (activity.audioService != null) {
		        Playlist servicePlaylist = activity.audioService.getPlaylist();
		        isCurrentPlaylist = servicePlaylist == null || servicePlaylist.matches(activity.playlist);
		        if (isCurrentPlaylist)
			        updatePlayer = true;
	        }
            RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode mode = activity.getPlaylistMode();
			Playlist newPlaylist = Radio84081_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
	            activity.playlist.setPlaylistMode(mode);
	            activity.syncServicePlaylist(activity.playlist);
	            activity.refreshList(activity.getListView());
	            if (updatePlayer) {
		            activity.audioService.setPlaylist(activity.playlist);
		            activity.audioService.refresh();
	            }
			}
	        // The spinner is hidden even when no playlist was handed over, so it cannot stay
	        // visible after an expansion ends.
	        activity.hideRefreshProgress();
		}
		else if ("com.mivorio.dev456237.app427487.Radio84081.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		}
        else if ("com.mivorio.dev456237.app427487.Radio84081.PlaylistManager.broadcast.ERROR".equals(action)) {
	        // ERROR carries a PlaylistStatus name. Only ERROR_EXPANDING changes the screen, and
	        // valueOf throws on a name that is not a constant.
	        String statusString = intent.getStringExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.STATUS");
	        if (statusString != null) {
		        PlaylistStatus status = PlaylistStatus.valueOf(statusString);
		        switch (status) {
			        case ERROR_EXPANDING: {
				        activity.hideRefreshProgress();
				        break;
			        }
			        default:
				        break;
		        }
		}
        }
    }
}
