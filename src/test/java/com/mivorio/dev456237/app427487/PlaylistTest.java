/*
 * Covers Playlist's own rules without any services: moving forward and back under each repeat and
 * playlist mode, out-of-range indexes, which radios count as expandable, building from resource
 * arrays, AudioItem parcelling and identity, and the adapter's rows. The threeTracks helper makes
 * a stream, an asset and a file, with the current index on the last one, index 2. Every movement
 * case starts from there unless the test sets the index again.
 */
package com.mivorio.dev456237.app427487;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Parcel;
import android.widget.FrameLayout;
import android.widget.TextView;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private Playlist threeTracks(PlaylistMode mode, RepeatMode repeat) {
        Playlist playlist = new PlaylistBuilder("Radio84074/list", "list")
                .addTracks(new String[] {"a", "b", "c"}, new String[] {"A", "B", "C"}, new String[] {"", "", ""},
                        new String[] {"STREAM", "ASSET", "FILE"})
                .withPlaylistMode(mode).setRepeatMode(repeat).build();
        playlist.setCurrentIndex(2);
        return playlist;
    }

    @Test
    public void advanceAndPreviousFollowTheRepeatMode() {
        Playlist off = threeTracks(PlaylistMode.SEQUENTIAL, RepeatMode.OFF);
        // With repeat OFF, a MANUAL advance from the last track stays at 2, and a COMPLETED one
        // drops to -1. Previous from 0 stays at 0.
        off.advance(AdvanceReason.MANUAL);
        assertEquals(2, off.getCurrentIndex());
        off.advance(AdvanceReason.COMPLETED);
        assertEquals(-1, off.getCurrentIndex());
        off.setCurrentIndex(0);
        off.previous();
        assertEquals(0, off.getCurrentIndex());

        Playlist all = threeTracks(PlaylistMode.SEQUENTIAL, RepeatMode.ALL_TRACKS);
        // ALL_TRACKS wraps both ways: 2 forward gives 0, and 0 back gives 2.
        all.advance(AdvanceReason.COMPLETED);
        assertEquals(0, all.getCurrentIndex());
        all.previous();
        assertEquals(2, all.getCurrentIndex());

        Playlist one = threeTracks(PlaylistMode.SEQUENTIAL, RepeatMode.ONE_TRACK);
        // ONE_TRACK holds the index only for COMPLETED. A MANUAL advance from 0 still moves to 1.
        one.advance(AdvanceReason.COMPLETED);
        assertEquals(2, one.getCurrentIndex());
        one.setCurrentIndex(0);
        one.advance(AdvanceReason.MANUAL);
        assertEquals(1, one.getCurrentIndex());
    }

    @Test
    public void shuffleAlwaysPicksAnotherTrack() {
        Playlist shuffled = threeTracks(PlaylistMode.SHUFFLE, RepeatMode.OFF);
        // Fifty shuffled advances each have to land on a valid index different from the one
        // before.
        for (int i = 0; i < 50; i++) {
            int before = shuffled.getCurrentIndex();
            shuffled.advance(AdvanceReason.COMPLETED);
            assertTrue(shuffled.isValidIndex(shuffled.getCurrentIndex()));
            assertNotEquals(before, shuffled.getCurrentIndex());
        }
    }

    @Test
    public void outOfRangeIndexesGiveNothing() {
        Playlist playlist = threeTracks(PlaylistMode.SEQUENTIAL, RepeatMode.OFF);
        assertNull(playlist.getItem(3));
        assertNull(playlist.getItem(-1));
        assertNull(playlist.getUri(7));
        // An index out of range is ignored, so the current index stays at 2.
        playlist.setCurrentIndex(9);
        assertEquals(2, playlist.getCurrentIndex());
        assertEquals(-1, playlist.indexOfUri("z"));
        assertEquals(PlayerState.Stopped, playlist.getPlayerState());
    }

    @Test
    public void onlyRadiosWithAPlaylistDocumentAreExpandable() {
        assertTrue(Playlist.isExpandable(context, R.array.Radio84073_track_types, R.array.Radio84073_track_files));
        assertFalse(Playlist.isExpandable(context, R.array.Radio84074_track_types, R.array.Radio84074_track_files));
        // Resource id 0 is accepted and simply gives false.
        assertFalse(Playlist.isExpandable(context, 0, 0));
    }

    @Test
    public void builderMakesOneItemPerArrayIndex() {
        Playlist playlist = new PlaylistBuilder(context).setPath("Radio84074/radio_playlist")
                .withResources(context, R.array.Radio84074_track_files, R.array.Radio84074_track_titles,
                        R.array.Radio84074_track_descriptions, R.array.Radio84074_track_types)
                .build();
        // The folder is the path's first segment, and each array index gives one item, two here.
        assertEquals("Radio84074", playlist.getFolder());
        assertEquals(2, playlist.size());
        assertTrue(playlist.getItem(0).getSource().isLive());
        assertTrue(playlist.getItem(1).isAsset());
        assertEquals("jingle.wav", playlist.getItem(1).getUri());
        // matches and sameAs differ: a bare playlist on the same path matches, but it is not the
        // same.
        assertTrue(playlist.matches(new PlaylistBuilder("Radio84074/radio_playlist", "x").build()));
        assertFalse(playlist.sameAs(new PlaylistBuilder("Radio84074/radio_playlist", "x").build()));
    }

    @Test
    public void audioItemSurvivesAParcel() {
        AudioItem item = new AudioItem("http://x/y", "T", "D", TrackType.FILE, "Art", "Alb", "1999");
        Parcel parcel = Parcel.obtain();
        item.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        AudioItem back = AudioItem.CREATOR.createFromParcel(parcel);
        assertTrue(AudioItem.isSameItem(item, back));
        assertEquals("Alb", back.getAlbum());
        assertTrue(back.isDownloadable());
        assertFalse(AudioItem.isSameItem(item, null));
        // Two empty items never count as the same item.
        assertFalse(AudioItem.isSameItem(AudioItem.empty(), AudioItem.empty()));
    }

    @Test
    public void adapterRowsShowTitlesAndMarkTheCurrentTrack() {
        Playlist playlist = threeTracks(PlaylistMode.SEQUENTIAL, RepeatMode.OFF);
        PlaylistAdapter adapter = new PlaylistAdapter(context, playlist, R.layout.audio_list_row_radio84073);
        FrameLayout parent = new FrameLayout(context);
        TextView current = adapter.getView(2, null, parent).findViewById(android.R.id.text1);
        TextView other = adapter.getView(0, null, parent).findViewById(android.R.id.text1);
        assertEquals("C", current.getText().toString());
        // Only the row for the current index is drawn in bold.
        assertTrue(current.getTypeface().getStyle() == android.graphics.Typeface.BOLD);
        assertFalse(other.getTypeface() != null && other.getTypeface().isBold());
        adapter.setPlaylist(null);
        assertEquals(0, adapter.getCount());
    }
}
