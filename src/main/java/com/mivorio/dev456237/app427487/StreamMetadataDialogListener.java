package com.mivorio.dev456237.app427487;

/**
 * Fills track info for Radio84075 from stream metadata, then shows dialog 2.
 */
final class StreamMetadataDialogListener implements MetadataCallback {

    final Radio84075 radio;
    final AudioItem item;

    StreamMetadataDialogListener(final Radio84075 radio,
            final AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadata(final StreamInfo metadata) {
        // The loading dialog is removed first.
        radio.removeDialog(3);
        Radio84075.clearTrackInfoItem(radio);
        // empty() metadata is treated like null.
        if (metadata != null && metadata != StreamInfo.empty()) {
            final String nl = System.getProperty("line.separator");

            final StringBuilder sb = new StringBuilder();

            if (metadata.getSongTitle().length() > 0) {
                // A known song title is put two lines below the station title.
                radio.trackInfoTitle = item.getTitle() + nl + nl + metadata.getSongTitle();
            } else {
                radio.trackInfoTitle = item.getTitle();
            }
            // Nonzero status shows online.
            if (metadata.getStatus() != 0) {
                sb.append(radio.getString(R.string.metadata_status_online)).append(nl);
            } else {
                sb.append(radio.getString(R.string.metadata_status_offline)).append(nl);
            }
            sb.append(radio.getString(
                    R.string.metadata_current_listeners,
                    metadata.getCurrentListeners(),
                    metadata.getUniqueListeners())).append(nl);
            sb.append(radio.getString(
                    R.string.metadata_peak_listeners,
                    metadata.getPeakListeners())).append(nl);
            sb.append(radio.getString(
                    R.string.metadata_max_listeners,
                    metadata.getMaxListeners())).append(nl);
            sb.append(radio.getString(
                    R.string.metadata_bitrate,
                    metadata.getBitrate()));
            radio.trackInfoShoutcast = sb.toString();
        } else {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }
        // Tag fields are blanked so stale values from the last track don't show.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
        Radio84075.resetTrackInfoScrollY(radio);
        radio.showingTrackInfo = true;
        Radio84075.clearTrackInfoTask(radio);
        radio.showDialog(2);
    }

}
