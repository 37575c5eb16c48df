/*
 * Receives the finished track-info lookup for a file item, closes dialog 3 and fills Radio84076's
 * track-info fields before opening dialog 2. The title comes from the item and the tag fields come
 * from the result.
 */
package com.mivorio.dev456237.app427487;

final class FileResultListener implements TrackInfoCallback {
    FileResultListener(Radio84076 radio84076, AudioItem item) {
        this.radio = radio84076;
        this.item = item;
    }

    Radio84076 radio;
    AudioItem item;
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.radio.removeDialog(3);
        Radio84076.clearPendingTrackItem(this.radio);
        this.radio.trackInfoTitle = this.item.getTitle();
        if (trackInfo != null) {
            this.radio.trackInfoArtist = trackInfo.getArtist();
            this.radio.trackInfoAlbum = trackInfo.getAlbum();
            this.radio.trackInfoYear = trackInfo.getYear();
        } else {
            this.radio.trackInfoArtist = "";
            this.radio.trackInfoAlbum = "";
            this.radio.trackInfoYear = "";
        }

        // Cleared so stream stats from an earlier lookup don't show.
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        Radio84076.resetTrackInfoScroll(this.radio);
        this.radio.showingTrackInfo = true;
        Radio84076.clearTrackInfoTask(this.radio);
        this.radio.showDialog(2);
    }
}
