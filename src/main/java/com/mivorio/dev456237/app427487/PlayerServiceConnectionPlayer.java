/*
 * Same binding flow for Radio84080: store the service and update progress. The activity's playlist
 * then seeds an empty service, or the service's matching playlist replaces the activity's own. A
 * differing non-empty service playlist is ignored. Disconnect clears only the bound flag.
 */
package com.mivorio.dev456237.app427487;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnectionPlayer implements ServiceConnection {
  PlayerServiceConnectionPlayer(Radio84080 radio) {    
    owner = radio;    
    }

  @Override
  public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
  {
    owner.audioService = (AudioService)((ServiceBinder)ibinder).getService();
    owner.serviceBound = true;
    owner.updateProgress();
    // Pausing in this playlist stops the progress updater, so the bar does not run on.
    if(owner.audioService != null && owner.isPlayingThisPlaylist() && owner.audioService.getState() == PlayerState.Paused)
      owner.progressUpdater.stop();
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
        // From here the activity and service share the same Playlist object, and the adapter is
        // given it too.
        owner.playlist = servicePlaylist;
        owner.audioService.refresh();
        owner.audioService.setPlaylistMode(owner.getPlaylistMode());
        Radio84080.getCurrentPlaylistMode();
        PlaylistAdapter adapter = (PlaylistAdapter)owner.getListAdapter();
        if(adapter != null)
          adapter.setPlaylist(servicePlaylist);
      }
      Radio84080.getCurrentPlaylistMode();
      // A request recorded before the service was bound plays index 0, then the flag is cleared so
      // it runs once.
      if(owner.refreshNeeded)
      {
        owner.playTrack(0);
        owner.refreshNeeded = false;
      }
    }
  }

  @Override
  public final void onServiceDisconnected(ComponentName componentname)
  {
    owner.serviceBound = false;
  }

  final Radio84080 owner;
}
