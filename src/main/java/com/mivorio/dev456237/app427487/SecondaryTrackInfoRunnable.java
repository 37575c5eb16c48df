/*
 * Shows dialog 2 with only the item's title and description, after clearing the pending item and
 * task through the screen and blanking every tag and stream field.
 */
package com.mivorio.dev456237.app427487;

final class SecondaryTrackInfoRunnable implements Runnable {

    final Radio84078 radio;
    final AudioItem item;

    SecondaryTrackInfoRunnable(Radio84078 aRadio, AudioItem anItem){
        radio = aRadio;
        item = anItem;
    }

    @Override public final void run() {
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
        // This flag is set before showDialog, so the screen treats the track info as shown once
        // the dialog opens.
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }

}
