package com.mivorio.dev456237.app427487;

/**
 * Opens dialog 2 with only title and image, when no extra info is fetched.
 */
final class ShowTrackInfoRunnable implements Runnable {

    final Radio84074 radio;
    final AudioItem item;

    ShowTrackInfoRunnable(
            final Radio84074 radio, final AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        // Closes loading dialog 3 and clears selection before the info dialog opens.
        radio.removeDialog(3);
        radio.clearTrackInfoItem();
        radio.clearTrackInfoTask();
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.resetTrackInfoScrollY();
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }

}
