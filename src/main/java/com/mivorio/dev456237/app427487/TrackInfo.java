/*
 * Holds one immutable set of artist, album and year strings. Each null argument becomes "", so the
 * getters never return null.
 */
package com.mivorio.dev456237.app427487;

/** The tags of an asset or a file. */
public class TrackInfo {
    private final String artist;
    private final String album;
    private final String year;

    public TrackInfo(String artist, String album, String year) {
        this.artist = artist == null ? "" : artist;
        this.album = album == null ? "" : album;
        this.year = year == null ? "" : year;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getYear() {
        return year;
    }
}
