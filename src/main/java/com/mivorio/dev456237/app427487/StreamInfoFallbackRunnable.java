/*
 * Opens dialog 2 with only what the item itself provides. It closes dialog 3, clears the pending
 * item and task, sets title and description from the item, blanks artist, album, year and stream
 * stats, and resets the scroll.
 */
package com.mivorio.dev456237.app427487;

final class StreamInfoFallbackRunnable implements Runnable {
    StreamInfoFallbackRunnable(Radio84076 radio84076, AudioItem item) {
        this.radio = radio84076;
        this.item = item;
    }

    Radio84076 radio;
    AudioItem item;
    @Override
    public final void run() {
        this.radio.removeDialog(3);
        Radio84076.clearPendingTrackItem(this.radio);
        Radio84076.clearTrackInfoTask(this.radio);
        this.radio.trackInfoTitle = this.item.getTitle();
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        Radio84076.resetTrackInfoScroll(this.radio);
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
    }
}
