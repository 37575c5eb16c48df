package com.mivorio.dev456237.app427487;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Binds Radio84082 to the playback service; it adopts the service's matching playlist or hands it its own. */
final class PlaybackConnection implements ServiceConnection {
  PlaybackConnection(Radio84082 radio) {
    owner = radio;
  }

  @Override
  public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
  {
    // Set first, because the paused check below reads audioService.
    owner.audioService = ((AudioService)((ServiceBinder)ibinder).getService());
    owner.serviceConnected = true;
    owner.refreshPlaybackUi();
    // A paused player on this playlist keeps its time label blinking.
    if(owner.isPlayingPlaylist() && owner.audioService.getState() == PlayerState.Paused)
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
      // A refresh asked for before the service bound is played only now.
      if(owner.needsRefresh)
      {
        owner.playTrack(0);
        owner.needsRefresh = false;
      }
    }
  }

  @Override
  public final void onServiceDisconnected(ComponentName componentname)
  {
    // audioService keeps its old reference, and only this flag marks it as unusable.
    owner.serviceConnected = false;
  }

  final Radio84082 owner;
}
