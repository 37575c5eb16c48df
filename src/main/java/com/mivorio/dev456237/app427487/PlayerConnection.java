package com.mivorio.dev456237.app427487;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Binds Radio84081 to the playback service; it adopts the service's matching playlist or hands it its own. */
final class PlayerConnection implements ServiceConnection {
  PlayerConnection(Radio84081 radio) {
    owner = radio;
  }

  @Override
  public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
  {
    // Set first, because the paused check below reads audioService.
    owner.audioService = ((AudioService)((ServiceBinder)ibinder).getService());
    owner.serviceConnected = true;
    owner.updateProgress();
    // A paused player on this playlist keeps its time label blinking.
    if(owner.isPlaylistActive() && owner.audioService.getState() == PlayerState.Paused)
      owner.progressTimer.stop();
    if(owner.playlist != null)
    {
      Playlist servicePlaylist = owner.audioService.getPlaylist();
      // A missing or empty service playlist takes ours, without autostart.
      if(servicePlaylist == null || servicePlaylist.size() == 0)
      {
        owner.audioService.setPlaylist(owner.playlist);
        owner.audioService.refresh();
        owner.audioService.setAutoStart(false);
      } else
      if(owner.playlist.matches(servicePlaylist))
      {
        owner.playlist = servicePlaylist;
        owner.audioService.refresh();
        owner.audioService.setAutoStart(false);
        PlaylistAdapter adapter = (PlaylistAdapter)owner.getListAdapter();
        if(adapter != null)
          adapter.setPlaylist(servicePlaylist);
      }
      // A selection asked for before the service bound is played only now.
      if(owner.selectionPending)
      {
        owner.playTrack(0);
        owner.selectionPending = false;
      }
    }
  }

  @Override
  public final void onServiceDisconnected(ComponentName componentname)
  {
    // audioService keeps its old reference, and only this flag marks it as unusable.
    owner.serviceConnected = false;
  }

  final Radio84081 owner;
}
