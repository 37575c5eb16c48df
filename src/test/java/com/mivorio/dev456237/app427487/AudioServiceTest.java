/*
 * Drives AudioService through start intents and checks the state broadcasts, the current track and
 * how a finished track is followed. Every media source gets a fake duration and preparation delay.
 * Time is moved forward on the main looper instead of waiting. The fixed playlist holds an asset
 * at index 0, a stream at 1 and a downloadable file at 2. The tests cover play, pause, stop, next
 * and previous, the repeat and shuffle modes, playing a file from the cache, and a source that
 * throws.
 */
package com.mivorio.dev456237.app427487;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    private static final String BROADCAST = "com.mivorio.dev456237.app427487.broadcast.";
    private static final String EXTRA = "com.mivorio.dev456237.app427487.extra.";
    private final Application app = RuntimeEnvironment.getApplication();
    private AudioService service;
    private Playlist playlist;

    @Before
    public void setUp() {
        // Every source reports a 1000 ms duration and a 10 ms preparation delay. The idle times
        // below are chosen against these two numbers.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 10));
        service = Robolectric.buildService(AudioService.class).create().get();
        playlist = new PlaylistBuilder("Radio84074/list", "list")
                .addTracks(new String[] {"jingle.wav", "http://127.0.0.1:18473/Radio84074/live", "http://127.0.0.1:18473/files/a.wav"},
                        new String[] {"Jingle", "Live", "File"}, new String[] {"", "", ""}, new String[] {"ASSET", "STREAM", "FILE"})
                .build();
        service.setPlaylist(playlist);
    }

    private void send(String action, int index) {
        service.onStartCommand(new Intent(action).putExtra(EXTRA + "TRACK_INDEX", index), 0, 1);
        // 100 ms of looper time passes the 10 ms preparation, so Preparing and Playing both
        // happen. It stays well short of the 1000 ms end of the track.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private List<String> states() {
        List<String> states = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ((BROADCAST + "STATE_CHANGED").equals(intent.getAction())) {
                states.add(intent.getStringExtra(EXTRA + "STATE"));
            }
        }
        return states;
    }

    private void finishTrack() {
        // 1000 ms equals the duration set in setUp, so the track now playing reaches completion
        // and the service picks what comes next.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    @Test
    public void playingAnAssetBroadcastsPreparingThenPlayingWithItsTitle() {
        send(service.getPlayAction(), 0);
        // states gathers every STATE_CHANGED broadcast in the order sent, so this checks the
        // sequence as well as the final state.
        assertEquals(List.of("Preparing", "Playing"), states());
        Intent text = null;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ((BROADCAST + "NOW_PLAYING_TEXT_CHANGED").equals(intent.getAction())) {
                text = intent;
            }
        }
        assertEquals("Jingle", text.getStringExtra(EXTRA + "NOW_PLAYING_TEXT"));
        assertEquals(playlist.getItem(0), service.getCurrentItem());
        assertEquals(PlayerState.Playing, playlist.getPlayerState());
    }

    @Test
    public void pauseResumesTheSameTrackAndStopEndsIt() {
        send(service.getPlayAction(), 1);
        send(service.getPauseAction(), 0);
        assertEquals(PlayerState.Paused, service.getState());
        send(service.getPlayAction(), 1);
        send(service.getStopAction(), 0);
        assertEquals(List.of("Preparing", "Playing", "Paused", "Playing", "Stopped"), states());
        assertEquals(-1, service.getPosition());
        assertEquals("", service.getNowPlayingText());
    }

    @Test
    public void nextAndPreviousMoveThroughThePlaylist() {
        send(service.getPlayAction(), 0);
        send(service.getNextAction(), 0);
        assertEquals("Live", service.getCurrentItem().getTitle());
        send(service.getPrevAction(), 0);
        assertEquals("Jingle", service.getCurrentItem().getTitle());
        assertEquals(0, playlist.getCurrentIndex());
    }

    @Test
    public void theEndOfATrackFollowsTheRepeatAndPlaylistModes() {
        // Index 2 is the last track. With repeat OFF its end stops playback, while ALL_TRACKS
        // wraps to index 0 and keeps playing.
        send(service.getPlayAction(), 2);
        finishTrack();
        assertEquals(PlayerState.Stopped, service.getState());

        service.setRepeatMode(RepeatMode.ALL_TRACKS);
        send(service.getPlayAction(), 2);
        finishTrack();
        assertEquals(0, playlist.getCurrentIndex());
        assertEquals(PlayerState.Playing, service.getState());

        // ONE_TRACK replays the track that just ended, so the index stays at 0.
        service.setRepeatMode(RepeatMode.ONE_TRACK);
        finishTrack();
        assertEquals(0, playlist.getCurrentIndex());
        assertEquals(PlayerState.Playing, service.getState());

        service.setRepeatMode(RepeatMode.OFF);
        // With shuffle on, the next track after index 0 must be a different index.
        service.setPlaylistMode(PlaylistMode.SHUFFLE);
        finishTrack();
        assertNotEquals(0, playlist.getCurrentIndex());
        assertEquals(PlayerState.Playing, service.getState());
    }

    @Test
    public void aDownloadedFilePlaysFromTheCache() throws Exception {
        send(service.getPlayAction(), 2);
        // Nothing is cached yet, so the file track plays from the network.
        assertEquals(true, service.isStreaming());
        // An empty file is created at the path the cache map derives from the track's URI. The
        // second play then finds it and no longer streams.
        File cached = new File(new AudioCacheMap().createFilePath("http://127.0.0.1:18473/files/a.wav"));
        cached.getParentFile().mkdirs();
        cached.createNewFile();
        send(service.getPlayAction(), 2);
        assertEquals(PlayerState.Playing, service.getState());
        assertEquals(false, service.isStreaming());
    }

    @Test
    public void aSourceThatCannotBePlayedBroadcastsAnError() {
        // Setting this data source now throws IOException. The service has to turn that into an
        // ERROR broadcast naming the track's title and end in Stopped.
        ShadowMediaPlayer.addException(DataSource.toDataSource("http://127.0.0.1:18473/Radio84074/live"), new IOException("no route"));
        send(service.getPlayAction(), 1);
        Intent last = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(BROADCAST + "ERROR", last.getAction());
        assertEquals("Unable to play Live", last.getStringExtra(EXTRA + "ERROR_MESSAGE"));
        assertEquals(PlayerState.Stopped, service.getState());
    }
}
