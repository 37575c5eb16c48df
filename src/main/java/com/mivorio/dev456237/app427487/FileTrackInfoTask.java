package com.mivorio.dev456237.app427487;

import android.media.MediaMetadataRetriever;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the artist, album and year of a file, a local path or a URL; hands the TrackInfo, or null
 * when they can't be read, to its callback.
 */
public class FileTrackInfoTask extends TrackInfoTask<String, TrackInfo> {
    private final TrackInfoCallback callback;

    public FileTrackInfoTask(TrackInfoCallback callback) {
        this.callback = callback;
    }

    @Override
    protected TrackInfo doInBackground(String... uris) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Only http and https URLs use the header-map overload, which reads over the network;
            // anything else is taken as a local path.
            if (uris[0].startsWith("http:") || uris[0].startsWith("https:")) {
                retriever.setDataSource(uris[0], new HashMap<String, String>());
            } else {
                retriever.setDataSource(uris[0]);
            }
            return tags(retriever);
        } catch (RuntimeException e) {
            return null;
        } finally {
            // Released on every path, failure included, so the retriever's resources are freed.
            release(retriever);
        }
    }

    @Override
    protected void onPostExecute(TrackInfo info) {
        callback.onTrackInfo(info);
    }

    static TrackInfo tags(MediaMetadataRetriever retriever) {
        // A tag the file lacks comes back null, so any TrackInfo field may be null.
        return new TrackInfo(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST),
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM),
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR));
    }

    static void release(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (IOException | RuntimeException e) {
            // Nothing more to free.
        }
    }
}
