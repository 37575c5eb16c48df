/*
 * Handles results from the playlist manager service for the owning Radio84079. A loaded or
 * expanded playlist replaces the activity's playlist, gets repeat mode OFF and the activity's
 * playlist mode, is synced into the audio service and shown in the list. A failed load triggers an
 * expansion from resources, and an expansion error only removes the progress spinner. The load
 * path also saves the playlist and refreshes the playback controls.
 */
package com.mivorio.dev456237.app427487;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio84079$PlaylistManagerReceiver extends BroadcastReceiver {
  final Radio84079 activity;
  
  public Radio84079$PlaylistManagerReceiver(Radio84079 radio) {
    this.activity = radio;
  }
  
  @Override
  public void onReceive(Context context, Intent intent) {
    boolean attachToService;
    String action = intent.getAction();
    if ("com.mivorio.dev456237.app427487.Radio84079.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
      // This is decided before the activity's playlist is replaced. The service is reattached only
      // if it has no playlist or its playlist matches the one the screen showed until now.
      if (this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().matches(this.activity.playlist))) {
        attachToService = true;
      } else {
        attachToService = false;
      } 
      RepeatMode repeatMode = RepeatMode.OFF;
      // Read before the replacement, so the mode comes from the old playlist, or else the service,
      // or else the stored preference, and carries over to the new list.
      PlaylistMode playlistMode = this.activity.getPlaylistMode();
      Playlist loadedPlaylist = Radio84079_PlaylistManager.getCurrentPlaylist();
      if (loadedPlaylist != null) {
        this.activity.playlist = loadedPlaylist;
        this.activity.playlist.setRepeatMode(repeatMode);
        this.activity.playlist.setPlaylistMode(playlistMode);
        // syncPlaylist runs after the field is replaced, so inside it activity.playlist is the new
        // list, and the service's current track index is carried over when the lists match.
        Radio84079.syncPlaylist(this.activity, this.activity.playlist);
        this.activity.updateListView(this.activity.getListView());
        // Only the load path saves here; the expand request already asks the manager to save after
        // expanding.
        this.activity.savePlaylist();
        if (attachToService) {
          this.activity.audioService.setPlaylist(this.activity.playlist);
          this.activity.audioService.refresh();
        } 
        this.activity.refreshPlaybackUi();
        // refreshPlaybackUi does not stop the timer, so for a Paused service it is stopped here
        // explicitly.
        if (this.activity.audioService != null && this.activity.isPlayingPlaylist()
            && this.activity.audioService.getState() == PlayerState.Paused) {
          if (this.activity.positionTimer != null) {
            this.activity.positionTimer.stop();
          } 
        } 
      } 
    } else if ("com.mivorio.dev456237.app427487.Radio84079.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
      // When no saved playlist could be loaded, the screen expands the playlist from resources
      // instead, which shows the progress spinner again.
      this.activity.expandPlaylist();
    } else if ("com.mivorio.dev456237.app427487.Radio84079.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
      if (this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().matches(this.activity.playlist))) {
        attachToService = true;
      } else {
        attachToService = false;
      } 
      RepeatMode repeatMode = RepeatMode.OFF;
      PlaylistMode playlistMode = this.activity.getPlaylistMode();
      Playlist expandedPlaylist = Radio84079_PlaylistManager.getCurrentPlaylist();
      if (expandedPlaylist != null) {
        this.activity.playlist = expandedPlaylist;
        this.activity.playlist.setRepeatMode(repeatMode);
        this.activity.playlist.setPlaylistMode(playlistMode);
        Radio84079.syncPlaylist(this.activity, this.activity.playlist);
        this.activity.updateListView(this.activity.getListView());
        if (attachToService) {
          this.activity.audioService.setPlaylist(this.activity.playlist);
          this.activity.audioService.refresh();
        } 
      } 
      // The spinner is hidden even when the manager returned no playlist, so an empty result does
      // not leave it spinning.
      this.activity.hideProgressAction();
    } else if (!"com.mivorio.dev456237.app427487.Radio84079.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
      if ("com.mivorio.dev456237.app427487.Radio84079.PlaylistManager.broadcast.ERROR".equals(action)) {
        String status = intent.getStringExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.STATUS");
        if (status != null) {
          // valueOf throws for a STATUS that names no PlaylistStatus constant. Only
          // ERROR_EXPANDING hides the spinner, and other statuses are ignored.
          switch (PlaylistStatus.valueOf(status)) {
            case ERROR_EXPANDING:
              this.activity.hideProgressAction();
              break;
            default:
              break;
          } 
        } 
      } 
    } 
  }
}
