/*
 * Reacts to the playlist manager's broadcasts for Radio84082. A loaded or expanded playlist is
 * fetched from Radio84082_PlaylistManager.getCurrentPlaylist, given repeat OFF and the activity's
 * shuffle mode, handed to the audio service and shown in the list. A load that found nothing
 * starts an expansion, and an expand error hides the progress indicator. Only the loaded path
 * saves the playlist again and refreshes the playback UI; the expanded path hides progress
 * instead.
 */
package com.mivorio.dev456237.app427487;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio84082$PlaylistManagerReceiver extends BroadcastReceiver
{
    final Radio84082 radio;

    public Radio84082$PlaylistManagerReceiver(Radio84082 radio)
    {
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if ("com.mivorio.dev456237.app427487.Radio84082.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            boolean samePlaylist = false;
            if (radio.audioService != null)
            {
                // Computed before radio.playlist is replaced, so it compares the service's
                // playlist with the old one; a service without a playlist counts as the same. It
                // can only be true when audioService is non-null, which the call below relies on.
                samePlaylist =
                  ((radio.audioService.getPlaylist() == null) ||
                    (radio.audioService.getPlaylist().matches(radio.playlist)));
            }
            // Repeat is reset to OFF on each load, whatever mode was chosen before.
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode shuffleMode = radio.getShuffleMode();
            Playlist playlist = Radio84082_PlaylistManager.getCurrentPlaylist();
            if (playlist != null)
            {
                radio.playlist = playlist;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(shuffleMode);
                radio.applyPlaylist(radio.playlist);
                radio.refreshListAdapter(radio.getListView());
                // Writes the loaded playlist back through the manager with the new shuffle mode.
                radio.savePlaylist();
                if (samePlaylist)
                {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refresh();
                }
                radio.refreshPlaybackUi();
                // When the service is paused on this playlist, the progress timer is kept from
                // running.
                if ((radio.audioService != null) && (radio.isPlayingPlaylist())
                        && (radio.audioService.getState() == PlayerState.Paused))
                {
                    if (radio.progressTimer != null)
                    {
                        radio.progressTimer.stop();
                    }
                }
            }
        }
        else if ("com.mivorio.dev456237.app427487.Radio84082.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
        {
            // Nothing was loaded, so expandPlaylist builds a fresh playlist and asks the manager
            // to expand and save it.
            radio.expandPlaylist();
        }
        else if ("com.mivorio.dev456237.app427487.Radio84082.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
            boolean samePlaylist = false;
            if (radio.audioService != null)
            {
                samePlaylist =
                  ((radio.audioService.getPlaylist() == null) ||
                    (radio.audioService.getPlaylist().matches(radio.playlist)));
            }
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode shuffleMode = radio.getShuffleMode();
            Playlist playlist = Radio84082_PlaylistManager.getCurrentPlaylist();
            if (playlist != null)
            {
                radio.playlist = playlist;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(shuffleMode);
                radio.applyPlaylist(radio.playlist);
                radio.refreshListAdapter(radio.getListView());
                if (samePlaylist)
                {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refresh();
                }
            }
            // Runs even when the manager returned no playlist, so the spinner never stays up after
            // an expansion.
            radio.hideProgress();
        }
        else if (!"com.mivorio.dev456237.app427487.Radio84082.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.mivorio.dev456237.app427487.Radio84082.PlaylistManager.broadcast.ERROR".equals(action))
        {
            // The condition reduces to the action being ERROR, so PLAYLIST_SAVED is ignored.
            // valueOf throws on a status name that is not a PlaylistStatus; only ERROR_EXPANDING
            // has an effect.
            String stringStatus = intent.getStringExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.STATUS");
            if (stringStatus != null)
            {
                PlaylistStatus status = PlaylistStatus.valueOf(stringStatus);
                switch (status)
                {
                    case ERROR_EXPANDING:
                        radio.hideProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
