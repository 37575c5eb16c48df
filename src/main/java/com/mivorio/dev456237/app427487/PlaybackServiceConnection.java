package com.mivorio.dev456237.app427487;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the playback service. It either adopts the service's playlist or gives it this one.
 */
final class PlaybackServiceConnection
        implements ServiceConnection {

    final Radio84074 radio;

    PlaybackServiceConnection(final Radio84074 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(
            final ComponentName className, final IBinder service) {
        radio.audioService =
                (AudioService)((ServiceBinder)service).getService();
        // Set before the UI calls below, which may test whether the service is bound.
        radio.serviceConnected = true;
        radio.updateNowPlaying();
        if (radio.audioService != null) {
            // A paused player on this list keeps its position, so the list scrolls to match.
            if (radio.isServicePlayingPlaylist()) {
                if (radio.audioService.getState() == PlayerState.Paused) {
                    radio.stopProgressTicker();
                }
            }
        }
        if (radio.playlist != null && radio.audioService != null) {
            Playlist savedPlaylist =
                    radio.audioService.getPlaylist();
            // If the service holds a list, this activity switches to it when it matches, so both
            // share one instance. If it holds none, it gets this activity's list.
            if (savedPlaylist != null && savedPlaylist.size() != 0) {
                if (radio.playlist.matches(savedPlaylist)) {
                    // The adapter must also get savedPlaylist, or it would show the replaced
                    // object.
                    radio.playlist = savedPlaylist;
                    radio.audioService.refresh();
                    radio.audioService.setAutoStart(
                            radio.isAutoStart());

                    radio.isAutoStart();

                    final PlaylistAdapter adapter =
                            (PlaylistAdapter)radio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(savedPlaylist);
                    }
                }
            } else {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refresh();
                radio.audioService.setAutoStart(
                        radio.isAutoStart());
            }

            radio.isAutoStart();

            // A scroll asked for before binding is done now, after the header is extended.
            if (radio.scrollToCurrentPending) {

                radio.playFirstTrack();

                radio.clearScrollToCurrentPending();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(final ComponentName className) {
        // Only the flag is cleared; audioService is kept.
        radio.serviceConnected = false;
    }

}
