/*
 * Builds Radio84082's track-info text from a stream's StreamInfo. With metadata, the current song
 * goes under the item title and a five-line status block is built. Otherwise only the item title
 * shows. The tag fields are always blanked.
 */
package com.mivorio.dev456237.app427487;

/** Fills Radio84082's track-info fields from a stream's status, then opens dialog 2. */
final class ItemUrlCallback implements MetadataCallback {
  ItemUrlCallback(Radio84082 radio, AudioItem audioItem) {
    owner = radio;
    item = audioItem;
  }

  @Override
  public final void onMetadata(StreamInfo info)
  {
    owner.removeDialog(3);
    owner.pendingItem = null;
    // Both null and the shared empty StreamInfo mean there is no metadata, so only the title shows.
    if(info != null && info != StreamInfo.empty()) {
      // The platform line separator is used so the dialog text breaks lines as the system expects.
      String nl = System.getProperty("line.separator");
      // For example, item "Jazz FM" with song "Blue" gives "Jazz FM", a blank line, then "Blue";
      // an empty song title leaves just "Jazz FM".
      owner.trackInfoTitle = info.getSongTitle().length() > 0 ? item.getTitle() + nl + nl + info.getSongTitle() : item.getTitle();
      // Any nonzero status counts as online. The lines that follow give current and unique
      // listeners, peak listeners, maximum listeners and bitrate.
      owner.trackInfoShoutcast = owner.getString(info.getStatus() != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + nl
          + owner.getString(R.string.metadata_current_listeners, info.getCurrentListeners(), info.getUniqueListeners()) + nl
          + owner.getString(R.string.metadata_peak_listeners, info.getPeakListeners()) + nl
          + owner.getString(R.string.metadata_max_listeners, info.getMaxListeners()) + nl
          + owner.getString(R.string.metadata_bitrate, info.getBitrate());
    } else {
      owner.trackInfoTitle = item.getTitle();
      owner.trackInfoShoutcast = "";
    }
    // A stream has no file tags, so artist, album and year are cleared in both branches.
    owner.trackInfoArtist = "";
    owner.trackInfoAlbum = "";
    owner.trackInfoYear = "";
    owner.trackInfoDescription = item.getDescription();
    owner.trackInfoScrollY = 0;
    owner.showingTrackInfo = true;
    owner.trackInfoTask = null;
    owner.showDialog(2);
  }

  final Radio84082 owner;
  final AudioItem item;
}
