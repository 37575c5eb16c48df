/*
 * Reads the artist, album and year tags of an asset opened as an AssetFileDescriptor.
 * doInBackground points a MediaMetadataRetriever at the descriptor, FileTrackInfoTask.tags turns
 * it into a TrackInfo, and onPostExecute passes the result, or null, to the callback.
 */
package com.mivorio.dev456237.app427487;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

/** Reads an asset's artist, album and year; hands the TrackInfo, or null when they can't be read, to its callback. */
public class AssetDescriptorLoader extends TrackInfoTask<AssetFileDescriptor, TrackInfo> {
    private final TrackInfoCallback callback;

    public AssetDescriptorLoader(TrackInfoCallback callback) {
        this.callback = callback;
    }

    @Override
    protected TrackInfo doInBackground(AssetFileDescriptor... descriptors) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        // Only the first descriptor is read. Try-with-resources closes it whether reading succeeds
        // or fails, and an empty array also ends in the catch.
        try (AssetFileDescriptor descriptor = descriptors[0]) {
            // An asset can be one slice of a larger file, so the retriever is given its start
            // offset and length as well as the descriptor.
            retriever.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            return FileTrackInfoTask.tags(retriever);
        } catch (Exception e) {
            return null;
        } finally {
            FileTrackInfoTask.release(retriever);
        }
    }

    @Override
    protected void onPostExecute(TrackInfo info) {
        callback.onTrackInfo(info);
    }
}
