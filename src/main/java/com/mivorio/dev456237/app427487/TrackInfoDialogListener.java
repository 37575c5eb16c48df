package com.mivorio.dev456237.app427487;

/**
 * Fills track-info fields from tag info and opens dialog 2.
 */
final class TrackInfoDialogListener implements TrackInfoCallback {

    final Radio84074 radio;
    final AudioItem item;

    TrackInfoDialogListener(final Radio84074 radio, final AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo info) {
        radio.removeDialog(3);
        radio.clearTrackInfoItem();
        radio.trackInfoTitle = item.getTitle();
        // With null info, tag fields are blanked so the previous track's values are not shown.
        if (info != null) {
            radio.trackInfoArtist = info.getArtist();
            radio.trackInfoAlbum = info.getAlbum();
            radio.trackInfoYear = info.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        // Tag info has no stream stats, so the stream text is cleared.
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.resetTrackInfoScrollY();
        radio.showingTrackInfo = true;
        radio.clearTrackInfoTask();
        radio.showDialog(2);
    }

}
