package com.mivorio.dev456237.app427487;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import java.io.File;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import station.StationServer;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    private static final String ACTION = "com.mivorio.dev456237.app427487.AudioCache.action.";
    private static final String EXTRA = "com.mivorio.dev456237.app427487.extra.";
    private static final String FILE = "http://127.0.0.1:18473/files/Radio84074.wav";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Does Android's part: runs each service the cache service started, then delivers the broadcasts. */
    @SuppressWarnings("unchecked")
    private void start(AudioCacheService service, Intent intent) throws Exception {
        service.onStartCommand(intent, 0, 1);
        // Each started intent is taken off the shadow's queue, so the loop ends only when no
        // handled service starts another. The main looper is idled after each one so that
        // broadcasts and posted work arrive before the next.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            Class<? extends IntentService> type = (Class<? extends IntentService>) Class.forName(started.getComponent().getClassName());
            Robolectric.buildIntentService(type, started).create().handleIntent();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static Intent action(String name, String extra, String value) {
        return new Intent(ACTION + name).putExtra(EXTRA + extra, value);
    }

    /**
     * Builds a service and downloads FILE through it. The station is stopped in finally even when
     * the download throws.
     */
    private AudioCacheService downloadedService() throws Exception {
        AudioCacheService service = Robolectric.buildService(AudioCacheService.class).create().get();
        StationServer station = StationServer.start(StationServer.PORT);
        try {
            start(service, action("DOWNLOAD", "FROM_URI", FILE));
        } finally {
            station.stop();
        }
        return service;
    }

    @Test
    public void downloadKeepsTheFileAndDeleteRemovesIt() throws Exception {
        AudioCacheService service = downloadedService();
        assertEquals(CacheState.DOWNLOADED, service.getStatus(FILE));
        assertTrue(service.isDownloaded(FILE));
        File file = new File(service.getFilePath(FILE));
        // The assertion expects 8044 bytes, the size of the file the station serves, so a match
        // shows the whole body was written.
        assertEquals(8044, file.length());

        start(service, action("DELETE", "FROM_URI", FILE));
        // The status is polled up to 200 times, 10 ms apart with the looper idled each time, about
        // two seconds in all. The assertions below then see the finished delete instead of racing
        // it.
        for (int i = 0; i < 200 && service.getStatus(FILE) != CacheState.READY; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(CacheState.READY, service.getStatus(FILE));
        assertFalse(file.exists());
        assertFalse(service.isDownloaded(FILE));
    }

    @Test
    public void aDownloadFromADeadAddressEndsInError() throws Exception {
        AudioCacheService service = Robolectric.buildService(AudioCacheService.class).create().get();
        // No station is started here, so nothing listens on the port and the download has to fail.
        start(service, action("DOWNLOAD", "FROM_URI", FILE));
        assertEquals(CacheState.ERROR, service.getStatus(FILE));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only the last broadcast is examined, so the error has to be the final broadcast the
        // service sends.
        Intent error = sent.get(sent.size() - 1);
        assertEquals("com.mivorio.dev456237.app427487.AudioCache.broadcast.ERROR", error.getAction());
        assertEquals(FILE, error.getStringExtra(EXTRA + "FILE"));
        assertTrue(error.getStringExtra(EXTRA + "ERROR_MESSAGE").length() > 0);
    }

    @Test
    public void theCacheMapIsSavedAndLoadedBack() throws Exception {
        AudioCacheService service = downloadedService();
        // The map is saved after the download, while this service still holds the entry for FILE.
        start(service, action("SAVE_CACHE", "FILENAME", "Radio84074_cache.dat"));

        AudioCacheService restarted = Robolectric.buildService(AudioCacheService.class).create().get();
        // The new service starts with no entry, so anything it knows after LOAD_CACHE must come
        // from the saved file.
        assertFalse(restarted.hasItem(FILE));
        start(restarted, action("LOAD_CACHE", "FILENAME", "Radio84074_cache.dat"));
        assertTrue(restarted.isDownloaded(FILE));
        assertEquals(service.getFilePath(FILE), restarted.getFilePath(FILE));
        assertEquals(CacheState.DOWNLOADED, restarted.getStatus(FILE));
    }
}
