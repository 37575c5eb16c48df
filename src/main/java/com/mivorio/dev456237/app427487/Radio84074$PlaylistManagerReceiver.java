/*
 * Handles Radio84074_PlaylistManager's broadcasts for a Radio84074 screen. A loaded or expanded
 * playlist replaces the screen's playlist, gets repeat off and the screen's current shuffle mode,
 * is synced to the audio service and shown in the list. A failed load starts an expansion instead.
 * An expansion, or an ERROR_EXPANDING error, hides the refresh spinner. PLAYLIST_SAVED is in the
 * registered filter but reaches no branch.
 */
package com.mivorio.dev456237.app427487;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio84074$PlaylistManagerReceiver extends BroadcastReceiver {

	final Radio84074 activity;
	
	public Radio84074$PlaylistManagerReceiver(Radio84074 radio84074) {
		activity = radio84074;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev456237.app427487.Radio84074.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// This is decided before the playlist is replaced: it is true when the service has no
			// playlist or holds one matching the old screen playlist, and in that case the new
			// playlist is pushed to the service below.
			boolean playing = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));
			// The loaded playlist always gets repeat OFF, whatever repeat mode it carried.
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist newPlaylist = Radio84074_PlaylistManager.getCurrentPlaylist();
			// A null current playlist leaves the screen, the service and the spinner state
			// unchanged on this path.
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				// Only the loaded path saves here; the expanded path does not, because
				// expandPlaylist already asks the manager to save after expanding.
				activity.savePlaylist();
				if (playing) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				activity.updateNowPlaying();
				// updateNowPlaying does not start the pause blink, so a paused service holding
				// this playlist gets it started here.
				if (activity.audioService != null && activity.isServicePlayingPlaylist()) {
					if (activity.audioService.getState() == PlayerState.Paused) {
						activity.stopProgressTicker();
					}
				}
			}				
		} else if ("com.mivorio.dev456237.app427487.Radio84074.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {	
			// A playlist that could not be loaded is rebuilt from the screen's resource arrays
			// through an expansion.
			activity.expandPlaylist();
		} else if ("com.mivorio.dev456237.app427487.Radio84074.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean playing = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist newPlaylist = Radio84074_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				if (playing) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			// The spinner is hidden even when no expanded playlist is available.
			activity.hideRefreshProgress();				
		} else if ("com.mivorio.dev456237.app427487.Radio84074.PlaylistManager.broadcast.ERROR".equals(action)) {					
			String status = intent.getStringExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.STATUS");
			if (status != null) {
				// valueOf throws for a status name that is not a PlaylistStatus; only
				// ERROR_EXPANDING has an effect, and other errors are ignored.
				PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
				switch (playlistStatus) {
				case ERROR_EXPANDING:
					activity.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}
