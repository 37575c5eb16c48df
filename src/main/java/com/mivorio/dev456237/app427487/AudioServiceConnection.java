package com.mivorio.dev456237.app427487;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Radio84073 to the playback service. It either adopts the service's playlist or gives it
 * this one.
 */
final class AudioServiceConnection implements ServiceConnection {

    final Radio84073 radio;

    AudioServiceConnection(final Radio84073 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(final ComponentName className, final IBinder service) {
        // The binder must be a ServiceBinder over an AudioService, or this cast throws.
        radio.audioService = (AudioService) ((ServiceBinder) service).getService();
        radio.serviceBound = true;
        // The UI is updated from the service's state before any playlist is swapped.
        radio.updatePlaybackUi();
        // A paused player on this list keeps its time label blinking.
        if (radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlayerState.Paused) {
            radio.stopProgressTicker();
        }
        if (radio.playlist != null) {
            Playlist savedPlaylist = radio.audioService.getPlaylist();
            // A matching list held by the service is adopted, so both share one instance; a
            // service with no list gets this one.
            if (savedPlaylist != null && savedPlaylist.size() != 0) {
                // A non-matching list in the service is left as it is: this screen keeps its own
                // list and hands nothing over.
                if (radio.playlist.matches(savedPlaylist)) {
                    radio.playlist = savedPlaylist;
                    // refresh runs after adoption, so the shared list takes the player's current
                    // state.
                    radio.audioService.refresh();
                    // Binding alone never starts playback.
                    radio.audioService.setAutoStart(false);
                    final PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                    if (adapter != null) {
                        // The list view is pointed at the adopted instance so that it shows the
                        // shared state.
                        adapter.setPlaylist(savedPlaylist);
                    }
                }
            } else {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refresh();
                radio.audioService.setAutoStart(false);
            }
            // A restore asked for before binding is done now.
            if (radio.restoringPlaylist) {
                // A restore plays from the first track.
                radio.playTrack(0);
                radio.restoringPlaylist = false;
            }
        }
    }

    @Override
    public final void onServiceDisconnected(final ComponentName className) {
        // Only the flag is cleared; audioService is kept.
        radio.serviceBound = false;
    }
}
