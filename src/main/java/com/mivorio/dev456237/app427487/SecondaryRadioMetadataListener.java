/*
 * Handles the stream metadata for one item. It closes dialog 3, fills the screen's trackInfo
 * fields and opens dialog 2 to show them. With metadata, the current song is added under the item
 * title after a blank line, and a five-line status block is built. Without metadata, only the item
 * title and description are used.
 */
package com.mivorio.dev456237.app427487;

final class SecondaryRadioMetadataListener implements MetadataCallback {

    final Radio84078 radio;
    final AudioItem item;

    SecondaryRadioMetadataListener(Radio84078 aRadio, AudioItem anItem){
        radio = aRadio;
        item = anItem;
    }

    @Override
    public final void onMetadata(StreamInfo info){
        radio.removeDialog(3);
        radio.clearTrackInfoItem();
        // The comparison with StreamInfo.empty() is by reference, so only that exact object counts
        // as no data.
        if (info != null && info != StreamInfo.empty()){
            String separator = System.getProperty("line.separator");
            if (info.getSongTitle().length() > 0){
                // Example: a title of "Jazz FM" and a song of "Blue" give "Jazz FM", an empty
                // line, then "Blue".
                radio.trackInfoTitle = item.getTitle() + separator + separator + info.getSongTitle();
            } else {
                radio.trackInfoTitle = item.getTitle();
            }
            // A status of 0 reads as offline and any other value as online; the following lines
            // come from string resources filled with the listener counts, peak, max and bitrate.
            radio.trackInfoShoutcast =
                    ((info.getStatus() != 0)
                        ? radio.getString(R.string.metadata_status_online)
                        : radio.getString(R.string.metadata_status_offline))
                        + separator + radio.getString(R.string.metadata_current_listeners, info.getCurrentListeners(),
                            info.getUniqueListeners()) + separator +
                        radio.getString(R.string.metadata_peak_listeners, info.getPeakListeners()) + separator +
                        radio.getString(R.string.metadata_max_listeners, info.getMaxListeners()) + separator +
                        radio.getString(R.string.metadata_bitrate, info.getBitrate());
        } else {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }
        // The tag fields are blanked so values left from an earlier lookup are not shown.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
        radio.resetTrackInfoScrollY();
        radio.showingTrackInfo = true;
        // With the task cleared through the screen, no later cancel finds a lookup still pending.
        radio.clearTrackInfoTask();
        radio.showDialog(2);
    }

}
