/*
 * Handles a file tag lookup for one item. It closes dialog 3, takes the title from the item and
 * the artist, album and year from the TrackInfo, blanks the stream status and opens dialog 2.
 */
package com.mivorio.dev456237.app427487;

final class SecondaryTrackInfoListener implements TrackInfoCallback {

    final Radio84078 radio;
    final AudioItem item;

    SecondaryTrackInfoListener(Radio84078 aRadio, AudioItem anItem){
        radio = aRadio;
        item = anItem;
    }

    @Override public final void onTrackInfo(TrackInfo info) {
        radio.removeDialog(3);
        radio.clearTrackInfoItem();
        radio.trackInfoTitle = item.getTitle();
        // A null result blanks the three tag fields instead of keeping the values from an earlier
        // item.
        if (info != null){
            radio.trackInfoArtist = info.getArtist();
            radio.trackInfoAlbum = info.getAlbum();
            radio.trackInfoYear = info.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        // The scroll position is reset so the new text opens at the top.
        radio.resetTrackInfoScrollY();
        radio.showingTrackInfo = true;
        radio.clearTrackInfoTask();
        radio.showDialog(2);
    }

}
