/*
 * Holds one immutable snapshot of the seven status-line fields that RemoteTrackInfoLoader parses,
 * each read back by its getter. A null title is stored as "", so getSongTitle never returns null.
 * One shared empty instance marks the case where there is no data.
 */
package com.mivorio.dev456237.app427487;

/** A SHOUTcast server's status line: listeners, status, bitrate and the song playing. */
public class StreamInfo {
    /**
     * All zeros and an empty title. Callers tell it apart only by identity, so a parsed all-zero
     * line is a different object and does not count as empty.
     */
    private static final StreamInfo EMPTY = new StreamInfo(0, 0, 0, 0, 0, 0, "");

    private final int currentListeners;
    private final int status;
    private final int peakListeners;
    private final int maxListeners;
    private final int uniqueListeners;
    private final int bitrate;
    private final String songTitle;

    public StreamInfo(int currentListeners, int status, int peakListeners, int maxListeners, int uniqueListeners,
            int bitrate, String songTitle) {
        this.currentListeners = currentListeners;
        this.status = status;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.uniqueListeners = uniqueListeners;
        this.bitrate = bitrate;
        // This null check is the only normalisation; the numbers are kept as parsed, negatives
        // included.
        this.songTitle = songTitle == null ? "" : songTitle;
    }

    /** The shared "no data" value, compared by identity. */
    static StreamInfo empty() {
        return EMPTY;
    }

    public int getCurrentListeners() {
        return currentListeners;
    }

    /** 0 when the stream is offline. */
    public int getStatus() {
        return status;
    }

    public int getPeakListeners() {
        return peakListeners;
    }

    public int getMaxListeners() {
        return maxListeners;
    }

    public int getUniqueListeners() {
        return uniqueListeners;
    }

    public int getBitrate() {
        return bitrate;
    }

    public String getSongTitle() {
        return songTitle;
    }
}
