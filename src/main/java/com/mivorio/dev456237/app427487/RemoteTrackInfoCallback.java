/*
 * Turns stream metadata for an item into Radio84079's track-info fields and opens dialog 2. Before
 * that it removes dialog 3 and clears the pending track; the task reference is cleared before the
 * dialog opens.
 */
package com.mivorio.dev456237.app427487;

final class RemoteTrackInfoCallback implements MetadataCallback {
  RemoteTrackInfoCallback(Radio84079 radio, AudioItem audioItem) {    
    owner = radio;    
    item = audioItem;
    }

  @Override
  public final void onMetadata(StreamInfo streaminfo)
  {
    owner.removeDialog(3);
    owner.pendingTrack = null;
    // Null, or the shared empty instance compared by identity, falls back to the item's title and
    // an empty stream summary.
    if ( streaminfo == null || streaminfo == StreamInfo.empty() ) 
    {
        owner.trackInfoTitle = item.getTitle();
        owner.trackInfoShoutcast = "";
    } 
    else 
    {
        String line = System.getProperty("line.separator");
        // With a song title, the title becomes the item title, two line separators, then the song
        // title; without one, it is the item title alone.
        if( streaminfo.getSongTitle().length() > 0 ) 
            owner.trackInfoTitle = new StringBuilder().append(item.getTitle()).append(line).append(line).append(streaminfo.getSongTitle()).toString();
        else 
            owner.trackInfoTitle = item.getTitle();
        String status;
        // Status 0 selects the offline string; any other value, including negatives, selects
        // online.
        if ( streaminfo.getStatus() == 0 )
            status = owner.getString(R.string.metadata_status_offline);
        else
            status = owner.getString(R.string.metadata_status_online);
        // The summary has five lines: status, current with unique listeners, peak, maximum and
        // bitrate, each from a formatted string resource.
        owner.trackInfoShoutcast = new StringBuilder().append(status).append(line)
            .append(owner.getString(R.string.metadata_current_listeners, streaminfo.getCurrentListeners(), streaminfo.getUniqueListeners()))
            .append(line).append(owner.getString(R.string.metadata_peak_listeners, streaminfo.getPeakListeners()))
            .append(line).append(owner.getString(R.string.metadata_max_listeners, streaminfo.getMaxListeners()))
            .append(line).append(owner.getString(R.string.metadata_bitrate, streaminfo.getBitrate())).toString();
    }
    // Artist, album and year are blanked on every path, and the saved scroll position resets to
    // the top before showing.
    owner.trackInfoArtist = "";
    owner.trackInfoAlbum = "";
    owner.trackInfoYear = "";
    owner.trackInfoDescription = item.getDescription();
    owner.trackInfoScrollY = 0;
    owner.showingTrackInfo = true;
    owner.trackInfoTask = null;
    owner.showDialog(2);
  }

  final Radio84079 owner;
  final AudioItem item;
}
