/*
 * Connects Radio84079 to the playback service and reconciles playlists. After storing the service
 * and refreshing the UI, it either hands the activity's playlist to a service that has none or an
 * empty one, or adopts the service's playlist when the two match, so both hold one object. A
 * non-empty, non-matching service playlist is left untouched. Disconnect only clears serviceBound;
 * audioService keeps its reference.
 */
package com.mivorio.dev456237.app427487;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection implements ServiceConnection {
  PlayerServiceConnection(Radio84079 radio) {    
    owner = radio;    
    }

  @Override
  public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
  {
    owner.audioService = ((AudioService)((ServiceBinder)ibinder).getService());
    owner.serviceBound = true;
    owner.refreshPlaybackUi();
    // When this playlist is loaded and paused, the position timer is stopped so the display stays
    // still.
    if(owner.audioService != null && owner.isPlayingPlaylist() && owner.audioService.getState() == PlayerState.Paused)
      owner.positionTimer.stop();
    if(owner.playlist != null && owner.audioService != null)
    {
      Playlist servicePlaylist = owner.audioService.getPlaylist();
      if(servicePlaylist == null || servicePlaylist.size() == 0)
      {
        owner.audioService.setPlaylist(owner.playlist);
        owner.audioService.refresh();
        owner.audioService.setPlaylistMode(owner.getPlaylistMode());
      } else
      if(owner.playlist.matches(servicePlaylist))
      {
        // Swapping in the service's instance and pushing it into the adapter keeps the list in
        // step with playback.
        owner.playlist = servicePlaylist;
        owner.audioService.refresh();
        owner.audioService.setPlaylistMode(owner.getPlaylistMode());
        Radio84079.getCurrentPlaylistMode();
        PlaylistAdapter adapter = (PlaylistAdapter)owner.getListAdapter();
        if(adapter != null)
          adapter.setPlaylist(servicePlaylist);
      }
      Radio84079.getCurrentPlaylistMode();
      // A playback request deferred until binding now starts the first track once; it runs only if
      // the owner has a playlist.
      if(owner.refreshPending)
      {
        Radio84079.playFirstTrack(owner);
        owner.refreshPending = false;
      }
    }
  }

  @Override
  public final void onServiceDisconnected(ComponentName componentname)
  {
    owner.serviceBound = false;
  }

  final Radio84079 owner;
}
