package com.mivorio.dev456237.app427487;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import station.StationServer;

@RunWith(RobolectricTestRunner.class)
public class PlaylistBuilderExpandTest {
    private static final String[] FILES = {"http://127.0.0.1:18473/Radio84073.pls", "jingle.wav"};
    private static final String[] TITLES = {"Streams", "Jingle"};
    private static final String[] DESCRIPTIONS = {"d1", "d2"};
    private static final String[] TYPES = {"PLAYLIST", "ASSET"};

    @Test
    public void expandsThePlaylistDocumentIntoItsStreams() throws Exception {
        StationServer station = StationServer.start(StationServer.PORT);
        try {
            Playlist playlist = new PlaylistBuilder("Radio84073/p", "p").addTracks(FILES, TITLES, DESCRIPTIONS, TYPES).build();
            // Two input entries give three items: the document's two streams, then the asset.
            assertEquals(3, playlist.size());
            assertEquals("http://127.0.0.1:18473/Radio84073/hi", playlist.getItem(0).getUri());
            assertEquals("Radio84073 Low", playlist.getItem(1).getTitle());
            assertEquals(TrackType.STREAM, playlist.getItem(1).getSource());
            assertEquals("jingle.wav", playlist.getItem(2).getUri());
        } finally {
            station.stop();
        }
    }

    @Test
    public void anUnreachableDocumentGivesNoPlaylist() {
        assertNull(new PlaylistBuilder("Radio84073/p", "p").addTracks(FILES, TITLES, DESCRIPTIONS, TYPES).build());
    }
}
