/*
 * Runs each track-info loader against a source that works or one that fails, and captures what its
 * callback delivers in a one-slot array. Stream info comes from the loopback station's status
 * line. Asset and file tags come from Robolectric's metadata retriever shadow, which answers only
 * for sources registered beforehand. finish() waits for the background work and then drains the
 * main looper, so the slot is filled before the assertions read it.
 */
package com.mivorio.dev456237.app427487;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import station.StationServer;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoTasksTest {
    private static final String LIVE = "http://127.0.0.1:18473/Radio84073/live";
    /**
     * A one-element array lets the callback lambdas store a value that the test method reads
     * afterwards; each test reuses it.
     */
    private final Object[] result = new Object[1];

    private void finish(TrackInfoTask<?, ?> task) throws Exception {
        // get() waits for the background result, and idling the main looper then runs whatever the
        // task posted there.
        task.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void streamInfoComesFromTheStationsStatusLine() throws Exception {
        StationServer station = StationServer.start(StationServer.PORT);
        // Opening and reading the stream first makes this client a listener, so the status line
        // counts one current listener.
        try (InputStream listening = new URL(LIVE).openStream()) {
            listening.read(new byte[100]);
            RemoteTrackInfoLoader loader = new RemoteTrackInfoLoader(info -> result[0] = info);
            loader.execute(LIVE);
            finish(loader);
        } finally {
            station.stop();
        }
        StreamInfo info = (StreamInfo) result[0];
        assertEquals(1, info.getStatus());
        assertEquals(1, info.getCurrentListeners());
        assertEquals(64, info.getBitrate());
        // The song depends on the time since the server started, ten seconds per song, so any of
        // the three is accepted.
        assertTrue(Arrays.asList("Morning Tide", "Harbour Lights", "Slow River").contains(info.getSongTitle()));
    }

    @Test
    public void streamInfoIsNullWhenTheStationIsDown() throws Exception {
        // Seeding a non-null value proves the callback ran and delivered null. No server is
        // running, so the request fails.
        result[0] = StreamInfo.empty();
        RemoteTrackInfoLoader loader = new RemoteTrackInfoLoader(info -> result[0] = info);
        loader.execute(LIVE);
        finish(loader);
        assertNull(result[0]);
    }

    @Test
    public void assetTagsAreRead() throws Exception {
        // Keys the asset's data source by its offset so the metadata below attaches to the
        // descriptor the loader is given.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        AssetFileDescriptor fd = RuntimeEnvironment.getApplication().getAssets().openFd("Radio84073/jingle.wav");
        DataSource source = DataSource.toDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Harbour Band");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "2024");
        AssetDescriptorLoader loader = new AssetDescriptorLoader(info -> result[0] = info);
        loader.execute(fd);
        finish(loader);
        TrackInfo info = (TrackInfo) result[0];
        assertEquals("Harbour Band", info.getArtist());
        // The album has nothing registered and must come back as an empty string, not null.
        assertEquals("", info.getAlbum());
        assertEquals("2024", info.getYear());
    }

    @Test
    public void fileTagsAreReadAndAMissingFileFails() throws Exception {
        // A plain path is registered by the path string itself.
        ShadowMediaMetadataRetriever.addMetadata("/music/song.wav", MediaMetadataRetriever.METADATA_KEY_ALBUM, "Tides");
        FileTrackInfoTask task = new FileTrackInfoTask(info -> result[0] = info);
        task.execute("/music/song.wav");
        finish(task);
        assertEquals("Tides", ((TrackInfo) result[0]).getAlbum());

        // The registered exception plays a file that can't be opened, and the task must then
        // overwrite the earlier TrackInfo with null.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource("/music/gone.wav"), new IllegalArgumentException("no file"));
        FileTrackInfoTask missing = new FileTrackInfoTask(info -> result[0] = info);
        missing.execute("/music/gone.wav");
        finish(missing);
        assertNull(result[0]);
    }
}
