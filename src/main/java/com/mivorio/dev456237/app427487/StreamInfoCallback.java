/*
 * Builds Radio84080's track-info fields from stream metadata for an item, then shows dialog 2.
 * Dialog 3 is removed and pendingTrackInfoItem cleared first.
 */
package com.mivorio.dev456237.app427487;

final class StreamInfoCallback implements MetadataCallback {
  StreamInfoCallback(Radio84080 radio, AudioItem audioItem) {    
    owner = radio;    
    item = audioItem;
    }

  @Override
  public final void onMetadata(StreamInfo streaminfo)
  {
    owner.removeDialog(3);
    owner.pendingTrackInfoItem = null;
    // Null or the identical empty instance leaves only the item title and an empty stream summary.
    if(streaminfo == null || streaminfo == StreamInfo.empty())
    {
      owner.trackInfoTitle = item.getTitle();
      owner.trackInfoShoutcast = "";
    } else
    {
      String line = System.getProperty("line.separator");
      // A non-empty song title is appended after two line separators, e.g. item title, blank line,
      // then song title.
      if(streaminfo.getSongTitle().length() > 0)
        owner.trackInfoTitle = new StringBuilder().append(item.getTitle()).append(line).append(line).append(streaminfo.getSongTitle()).toString();
      else
        owner.trackInfoTitle = item.getTitle();
      String status;
      // Only status 0 counts as offline; every other value reads as online.
      if(streaminfo.getStatus() == 0)
        status = owner.getString(R.string.metadata_status_offline);
      else
        status = owner.getString(R.string.metadata_status_online);
      // Five lines are produced: status, current and unique listeners, peak listeners, maximum
      // listeners, then bitrate, each formatted through a string resource.
      owner.trackInfoShoutcast = new StringBuilder().append(status).append(line)
          .append(owner.getString(R.string.metadata_current_listeners, streaminfo.getCurrentListeners(), streaminfo.getUniqueListeners()))
          .append(line).append(owner.getString(R.string.metadata_peak_listeners, streaminfo.getPeakListeners()))
          .append(line).append(owner.getString(R.string.metadata_max_listeners, streaminfo.getMaxListeners()))
          .append(line).append(owner.getString(R.string.metadata_bitrate, streaminfo.getBitrate())).toString();
    }
    // Metadata gives no artist, album or year, so they are always empty. savedScrollY is reset so
    // the dialog opens at the top.
    owner.trackInfoArtist = "";
    owner.trackInfoAlbum = "";
    owner.trackInfoYear = "";
    owner.trackInfoDescription = item.getDescription();
    owner.savedScrollY = 0;
    owner.showingTrackInfo = true;
    owner.trackInfoTask = null;
    owner.showDialog(2);
  }

  final Radio84080 owner;
  final AudioItem item;
}
