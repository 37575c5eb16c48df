/*
 * Receives RemoteTrackInfoLoader's result for one stream item and turns it into the text
 * Radio84073 shows: a title, extended by the song, and a five-line server summary. Null, or the
 * shared empty StreamInfo, falls back to the item's title alone. In both cases the tag fields are
 * blanked, the pending task and item are cleared, and dialog 2 replaces the loading dialog 3.
 */
package com.mivorio.dev456237.app427487;

/** Fills Radio84073's track-info fields from a stream's status, then opens dialog 2. */
final class TrackInfoRequest implements MetadataCallback {

    final Radio84073 radio;
    final AudioItem item;

    TrackInfoRequest(final Radio84073 radio, final AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadata(final StreamInfo metadata) {
        radio.removeDialog(3);
        radio.trackInfoItem = null;
        // This is an identity check against the shared empty value, so a parsed StreamInfo with
        // all zeros still takes the first branch.
        if (metadata != null && metadata != StreamInfo.empty()) {
            final String nl = System.getProperty("line.separator");
            // Title "Radio One" with song "A - B" gives "Radio One", a blank line, then "A - B";
            // an empty song leaves the title alone.
            radio.trackInfoTitle = metadata.getSongTitle().length() > 0
                    ? item.getTitle() + nl + nl + metadata.getSongTitle() : item.getTitle();
            // Status 0 reads as offline and any other value as online.
            radio.trackInfoShoutcast = radio.getString(metadata.getStatus() != 0
                    ? R.string.metadata_status_online : R.string.metadata_status_offline) + nl
                    + radio.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(),
                            metadata.getUniqueListeners()) + nl
                    + radio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()) + nl
                    + radio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()) + nl
                    + radio.getString(R.string.metadata_bitrate, metadata.getBitrate());
        } else {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        // The description comes from the item in both branches.
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.trackInfoTask = null;
        radio.showDialog(2);
    }
}
