/*
 * Shared Robolectric suite that every radio screen's test inherits. Each test starts the loopback
 * station server, a fresh Device and the screen, then drives the screen through clicks and menu
 * items and reads back both its views and the audio service. Every action helper calls
 * device.settle() afterwards, so work the action queued is done before the assertions run. The
 * constructor arguments choose the branch listsItsStations takes and the context-menu group ids
 * that mean track info and sharing. The server is stopped after each test because the next test
 * binds the same fixed port.
 */
package com.mivorio.dev456237.app427487;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import station.StationServer;

/**
 * The jobs every radio screen does, run through the screen as Android runs it, on the device
 * harness and the station stand-in. Each screen's test names the screen and its context-menu groups.
 */
abstract class ScreenTest<A extends Activity> {
    private final Class<A> screenClass;
    /**
     * The screen's title and the prefix of its own row titles; rows are named station plus a
     * suffix such as " live".
     */
    private final String station;
    /**
     * True when the list begins with the two streams from the station's PLS, making four rows;
     * false leaves only the live and jingle rows.
     */
    private final boolean expandable;
    /**
     * Group ids that contextItem stamps on the menu item; the row position goes in separately as
     * the item's id.
     */
    private final int trackInfoGroup;
    private final int shareGroup;
    StationServer stationServer;
    Device device;
    /**
     * Kept so a test can step the screen through its lifecycle again, as Radio84079Test does.
     */
    ActivityController<A> controller;
    A screen;

    ScreenTest(Class<A> screenClass, String station, boolean expandable, int trackInfoGroup, int shareGroup) {
        this.screenClass = screenClass;
        this.station = station;
        this.expandable = expandable;
        this.trackInfoGroup = trackInfoGroup;
        this.shareGroup = shareGroup;
    }

    @Before
    public void open() throws Exception {
        // The station must be listening before setup() runs the screen's create, start and resume.
        // settle() then finishes the work those callbacks queued before any test body runs.
        stationServer = StationServer.start(StationServer.PORT);
        device = new Device();
        controller = Robolectric.buildActivity(screenClass).setup();
        screen = controller.get();
        device.settle();
    }

    @After
    public void close() {
        // Frees the fixed port so the next test's open() can bind it again.
        stationServer.stop();
    }

    /** The list's rows; an expandable list holds the two streams of the station's playlist first. */
    List<String> rows() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list().getCount(); i++) {
            // Reads titles from the adapter's AudioItems, so rows scrolled off screen count too.
            titles.add(((AudioItem) list().getItemAtPosition(i)).getTitle());
        }
        return titles;
    }

    ListView list() {
        return (ListView) screen.findViewById(android.R.id.list);
    }

    int row(String suffix) {
        // Gives -1 when no row has that title, and callers pass that on unchanged.
        return rows().indexOf(station + suffix);
    }

    void tap(int id) {
        // Settles after the click so the service and the views have caught up before anything is
        // asserted.
        screen.findViewById(id).performClick();
        device.settle();
    }

    boolean shown(int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    void contextItem(int group, int position) {
        // Calls onContextItemSelected directly, with no long press or menu inflation; the
        // RoboMenuItem's id is the row position.
        RoboMenuItem item = new RoboMenuItem(position);
        item.setGroupId(group);
        screen.onContextItemSelected(item);
        device.settle();
    }

    void optionsItem(int id) {
        // Clicks through the activity shadow, which routes the item into the screen's options-menu
        // handling.
        shadowOf(screen).clickMenuItem(id);
        device.settle();
    }

    /** The track-info dialog once the lookup has come back. */
    View trackInfo() throws Exception {
        // Settles up to 100 times until the newest alert dialog is showing and has its title view,
        // the sign that the lookup result is in. After 100 rounds it moves on regardless.
        for (int i = 0; i < 100 && !(ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.title_text) != null); i++) {
            device.settle();
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns the dialog's scroll view; callers look up the individual info text views beneath
        // it.
        return dialog.findViewById(R.id.scrollview);
    }

    /** Refresh on an expandable list expands it from the station again and saves it. */
    void refreshExpandsTheListAgain() {
        String file = screenClass.getSimpleName() + "_playlist.json";
        // Deleting the saved playlist first means the file existing afterwards shows that refresh
        // wrote it again.
        screen.deleteFile(file);
        optionsItem(R.id.refresh);
        assertTrue(screen.getFileStreamPath(file).exists());
        // Four rows: the two PLS streams plus live and jingle.
        assertEquals(4, list().getCount());
    }

    @Test
    public void listsItsStations() {
        if (expandable) {
            // The first two rows carry the PLS titles, the screen class's simple name plus High
            // and Low; the screen's own live and jingle items follow.
            assertEquals(List.of(screenClass.getSimpleName() + " High", screenClass.getSimpleName() + " Low",
                    station + " live", station + " jingle"), rows());
            // A second screen of the same class must also come up with all four rows.
            A again = Robolectric.buildActivity(screenClass).setup().get();
            device.settle();
            assertEquals(4, ((ListView) again.findViewById(android.R.id.list)).getCount());
        } else {
            assertEquals(List.of(station + " live", station + " jingle"), rows());
        }
        assertEquals(station, screen.getTitle().toString());
    }

    @Test
    public void tappingAStationPlaysItAndTheControlsFollowTheService() {
        int live = row(" live");
        // Uses the live row's index as both position and id.
        list().performItemClick(list().getChildAt(live), live, live);
        device.settle();
        assertEquals(PlayerState.Playing, device.audioService.getState());
        assertEquals(station + " live", text(R.id.track_title));
        // A freshly started stream shows 0:00 elapsed, and the pause button replaces play.
        assertEquals("0:00", text(R.id.time_current));
        assertTrue(shown(R.id.pause) && !shown(R.id.play));

        tap(R.id.pause);
        assertEquals(PlayerState.Paused, device.audioService.getState());
        assertTrue(shown(R.id.play) && !shown(R.id.pause));
        tap(R.id.play);
        assertEquals(PlayerState.Playing, device.audioService.getState());
        // next moves from live to jingle and prev moves back, following list order.
        tap(R.id.next);
        assertEquals(station + " jingle", device.audioService.getCurrentItem().getTitle());
        assertEquals(station + " jingle", text(R.id.track_title));
        tap(R.id.prev);
        assertEquals(station + " live", device.audioService.getCurrentItem().getTitle());
        tap(R.id.stop);
        // After stop, the controls return to play and the title falls back to No track.
        assertEquals(PlayerState.Stopped, device.audioService.getState());
        assertTrue(shown(R.id.play) && !shown(R.id.pause));
        assertEquals("No track", text(R.id.track_title));
    }

    @Test
    public void theShuffleAndRepeatBoxesSetTheModes() {
        // Each shuffle tap flips the mode. Repeat taps step ONE_TRACK, ALL_TRACKS, then OFF,
        // unaffected by shuffle in between. Each change is announced in a toast, except the step
        // to ALL_TRACKS, whose toast is not checked.
        tap(R.id.indicator_shuffle_box);
        assertEquals("Shuffle is on.", ShadowToast.getTextOfLatestToast());
        assertEquals(PlaylistMode.SHUFFLE, device.audioService.getPlaylistMode());
        tap(R.id.indicator_repeat_box);
        assertEquals("Repeating the current song.", ShadowToast.getTextOfLatestToast());
        assertEquals(RepeatMode.ONE_TRACK, device.audioService.getPlaylist().getRepeatMode());
        tap(R.id.indicator_shuffle_box);
        assertEquals("Shuffle is off.", ShadowToast.getTextOfLatestToast());
        assertEquals(PlaylistMode.SEQUENTIAL, device.audioService.getPlaylistMode());
        tap(R.id.indicator_repeat_box);
        assertEquals(RepeatMode.ALL_TRACKS, device.audioService.getPlaylist().getRepeatMode());
        tap(R.id.indicator_repeat_box);
        assertEquals("Repeat is off.", ShadowToast.getTextOfLatestToast());
        assertEquals(RepeatMode.OFF, device.audioService.getPlaylist().getRepeatMode());
    }

    @Test
    public void trackInfoShowsTheStreamsStatusLine() throws Exception {
        contextItem(trackInfoGroup, row(" live"));
        View info = trackInfo();
        String shoutcast = ((TextView) info.findViewById(R.id.shoutcast_text)).getText().toString();
        assertTrue(shoutcast, shoutcast.contains("Status: online") && shoutcast.contains("Bitrate: 64 kbps"));
        assertEquals("Live from the studio", ((TextView) info.findViewById(R.id.description_text)).getText().toString());
    }

    @Test
    public void trackInfoShowsTheAssetsTags() throws Exception {
        // The transform keys the asset's data source by its start offset, so the metadata
        // registered just after can match the descriptor the screen's retriever reads.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        AssetFileDescriptor fd = screen.getAssets().openFd(screenClass.getSimpleName() + "/jingle.wav");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(fd.getFileDescriptor(), fd.getStartOffset(),
                fd.getLength()), MediaMetadataRetriever.METADATA_KEY_ARTIST, "The Harbour Band");
        fd.close();
        contextItem(trackInfoGroup, row(" jingle"));
        View info = trackInfo();
        assertEquals("The Harbour Band", ((TextView) info.findViewById(R.id.artist_text)).getText().toString());
        // An asset has no station status line, so that section is hidden.
        assertEquals(View.GONE, info.findViewById(R.id.shoutcast_text).getVisibility());
    }

    @Test
    public void shareFromTheContextMenuAndTheOptionsMenu() {
        // Sharing a row names that track, while the options-menu share names only the station.
        contextItem(shareGroup, row(" jingle"));
        Intent shared = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("Listening to " + station + " jingle", shared.getStringExtra(Intent.EXTRA_TEXT));
        optionsItem(R.id.share);
        assertEquals("Listening to " + station, shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }
}
