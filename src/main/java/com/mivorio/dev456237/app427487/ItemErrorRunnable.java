package com.mivorio.dev456237.app427487;

/** Shows Radio84082's track-info dialog with only the title and description, when an asset can't be opened. */
final class ItemErrorRunnable implements Runnable {
  ItemErrorRunnable(Radio84082 radio, AudioItem audioItem) {
    owner = radio;
    item = audioItem;
  }

  @Override
  public final void run()
  {
    // No tags can be read here, so artist, album and year stay blank. Dialog 3 is removed before
    // dialog 2 opens.
    owner.removeDialog(3);
    owner.pendingItem = null;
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

  final Radio84082 owner;
  final AudioItem item;
}
