package com.mivorio.dev456237.app427487;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import station.StationServer;

@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
    private static final String ACTION = "com.mivorio.dev456237.app427487.Radio84073.PlaylistManager.action.";
    private static final String BROADCAST = "com.mivorio.dev456237.app427487.Radio84073.PlaylistManager.broadcast.";
    /**
     * Unlike the action and broadcast prefixes, the extra prefix has no radio name in it.
     */
    private static final String EXTRA = "com.mivorio.dev456237.app427487.PlaylistManager.extra.";
    private static final String FILE = "Radio84073_playlist.json";
    private final Application app = RuntimeEnvironment.getApplication();

    private static Intent load(long maxAge) {
        return new Intent(ACTION + "LOAD").putExtra(EXTRA + "FILENAME", FILE).putExtra(EXTRA + "MAX_AGE_MILLISECS", maxAge);
    }

    private static Intent expand() {
        // The current playlist is set first, holding only a path and a name. EXPAND fills it from
        // the four resource arrays named below.
        Radio84073_PlaylistManager.setCurrentPlaylist(new PlaylistBuilder("Radio84073/radio_playlist", "Harbour").build());
        return new Intent(ACTION + "EXPAND").putExtra(EXTRA + "FILES_RES_ID", R.array.Radio84073_track_files)
                .putExtra(EXTRA + "TITLES_RES_ID", R.array.Radio84073_track_titles)
                .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Radio84073_track_descriptions)
                .putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Radio84073_track_types)
                .putExtra(EXTRA + "FILENAME", FILE).putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
    }

    private void handle(Intent intent) {
        Robolectric.buildIntentService(Radio84073_PlaylistManager.class, intent).create().handleIntent();
    }

    private Intent lastBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    private String broadcastActions() {
        StringBuilder actions = new StringBuilder();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            // Each action is cut after the broadcast prefix, so every broadcast sent in a test has
            // to start with that prefix.
            actions.append(intent.getAction().substring(BROADCAST.length())).append(' ');
        }
        return actions.toString().trim();
    }

    @Test
    public void loadWithNoSavedFileIsNotFoundAndWithNoPlaylistInItAnError() throws Exception {
        handle(load(86400000));
        assertEquals(BROADCAST + "PLAYLIST_NOT_LOADED", lastBroadcast().getAction());
        assertEquals("NOT_FOUND", lastBroadcast().getStringExtra(EXTRA + "STATUS"));
        assertEquals(PlaylistStatus.NOT_FOUND, Radio84073_PlaylistManager.getStatus(app));

        try (OutputStream out = app.openFileOutput(FILE, 0)) {
            // The file has a created time but no playlist, which turns the next load into
            // ERROR_LOADING instead of NOT_FOUND.
            out.write(("{\"created\": " + System.currentTimeMillis() + "}").getBytes(StandardCharsets.UTF_8));
        }
        handle(load(86400000));
        assertEquals(BROADCAST + "PLAYLIST_NOT_LOADED", lastBroadcast().getAction());
        assertEquals("ERROR_LOADING", lastBroadcast().getStringExtra(EXTRA + "STATUS"));
    }

    @Test
    public void expandedPlaylistIsSavedAndLoadsBackFreshUntilItIsTooOld() throws Exception {
        StationServer station = StationServer.start(StationServer.PORT);
        try {
            handle(expand());
        } finally {
            station.stop();
        }
        // The expand broadcast comes before the save broadcast, and there are no others.
        assertEquals("PLAYLIST_EXPANDED PLAYLIST_SAVED", broadcastActions());
        assertEquals(PlaylistStatus.SAVED, Radio84073_PlaylistManager.getStatus(app));

        // The in-memory playlist is cleared so the one checked below can only have come from the
        // file.
        Radio84073_PlaylistManager.setCurrentPlaylist(null);
        handle(load(86400000));
        assertEquals(PlaylistStatus.FRESH, Radio84073_PlaylistManager.getStatus(app));
        Playlist loaded = Radio84073_PlaylistManager.getCurrentPlaylist();
        // The loaded list has four items, with the stream addresses from the expanded document in
        // place.
        assertEquals(4, loaded.size());
        assertEquals("http://127.0.0.1:18473/Radio84073/lo", loaded.getItem(1).getUri());
        assertEquals("Radio84073", loaded.getFolder());

        // After a 5 ms sleep, a 1 ms max age is already exceeded, so the same file now loads as
        // STALE.
        Thread.sleep(5);
        handle(load(1));
        assertEquals(PlaylistStatus.STALE, Radio84073_PlaylistManager.getStatus(app));
        assertEquals("STALE", lastBroadcast().getStringExtra(EXTRA + "STATUS"));
    }

    @Test
    public void expandWithTheStationDownIsAnError() {
        handle(expand());
        assertEquals(PlaylistStatus.ERROR_EXPANDING, Radio84073_PlaylistManager.getStatus(app));
        assertEquals(BROADCAST + "ERROR", lastBroadcast().getAction());
        assertEquals("ERROR_EXPANDING", lastBroadcast().getStringExtra(EXTRA + "STATUS"));
    }

    @Test
    public void cancelTurnsTheNextLoadAndExpandIntoCancelledOnes() {
        // CANCEL is delivered through startCommand, and the next two intents go straight to
        // onHandleIntent on the same instance so they see the cancel.
        Radio84073_PlaylistManager manager = Robolectric.buildService(Radio84073_PlaylistManager.class,
                new Intent(ACTION + "CANCEL")).create().startCommand(0, 1).get();
        manager.onHandleIntent(load(86400000));
        assertEquals(PlaylistStatus.CANCELLED_LOADING, Radio84073_PlaylistManager.getStatus(app));
        assertEquals(BROADCAST + "ERROR", lastBroadcast().getAction());
        manager.onHandleIntent(expand());
        assertEquals(PlaylistStatus.CANCELLED_EXPANDING, Radio84073_PlaylistManager.getStatus(app));
        // Both cancelled operations send ERROR, and nothing else is broadcast.
        assertEquals("ERROR ERROR", broadcastActions());
    }
}
