/*
 * Replaces Radio84073's loading dialog 3 with track-info dialog 2 after setting its track-info
 * fields to the item's title and description, with every tag and status field blank.
 */
package com.mivorio.dev456237.app427487;

/** Opens Radio84073's dialog 2 with only the title and description, when an asset can't be opened. */
final class ShowTrackInfoErrorRunnable implements Runnable {

    final Radio84073 radio;
    final AudioItem item;

    ShowTrackInfoErrorRunnable(final Radio84073 radio, final AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        // Clearing the item and the task marks the lookup as over before the dialog opens.
        radio.trackInfoItem = null;
        radio.trackInfoTask = null;
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        // The dialog opens scrolled to the top, and the shown flag is set before showDialog.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
