/*
 * Opens the track-info dialog for an item with only its title and description, blanking artist,
 * album, year and stream summary. Before that it drops dialog 3 and clears pendingTrack and the
 * task.
 */
package com.mivorio.dev456237.app427487;

final class ShowTrackDialogRunnable implements Runnable {
  ShowTrackDialogRunnable(Radio84079 radio, AudioItem audioItem) {    
    owner = radio;    
    item = audioItem;
    }

  @Override
  public final void run()
  {
    owner.removeDialog(3);
    owner.pendingTrack = null;
    owner.trackInfoTask = null;
    owner.trackInfoTitle = item.getTitle();
    owner.trackInfoArtist = "";
    owner.trackInfoAlbum = "";
    owner.trackInfoYear = "";
    owner.trackInfoShoutcast = "";
    owner.trackInfoDescription = item.getDescription();
    owner.trackInfoScrollY = 0;
    owner.showingTrackInfo = true;
    owner.showDialog(2);
  }

  final Radio84079 owner;
  final AudioItem item;
}
