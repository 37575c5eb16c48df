/*
 * Connects Radio84077 to the playback service and matches up the two playlists once the service is
 * bound. The controls are refreshed first, and the progress timer is stopped if this playlist is
 * paused. If the service has no playlist, it takes the screen's playlist. If the service's
 * playlist matches, the screen and its adapter switch to the service's instance. After that, a
 * pending reload plays track 0.
 */
package com.mivorio.dev456237.app427487;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PrimaryPlaybackServiceConnection implements ServiceConnection {

    final Radio84077 radio;

    PrimaryPlaybackServiceConnection(Radio84077 aRadio) {
        radio = aRadio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service){
        // The same ServiceBinder cast applies as for the cache connection; a binder of any other
        // type throws.
        radio.audioService = (AudioService)((ServiceBinder)service).getService();
        radio.serviceBound = true;
        radio.updateControls();
        // A paused service on this screen's playlist makes the time label blink.
        if (radio.audioService != null &&
                radio.isPlayingThisList() && radio.audioService.getState() == PlayerState.Paused){
            radio.progressTimer.stop();
        }
        Playlist servicePlaylist;
        PlaylistAdapter adapter;
        // Both null checks guard the whole matching step; without a playlist, reloadPending stays
        // set for a later connect.
        if (radio.playlist != null && radio.audioService != null){
            servicePlaylist = radio.audioService.getPlaylist();
            // A null or empty service playlist is replaced by the screen's list, and autostart is
            // then applied.
            if (servicePlaylist == null || servicePlaylist.size() == 0){
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refresh();
                radio.audioService.setAutoStart(Radio84077.isAutoStart());
            } else if (radio.playlist.matches(servicePlaylist)){
                radio.playlist = servicePlaylist;
                radio.audioService.refresh();
                radio.audioService.setAutoStart(Radio84077.isAutoStart());
                Radio84077.isAutoStart();
                adapter = (PlaylistAdapter)radio.getListAdapter();
                if (adapter != null){
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            Radio84077.isAutoStart();
            // This runs after the matching step, so track 0 of the now-shared playlist is played,
            // and the flag is cleared so a later reconnect does not replay it.
            if (radio.reloadPending){
                radio.playTrack(0);
                radio.reloadPending = false;
            }

        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name){
        // Only the flag is cleared; audioService keeps its old reference.
        radio.serviceBound = false;
    }

}
