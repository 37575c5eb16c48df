package com.mivorio.dev456237.app427487;

/**
 * Fills the track-info fields from stream metadata, then opens dialog 2.
 */
final class MetadataDialogListener implements MetadataCallback {

    final Radio84074 radio;
    final AudioItem item;

    MetadataDialogListener(final Radio84074 radio,
            final AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadata(final StreamInfo metadata) {
        // Closes the loading dialog 3 first, so the two dialogs never show together.
        radio.removeDialog(3);
        radio.clearTrackInfoItem();
        // StreamInfo.empty() counts as no metadata and gets the same plain title as null.
        if (metadata != null && metadata != StreamInfo.empty()) {
            final String nl = System.getProperty("line.separator");

            final StringBuilder sb = new StringBuilder();

            if (metadata.getSongTitle().length() > 0) {
                // When a song title is known, it goes two lines below the item title.
                radio.trackInfoTitle = item.getTitle() + nl + nl + metadata.getSongTitle();
            } else {
                radio.trackInfoTitle = item.getTitle();
            }
            // Any nonzero status counts as online.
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
        // Stream metadata has no tag fields, so artist, album and year are blanked to clear the
        // last track.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
        radio.resetTrackInfoScrollY();
        radio.showingTrackInfo = true;
        radio.clearTrackInfoTask();
        radio.showDialog(2);
    }

}
