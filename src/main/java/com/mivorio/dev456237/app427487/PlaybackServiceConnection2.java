/*
 * Links Radio84076 to the playback service once it is bound. It stores the service, refreshes the
 * now-playing view and stops the position ticker for a paused player. It then reconciles the two
 * playlists so service and activity agree, and starts the first track if a sync was pending.
 * Disconnect only clears the bound flag.
 */
package com.mivorio.dev456237.app427487;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection2 implements ServiceConnection {
    PlaybackServiceConnection2(Radio84076 radio84076) {
        this.radio = radio84076;
    }

    Radio84076 radio;
    @Override
    public final void onServiceConnected(ComponentName className, IBinder localBinder) {
        // Throws ClassCastException unless the binder is a ServiceBinder wrapping an AudioService.
        this.radio.audioService = (AudioService) ((ServiceBinder) localBinder).getService();
        this.radio.isBound = true;
        this.radio.updateNowPlaying();
        if (this.radio.audioService != null) {
            if (this.radio.isPlayingPlaylist()) {
                // When this playlist is loaded but paused, the position is not advancing, so the
                // ticker is stopped.
                if (this.radio.audioService.getState() == PlayerState.Paused) {
                    Radio84076.stopPositionTicker(this.radio);
                }
            }
        }

        if (this.radio.playlist != null) {
            if (this.radio.audioService != null) {
                Playlist svcPlaylist = this.radio.audioService.getPlaylist();
                // A non-empty service playlist replaces the local one when it is the same playlist,
                // so both share one instance, and the adapter is repointed to it.
                if (svcPlaylist != null && svcPlaylist.size() != 0) {
                    if (this.radio.playlist.matches(svcPlaylist)) {
                        this.radio.playlist = svcPlaylist;
                        this.radio.audioService.refresh();
                        this.radio.audioService.setAutoStart(Radio84076.isAutoStart());
                        Radio84076.isAutoStart();
                        final PlaylistAdapter adapter = (PlaylistAdapter) this.radio.getListAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(svcPlaylist);
                        }
                    }
                } else {
                    // An empty or missing service playlist is filled from the activity instead, so
                    // the service starts with the activity's list.
                    this.radio.audioService.setPlaylist(this.radio.playlist);
                    this.radio.audioService.refresh();
                    this.radio.audioService.setAutoStart(Radio84076.isAutoStart());
                }

                Radio84076.isAutoStart();
                // The pending first-track start waits until the service has a playlist, and runs
                // only when both the playlist and the service are present.
                if (this.radio.syncPending) {
                    Radio84076.playFirstTrack(this.radio);
                    Radio84076.clearSyncPending(this.radio);
                }
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // audioService keeps its reference here; only isBound shows that the link is gone.
        this.radio.isBound = false;
    }
}
