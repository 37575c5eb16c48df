package com.mivorio.dev456237.app427487;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Playback binding for Radio84075; it shares one playlist with the service or hands its own over.
 */
final class PlaybackServiceConnectionAlt
        implements ServiceConnection {

    final Radio84075 radio;

    PlaybackServiceConnectionAlt(final Radio84075 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(
            final ComponentName className, final IBinder service) {
        radio.audioService =
                (AudioService)((ServiceBinder)service).getService();
        // Set before the UI updates that may check binding.
        radio.serviceBound = true;
        radio.updateNowPlaying();
        if (radio.audioService != null) {
            // On paused playback of this list, the list scroll is synced.
            if (radio.isPlayingThisPlaylist()) {
                if (radio.audioService.getState() == PlayerState.Paused) {
                    Radio84075.stopProgressTimer(radio);
                }
            }
        }
        if (radio.playlist != null && radio.audioService != null) {
            Playlist savedPlaylist =
                    radio.audioService.getPlaylist();
            // A non-empty service list that matches is adopted, adapter included; otherwise this
            // list is given to the service.
            if (savedPlaylist != null && savedPlaylist.size() != 0) {
                if (radio.playlist.matches(savedPlaylist)) {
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

            // A pending restore of the selection runs once the service is ready.
            if (radio.selectionRestorePending) {

                Radio84075.playFirstTrack(radio);

                Radio84075.clearSelectionRestorePending(radio);
            }
        }
    }

    @Override
    public final void onServiceDisconnected(final ComponentName className) {
        // Only the flag is cleared; audioService is left as is.
        radio.serviceBound = false;
    }

}
