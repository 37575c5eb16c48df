/*
 * Takes a track-info lookup result for Radio84075. It closes dialog 3, clears the pending item,
 * copies artist, album and year from the result and uses the item for title and description. It
 * then marks the info shown, clears the task and opens dialog 2.
 */
package com.mivorio.dev456237.app427487;

final class TrackInfoListener implements TrackInfoCallback {
    TrackInfoListener(Radio84075 radio84075, AudioItem item) {
        this.radio = radio84075;
        this.item = item;
    }

    Radio84075 radio;
    AudioItem item;
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.radio.removeDialog(3);
        Radio84075.clearTrackInfoItem(this.radio);
        this.radio.trackInfoTitle = this.item.getTitle();
        // A null result still opens the dialog, with the three tag fields empty.
        if (trackInfo != null) {
            this.radio.trackInfoArtist = trackInfo.getArtist();
            this.radio.trackInfoAlbum = trackInfo.getAlbum();
            this.radio.trackInfoYear = trackInfo.getYear();
        } else {
            this.radio.trackInfoArtist = "";
            this.radio.trackInfoAlbum = "";
            this.radio.trackInfoYear = "";
        }
        // Emptied so stream stats from an earlier lookup don't carry over.
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        Radio84075.resetTrackInfoScrollY(this.radio);
        this.radio.showingTrackInfo = true;
        Radio84075.clearTrackInfoTask(this.radio);
        this.radio.showDialog(2);
    }
}
