/*
 * Handles a tag-lookup result for one Radio84082 item. It removes dialog 3 and clears pendingItem,
 * fills the radio's track-info fields from the item's title and description and any tags, and then
 * shows dialog 2.
 */
package com.mivorio.dev456237.app427487;

/** Shows Radio84082's track-info dialog from tag data; a null result leaves artist, album and year blank. */
final class ItemLoadCallback implements TrackInfoCallback {
  ItemLoadCallback(Radio84082 radio, AudioItem audioItem) {
    owner = radio;
    item = audioItem;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackinfo)
  {
    // The wait dialog is removed before dialog 2 is shown, so the two never show together.
    owner.removeDialog(3);
    owner.pendingItem = null;
    owner.trackInfoTitle = item.getTitle();
    owner.trackInfoArtist = trackinfo != null ? trackinfo.getArtist() : "";
    owner.trackInfoAlbum = trackinfo != null ? trackinfo.getAlbum() : "";
    owner.trackInfoYear = trackinfo != null ? trackinfo.getYear() : "";
    // File tags give no stream statistics, so the status text stays empty.
    owner.trackInfoShoutcast = "";
    owner.trackInfoDescription = item.getDescription();
    owner.trackInfoScrollY = 0;
    owner.showingTrackInfo = true;
    owner.trackInfoTask = null;
    owner.showDialog(2);
  }

  final Radio84082 owner;
  final AudioItem item;
}
