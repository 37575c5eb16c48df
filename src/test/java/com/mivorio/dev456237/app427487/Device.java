/*
 * Keeps one AudioService for the whole run and hands out its binder, so bound screens and started
 * intents reach the same instance. An AudioCacheService is built lazily and then reused for every
 * later intent. Any other started service is built fresh for each intent. settle works through the
 * main looper and the queue of started services together, because handling one can queue more.
 */
package com.mivorio.dev456237.app427487;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import java.time.Duration;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Does the device's part for the screens under Robolectric, and no more: mounted storage, a media
 * player that plays whatever it is given, AudioService's binder for bindService, and the intents
 * that startService records delivered to the services they name.
 */
final class Device {
    final Application app = RuntimeEnvironment.getApplication();
    final AudioService audioService = Robolectric.buildService(AudioService.class).create().get();
    private AudioCacheService audioCacheService;

    Device() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Each source lasts 600000 ms, ten minutes, with no preparation delay, so a track neither
        // lags nor ends during a screen run.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
                audioService.onBind(null));
    }

    /** Runs the main looper and the started services until nothing more happens. */
    @SuppressWarnings("unchecked")
    void settle() {
        // The loop ends only after three passes in a row find no started service. Each pass moves
        // the looper 50 ms, and an empty pass also sleeps 20 ms of real time so work on other
        // threads can post more.
        for (int quiet = 0; quiet < 3; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent started = shadowOf(app).getNextStartedService();
            if (started == null) {
                quiet++;
                sleep();
                continue;
            }
            quiet = 0;
            try {
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(started.getComponent().getClassName());
                if (type == AudioService.class) {
                    audioService.onStartCommand(started, 0, 1);
                } else if (type == AudioCacheService.class) {
                    // The cache service is kept after its first use so its state carries from one
                    // intent to the next.
                    if (audioCacheService == null) {
                        audioCacheService = Robolectric.buildService(AudioCacheService.class).create().get();
                    }
                    audioCacheService.onStartCommand(started, 0, 1);
                } else {
                    // Every other service is cast to an IntentService and run once for this intent
                    // only.
                    Robolectric.buildIntentService((Class<? extends IntentService>) type, started).create().handleIntent();
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
