/*
 * Receives track info for an item and fills Radio84079's track-info fields from it and from the
 * item. It then removes dialog 3 and shows dialog 2 with the stream summary blanked and the scroll
 * reset to the top.
 */
package com.mivorio.dev456237.app427487;

final class LocalTrackInfoCallback implements TrackInfoCallback {
  LocalTrackInfoCallback(Radio84079 radio, AudioItem audioItem) {    
    owner = radio;    
    item = audioItem;
    }

  @Override
  public final void onTrackInfo(TrackInfo trackinfo)
  {
    owner.removeDialog(3);
    owner.pendingTrack = null;
    owner.trackInfoTitle = item.getTitle();
    // A null result still opens the dialog. Artist, album and year become empty strings, while
    // title and description come from the item.
    if(trackinfo != null) {
      owner.trackInfoArtist = trackinfo.getArtist();
      owner.trackInfoAlbum = trackinfo.getAlbum();
      owner.trackInfoYear = trackinfo.getYear();
    } else {
      owner.trackInfoArtist = "";
      owner.trackInfoAlbum = "";
      owner.trackInfoYear = "";
    }
    owner.trackInfoShoutcast = "";
    owner.trackInfoDescription = item.getDescription();
    owner.trackInfoScrollY = 0;
    owner.showingTrackInfo = true;
    owner.trackInfoTask = null;
    owner.showDialog(2);
  }

  final Radio84079 owner;
  final AudioItem item;
}
