/*
 * Shows dialog 2 with only the item's title and description, after clearing the pending lookup
 * state and blanking every tag and stream field.
 */
package com.mivorio.dev456237.app427487;

final class PrimaryTrackInfoRunnable implements Runnable {

    final Radio84077 radio;
    final AudioItem item;

    PrimaryTrackInfoRunnable(Radio84077 aRadio, AudioItem anItem){
        radio = aRadio;
        item = anItem;
    }

    @Override public final void run() {
        radio.removeDialog(3);
        radio.trackInfoItem = null;
        radio.trackInfoTask = null;
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        // This flag is set before showDialog, and the dialog's click and cancel listeners clear it
        // again.
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }

}
