/*
 * Shows dialog 2 on Radio84075 using only the item's own title and description. It removes dialog
 * 3, clears the pending item and task, blanks artist, album, year and stream stats so no earlier
 * values remain, and resets the saved scroll.
 */
package com.mivorio.dev456237.app427487;

final class TrackInfoFallbackRunnable implements Runnable {
    TrackInfoFallbackRunnable(Radio84075 radio84075, AudioItem item) {
        this.radio = radio84075;
        this.item = item;
    }

    Radio84075 radio;
    AudioItem item;
    @Override
    public final void run() {
        this.radio.removeDialog(3);
        Radio84075.clearTrackInfoItem(this.radio);
        Radio84075.clearTrackInfoTask(this.radio);
        this.radio.trackInfoTitle = this.item.getTitle();
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        Radio84075.resetTrackInfoScrollY(this.radio);
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
    }
}
