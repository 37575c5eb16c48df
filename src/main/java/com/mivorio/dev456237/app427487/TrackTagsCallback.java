/*
 * Hands tag results to the radio screen. Dialog 3 is removed first. Every track-info field is then
 * overwritten, including the cleared item, task, Shoutcast text and scroll offset, so nothing from
 * an earlier track stays on screen. Only after that is dialog 2 shown.
 */
package com.mivorio.dev456237.app427487;

/** Fills Radio84073's track-info fields from an asset's or a file's tags, then opens dialog 2. */
final class TrackTagsCallback implements TrackInfoCallback {

    final Radio84073 radio;
    final AudioItem item;

    TrackTagsCallback(final Radio84073 radio, final AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo info) {
        radio.removeDialog(3);
        radio.trackInfoItem = null;
        radio.trackInfoTitle = item.getTitle();
        // A null info is accepted: artist, album and year then become empty strings, not null.
        radio.trackInfoArtist = info != null ? info.getArtist() : "";
        radio.trackInfoAlbum = info != null ? info.getAlbum() : "";
        radio.trackInfoYear = info != null ? info.getYear() : "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.trackInfoTask = null;
        radio.showDialog(2);
    }
}
