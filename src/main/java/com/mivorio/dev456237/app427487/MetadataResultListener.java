/*
 * Builds Radio84076's track-info text once a stream's metadata lookup returns. It closes dialog 3,
 * puts the station title plus any song title in the title field, writes the status and listener
 * stats, blanks the tag fields and opens dialog 2.
 */
package com.mivorio.dev456237.app427487;

final class MetadataResultListener implements MetadataCallback {
    MetadataResultListener(Radio84076 radio84076, AudioItem item) {
        this.radio = radio84076;
        this.item = item;
    }

    Radio84076 radio;
    AudioItem item;
    @Override
    public final void onMetadata(final StreamInfo info) {
        this.radio.removeDialog(3);
        Radio84076.clearPendingTrackItem(this.radio);
        // StreamInfo.empty() is compared by reference, so only that shared instance is treated
        // like null.
        if (info != null && info != StreamInfo.empty()) {
            String newLine = System.getProperty("line.separator");
            if (info.getSongTitle().length() > 0) {
                // With item title Radio and song Tune, the title reads Radio, a blank line, then
                // Tune.
                this.radio.trackInfoTitle = this.item.getTitle() + newLine + newLine + info.getSongTitle();
            } else {
                this.radio.trackInfoTitle = this.item.getTitle();
            }

            String shoutcast = "";
            // Any non-zero status counts as online.
            if (info.getStatus() != 0) {
                shoutcast = shoutcast + this.radio.getString(R.string.metadata_status_online) + newLine;
            } else {
                shoutcast = shoutcast + this.radio.getString(R.string.metadata_status_offline) + newLine;
            }

            // Each stat line fills a formatted string resource; the current-listeners line takes
            // two values, current and unique.
            shoutcast = shoutcast + this.radio.getString(R.string.metadata_current_listeners, info.getCurrentListeners(), info.getUniqueListeners()) + newLine;
            shoutcast = shoutcast + this.radio.getString(R.string.metadata_peak_listeners, info.getPeakListeners()) + newLine;
            shoutcast = shoutcast + this.radio.getString(R.string.metadata_max_listeners, info.getMaxListeners()) + newLine;
            shoutcast = shoutcast + this.radio.getString(R.string.metadata_bitrate, info.getBitrate());
            this.radio.trackInfoShoutcast = shoutcast;
        } else {
            this.radio.trackInfoTitle = this.item.getTitle();
            this.radio.trackInfoShoutcast = "";
        }

        // Tag fields are blanked so values from an earlier file lookup don't remain.
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        Radio84076.resetTrackInfoScroll(this.radio);
        this.radio.showingTrackInfo = true;
        Radio84076.clearTrackInfoTask(this.radio);
        this.radio.showDialog(2);
    }
}
