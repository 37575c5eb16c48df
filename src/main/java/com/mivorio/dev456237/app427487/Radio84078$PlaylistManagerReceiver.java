/*
 * Reacts to broadcasts from Radio84078_PlaylistManager, which loads, expands and saves the
 * screen's playlist. After a load or an expansion it takes the playlist held in the manager's
 * static slot and forces repeat OFF and the current shuffle mode on it. It then makes that list
 * the activity's playlist, aligns it with the service and redraws the list. A failed load starts
 * an expansion, and the end of an expansion or an expansion error hides the action bar spinner.
 */
package com.mivorio.dev456237.app427487;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio84078$PlaylistManagerReceiver extends BroadcastReceiver {

    final Radio84078 radio;

    public Radio84078$PlaylistManagerReceiver(Radio84078 radio) {
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev456237.app427487.Radio84078.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before radio.playlist is replaced, so it compares the service's list with
            // the old local one. It is false with no service, true when the service holds no
            // playlist, and otherwise true only if the two match. A true value therefore implies
            // that audioService is non-null, which the calls inside the replaceCurrentTrack branch
            // rely on.
            boolean replaceCurrentTrack = radio.audioService == null ? false
                    : (radio.audioService.getPlaylist() == null ? true
                    : radio.audioService.getPlaylist().matches(
                    radio.playlist));
            // Repeat is reset to OFF for every freshly loaded list, whatever REPEAT_MODE holds.
            // The shuffle mode comes from getPlayMode, which still reads the old playlist at this
            // point.
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode mode = radio.getPlayMode();
            Playlist list = Radio84078_PlaylistManager.getCurrentPlaylist();
            if (list != null) {
                radio.playlist = list;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(mode);
                radio.syncServicePlaylist(radio.playlist);
                radio.updateList(radio.getListView());
                // A loaded list is written back to its file at once; the PLAYLIST_EXPANDED branch
                // below does not do this.
                radio.savePlaylist();
                if (replaceCurrentTrack) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refresh();
                }
                radio.updatePlaybackUi();
                // updatePlaybackUi never stops the timer, so a paused service needs it stopped
                // again here.
                if (radio.audioService != null
                        && radio.isPlayingPlaylist()
                        && radio.audioService.getState() == PlayerState.Paused) {
                    if (radio.progressTimer != null) {
                        radio.progressTimer.stop();
                    }
                }
            }
        } else if ("com.mivorio.dev456237.app427487.Radio84078.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // When nothing could be loaded, expandPlaylist builds the list again, and the manager
            // answers later with PLAYLIST_EXPANDED or ERROR.
            radio.expandPlaylist();
        } else if ("com.mivorio.dev456237.app427487.Radio84078.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            boolean replaceCurrentTrack = radio.audioService == null ? false
                    : (radio.audioService.getPlaylist() == null ? true
                    : radio.audioService.getPlaylist().matches(
                    radio.playlist));
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode mode = radio.getPlayMode();
            Playlist list = Radio84078_PlaylistManager.getCurrentPlaylist();
            if (list != null) {
                radio.playlist = list;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(mode);
                radio.syncServicePlaylist(radio.playlist);
                radio.updateList(radio.getListView());
                if (replaceCurrentTrack) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refresh();
                }
            }
            // The spinner is hidden even when the manager holds no playlist.
            radio.hideRefreshProgress();
        } else if ("com.mivorio.dev456237.app427487.Radio84078.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)) {
        } else if ("com.mivorio.dev456237.app427487.Radio84078.PlaylistManager.broadcast.ERROR".equals(action)) {
            String s = intent.getStringExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.STATUS");
            if (s != null) {
                // valueOf throws for a name outside PlaylistStatus. Only ERROR_EXPANDING has an
                // effect; other error statuses are ignored.
                PlaylistStatus status = PlaylistStatus
                        .valueOf(s);
                switch (status) {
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
