/*
 * Applies the playlist manager's broadcasts to the radio screen. A loaded or expanded playlist is
 * taken from the manager's static current playlist, given repeat off and the screen's playlist
 * mode, then handed to the service and shown in the list; a not-loaded result asks for expansion,
 * and an expansion error hides the refresh spinner. The service is only given the new playlist a
 * second time and refreshed when it is bound and held either no playlist or one matching the
 * screen's. The activity registers this receiver in onStart and unregisters it in onStop.
 */
package com.mivorio.dev456237.app427487;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio84075$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio84075 radio;

    public Radio84075$PlaylistManagerReceiver(Radio84075 radio84075) {
        super();
        radio = radio84075;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Cleared below when the service is unbound or is holding a different playlist; && binds
        // tighter than ||, so a service with no playlist keeps it true.
        boolean restartService = true;
        String action = intent.getAction();
        if ("com.mivorio.dev456237.app427487.Radio84075.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // only reload the service if it was playing this playlist
            if (radio.audioService == null || radio.audioService.getPlaylist() != null && !radio.audioService.getPlaylist().matches(radio.playlist))
                restartService = false;
            // Both modes are read before radio.playlist is replaced, because getPlaylistMode reads
            // the playlist mode from the screen's current playlist; defaultRepeatMode returns OFF.
            RepeatMode repeatMode = Radio84075.defaultRepeatMode();
            PlaylistMode playlistMode = radio.getPlaylistMode();
            Playlist newPlaylist = Radio84075_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                radio.playlist = newPlaylist;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);
                // Points the new playlist at the service's current track and gives it to the
                // service before the list is rebuilt from it.
                Radio84075.updateServicePlaylist(radio, radio.playlist);
                Radio84075.updateList(radio, radio.getListView());
                // Writes the loaded playlist back to the JSON file through the manager's SAVE
                // action.
                radio.savePlaylist();
                if (restartService) {
                    // audioService is non-null here because restartService only stays true when it
                    // was non-null at the check above.
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refresh();
                }
                Radio84075.isSeekable();
                Radio84075.showsElapsedTime();
                radio.updateNowPlaying();
                // Paused on this playlist: the timer is stopped so the shown time does not
                // advance.
                if (radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlayerState.Paused)
                    Radio84075.stopProgressTimer(radio);
                Radio84075.usesAudioCache();
            }
        } else if ("com.mivorio.dev456237.app427487.Radio84075.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // Nothing usable was loaded, so the playlist is rebuilt from the resource arrays by
            // expansion; its result returns as PLAYLIST_EXPANDED.
            radio.expandPlaylist();
        } else if ("com.mivorio.dev456237.app427487.Radio84075.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same rule as the loaded case: a bound service holding no playlist or a matching one
            // is refreshed.
            if (radio.audioService == null || radio.audioService.getPlaylist() != null && !radio.audioService.getPlaylist().matches(radio.playlist))
                restartService = false;
            RepeatMode repeatMode = Radio84075.defaultRepeatMode();
            PlaylistMode playlistMode = radio.getPlaylistMode();
            Playlist newPlaylist = Radio84075_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                radio.playlist = newPlaylist;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);
                // No savePlaylist call here, since expandPlaylist asks the manager to save right
                // after expanding.
                Radio84075.updateServicePlaylist(radio, radio.playlist);
                Radio84075.updateList(radio, radio.getListView());
                if (restartService) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refresh();
                }
                Radio84075.usesAudioCache();
            }
            // Runs whether or not a playlist came back, ending the spinner that expandPlaylist
            // started.
            radio.hideRefreshProgress();
        } else if ("com.mivorio.dev456237.app427487.Radio84075.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // nothing needed
        } else if ("com.mivorio.dev456237.app427487.Radio84075.PlaylistManager.broadcast.ERROR".equals(action)) {
            String status = intent.getStringExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.STATUS");
            if (status != null) {
                // valueOf throws on a status that is not a PlaylistStatus name; only
                // ERROR_EXPANDING has an effect.
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                switch (playlistStatus) {
                    case ERROR_EXPANDING:
                        radio.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
