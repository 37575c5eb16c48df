/*
 * Shows a radio playlist as a list with play, pause and stop controls and drives an AudioService
 * through start intents. Three receivers registered in onStart feed service state, playlist
 * results and ringtone results back into this activity's package-private fields. An expandable
 * playlist is loaded or expanded in the background by Radio84079_PlaylistManager, whose broadcasts
 * replace the playlist field and sync it into the service; otherwise the playlist is built from
 * resource arrays in onCreate. onStart binds the service and registers the receivers, and onStop
 * saves the playlist, unbinds and unregisters them. Playlist mode, repeat mode and list scroll
 * position live in shared preferences, and track-info state survives recreation through the
 * instance-state bundle.
 */
package com.mivorio.dev456237.app427487;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

public class Radio84079 extends SherlockListActivity implements View.OnClickListener {

    private static boolean sTrackingEnabled = true;
    /**
     * Resolves the list style that onCreate applies to the action bar.
     */
    private static ThemeHelper sThemeResolver = new ThemeHelper();

    /**
     * The refresh menu item. It is null before the options menu exists or when the menu drops
     * refresh, and in that case progress requests are remembered instead of shown.
     */
    private MenuItem refreshItem;
    /**
     * List view state taken in onSaveInstanceState or onRestoreInstanceState. onResume applies it
     * once and then clears it, so later resumes keep the current scroll.
     */
    private Parcelable listState;
    private ImageView backgroundImage;
    /**
     * Stays -1 until onCreate reads the display rotation.
     */
    private int lastRotation;

    /**
     * Keeps the refresh menu item in onCreateOptionsMenu. It is set when the playlist is
     * expandable and is saved across recreation.
     */
    private boolean needsRefreshAction;
    /**
     * serviceBinding is true from a bindService call until onStop. onStart binds only when neither
     * this flag nor serviceBound is set, and onStop unbinds when either is, so one binding is held
     * at a time.
     */
    private boolean serviceBinding;
    boolean serviceBound;
    /**
     * When set, onCreate loads the saved playlist with a maximum age of 0, and onSaveInstanceState
     * records the info dialog's scroll.
     */
    boolean showingTrackInfo;
    /**
     * Whether the playlist goes through the manager service rather than straight from resources;
     * onRestart and onStop act on the playlist only when it is set.
     */
    private boolean playlistExpandable;
    /**
     * Set by onRetainNonConfigurationInstance and cleared in onPause.
     */
    private boolean retainingConfig;
    /**
     * A progress request made before the refresh item existed; onCreateOptionsMenu replays it once
     * the item is found.
     */
    private boolean refreshInProgress;
    boolean blinkVisible;
    /**
     * These flags gate both the context-menu entries and their handlers; of them only shareEnabled
     * starts true.
     */
    private boolean ringtoneEnabled, notificationSoundEnabled, alarmSoundEnabled, shareEnabled, shareActionEnabled;

    /**
     * Cancelled and dropped in onStop if present.
     */
    private TrackLoaderTask cacheSyncTask;

    /**
     * Package-private views, looked up lazily and shared with the service receiver. onStop nulls
     * the seek bar so that it is looked up again.
     */
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView trackTitleView;
    private View trackInfoView;
    private ImageButton playButton, pauseButton, stopButton;
    /**
     * A single lazily made toast that showToast reuses for every message.
     */
    private Toast toast;

    /**
     * Posts dialog and error runnables from onPrepareDialog.
     */
    private final Handler handler = new Handler();
    private ServiceConnection audioServiceConnection, audioCacheConnection;
    private Radio84079$AudioServiceReceiver audioServiceReceiver;
    private Radio84079$PlaylistManagerReceiver playlistReceiver;
    private Radio84079$SetRingtoneReceiver ringtoneReceiver;

    /**
     * Started and stopped by the service receiver on state changes; the constructor builds it.
     */
    ProgressTimer positionTimer;
    /**
     * Posted on the time view one second after refreshPlaybackUi, when the service is playing.
     */
    Runnable positionUpdater;
    /**
     * Read by the receivers and null-checked throughout; onDestroy sets it back to null.
     */
    AudioService audioService;
    /**
     * The list shown on screen. The playlist receiver replaces it wholesale, and playTrack,
     * onClick and syncPlaylist hand it to the service.
     */
    Playlist playlist;
    AudioCacheService audioCacheService;
    AudioCacheStore audioCacheStore;

    /**
     * Added to list positions to give playlist indexes; it is private and not assigned here, so
     * position and index are equal.
     */
    private int listOffset;
    /**
     * Scroll offset of the info dialog, saved in onSaveInstanceState and read back in onCreate.
     */
    int trackInfoScrollY;
    /**
     * statusText mirrors the last title passed to setTrackTitle, even when no view shows it. The
     * receivers compare it with the no_track string, and it is saved as StatusText.
     */
    String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear, trackInfoShoutcast, trackInfoDescription, statusText;

    /**
     * The item whose info dialog 3 fetches. It is saved as GettingTrackInfo so that onCreate knows
     * a request was under way.
     */
    AudioItem pendingTrack;
    /**
     * The running info loader, kept so that onDestroy can cancel it.
     */
    TrackInfoTask trackInfoTask;

    /**
     * Reloaded from preferences on every onStart.
     */
    private PlayMode playerMode = PlayMode.STREAM;

    /**
     * -1 means not yet resolved; onCreate resolves it once.
     */
    int themeId = -1;

    /**
     * When true, the next updateListView starts track 0 if the service is idle or busy with
     * another playlist, then clears it; onCreate resets it to false.
     */
    boolean refreshPending;
    boolean audioCacheServiceBound;

    /**
     * Builds the service connections, the position timer and the updater before any lifecycle
     * call, so onStart can bind at once. Each of them holds this activity.
     */
    public Radio84079() {
        toast = null;

        serviceBound = false;
        serviceBinding = false;

        ringtoneEnabled = false;
        notificationSoundEnabled = false;
        alarmSoundEnabled = false;
        shareEnabled = true;
        shareActionEnabled = false;

        blinkVisible = false;

        lastRotation = -1;

        audioServiceConnection = new PlayerServiceConnection(this);
        audioCacheConnection = new CacheServiceConnection3(this);
        positionTimer = new ProgressTimer(new BlinkRunnable3(this));
        positionUpdater = new ProgressRunnable(this);
    }

    /**
     * Checks run in this order: external storage mounted, a playlist, an item at a valid index,
     * not a live stream, and phone service for ringtones. The first failure shows a toast and
     * returns. Passing every check starts SetRingtoneService, whose outcome arrives later through
     * SetRingtoneReceiver.
     */
    private void setAsSound(int index, int ringtoneType) {
        if ("mounted".equals(Environment.getExternalStorageState())) {
            AudioItem audioItem;
            if (playlist != null) {
                if (playlist.isValidIndex(index)) {
                    audioItem = playlist.getItem(index);
                } else {
                    audioItem = null;
                }
                if (audioItem != null) {
                    if (audioItem.getSource().isLive()) {
                        // getTypeLabel throws for any type other than the three RingtoneManager ones, so callers must
                        // pass only those.
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
                        return;
                    } else if (hasPhoneService() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
                        // The item, the playlist folder and the type travel as extras, and the
                        // service does the actual work.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev456237.app427487.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("com.mivorio.dev456237.app427487.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.mivorio.dev456237.app427487.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                        return;
                    } else {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                // Reached when the index is out of range or the playlist returns no item for it.
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
        // getTypeLabel runs on this path too, so the type must be one of the three RingtoneManager
        // types even when storage is not mounted.
        Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
    }

    /**
     * True only with a bound cache service, a non-empty URI and an existing file at the path the
     * service maps that URI to; each call checks the disk.
     */
    static boolean isCached(Radio84079 activity, String uri) {
        return activity.audioCacheService != null && uri != null && uri.length() > 0
                && new File(activity.audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Hands newPlaylist to the service while keeping the service's current track and player state.
     * With no service or no new list nothing happens. If the service's list is neither the
     * screen's list nor a match for the new one, the service is left alone. Example: if the
     * service's list has index 4 current and holds there the item the service plays, then 4 is
     * copied. If index 4 held a different item, newPlaylist is searched for the playing item,
     * first by item and then by URI, and a hit at 2 makes 2 the current index.
     */
    static void syncPlaylist(Radio84079 activity, Playlist newPlaylist) {
        Playlist audioPlaylist;
        int mergeIndex;

        if (!(activity.audioService == null || newPlaylist == null)) {
            audioPlaylist = activity.audioService.getPlaylist();
            if (audioPlaylist != null) {
                Playlist.ensureLoaded();
                // The playlist receiver replaces activity.playlist before calling this, so here it
                // is normally newPlaylist itself. When sameAs holds, the index merge is skipped
                // and only the player state is copied.
                if (!audioPlaylist.sameAs(activity.playlist)) {
                    if (!audioPlaylist.matches(newPlaylist)) {
                        return;
                    }
                    mergeIndex = audioPlaylist.getCurrentIndex();
                    // The service list's own index is trusted only if the item there is the one
                    // the service is playing.
                    if (mergeIndex == -1 || !AudioItem.isSameItem(audioPlaylist.getItem(mergeIndex), activity.audioService.getCurrentItem())) {
                        AudioItem serviceItem = activity.audioService.getCurrentItem();
                        if (serviceItem == null) {
                            mergeIndex = -1;
                        } else {
                            mergeIndex = newPlaylist.indexOf(serviceItem);
                            if (mergeIndex == -1) {
                                mergeIndex = newPlaylist.indexOfUri(serviceItem.getUri());
                            }
                        }
                    }
                    // The merged index is applied only when isValidIndex accepts it; otherwise
                    // newPlaylist keeps its own current index.
                    if (newPlaylist.isValidIndex(mergeIndex)) {
                        newPlaylist.setCurrentIndex(mergeIndex);
                    }
                }
                newPlaylist.setPlayerState(activity.audioService.getState());
            }
            // This is also reached when the service had no playlist, which then simply receives
            // newPlaylist.
            activity.audioService.setPlaylist(newPlaylist);
            activity.audioService.refresh();
        }
    }

    /**
     * Builds the share text for an item: the title, then any of album, artist and year in brackets
     * joined by commas, then the URI when the item allows sharing it. Example: title Song, album
     * A, no artist, year 1999 and a shareable URI u give Song (A, 1999) u. Without a title the URI
     * alone is used, and a null item gives an empty description. The result is always wrapped in
     * the listening_to string.
     */
    private String describeTrack(AudioItem item) {
        String description = "";
        String url;
        if (item != null) {
            description = item.getTitle();
            if (description == null || description.length() <= 0) {
                url = item.getUri();
                if (url == null || url.length() <= 0) {
                    description = "";
                } else {
                    description = item.getUri();
                }
            } else {
                String album = item.getAlbum();
                String artist = item.getArtist();
                String year = item.getYear();
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasAlbum || hasArtist || hasYear) {
                    description = description + " (";
                    if (hasAlbum) {
                        description = description + album;
                        if (hasArtist) {
                            description = description + ", " + artist;
                        }
                        if (hasYear) {
                            description = description + ", " + year;
                        }
                    } else if (hasArtist) {
                        description = description + artist;
                        if (hasYear) {
                            description = description + ", " + year;
                        }
                    } else if (hasYear) {
                        description = description + year;
                    }
                    description = description + ")";
                }
                if (item.shouldShareUri()) {
                    if (description.length() > 0) {
                        description = description + " ";
                    }
                    description = description + item.getUri();
                }
            }
        }
        return getString(R.string.listening_to, description);
    }

    /**
     * Asks the playlist manager to load the saved JSON playlist. The argument goes out as the
     * MAX_AGE_MILLISECS extra: 86400000 (24 hours) from onCreate and onRestart, or 0 from onCreate
     * when track info is showing or was requested. The outcome arrives as PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long cacheMilliseconds) {
        Intent intent = new Intent("com.mivorio.dev456237.app427487.Radio84079.PlaylistManager.action.LOAD", null, this, Radio84079_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.FILENAME", "Radio84079_playlist.json");
        intent.putExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.MAX_AGE_MILLISECS", cacheMilliseconds);
        startService(intent);
    }

    /**
     * Creates the adapter on the first call and afterwards only swaps its playlist. It then
     * scrolls to the row and pixel offset that savePosition stored, or to 0 and 0 when none were
     * stored. A null list view makes it do nothing.
     */
    void updateListView(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio84079));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                int firstVisible = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(firstVisible, top);
            }
            // A pending refresh starts track 0 when the service is idle, or busy with a different
            // playlist; a service busy with this playlist is left alone. Once playlist and service
            // exist, the flag is cleared either way.
            if (refreshPending && playlist != null && audioService != null) {
                boolean samePlaylist = playlist.matches(audioService.getPlaylist());
                if (audioService.isIdle() || (audioService.isBusy() && !samePlaylist)) {
                    playTrack(0);
                }
                refreshPending = false;
            }
        }
    }

    /**
     * Applies the mode to the screen's list and to the service's list, then stores its name under
     * PLAYLIST_MODE. getPlaylistMode falls back to that stored name when neither list exists. A
     * null or empty description shows no toast, which keeps the menu paths silent.
     */
    private void setPlaylistMode(PlaylistMode newMode, String description) {
        Playlist audioPlaylist = null;

        if (playlist != null) {
            playlist.setPlaylistMode(newMode);
        }
        if (audioService != null) {
            audioPlaylist = audioService.getPlaylist();
        }
        if (audioPlaylist != null) {
            audioPlaylist.setPlaylistMode(newMode);
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev456237.app427487.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", newMode.name());
                editor.commit();
            }
        }
        if (description != null && description.length() > 0) {
            showToast(description);
        }
    }

    /**
     * The service and the screen's list get the mode and its name is stored under REPEAT_MODE. A
     * toast appears only for a non-empty description.
     */
    private void setRepeatMode(RepeatMode newMode, String description) {
        if (audioService != null) {
            audioService.setRepeatMode(newMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(newMode);
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev456237.app427487.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", newMode.name());
                editor.commit();
            }
        }
        if (description != null && description.length() > 0) {
            showToast(description);
        }
    }

    /**
     * Because one toast is reused, each message replaces the text of the same toast instead of
     * making a new one per call.
     */
    private void showToast(String title) {
        if (title != null && title.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(title);
                toast.show();
            }
        }
    }

    /**
     * Pause is shown only when the service is reported playing and plays this screen's playlist.
     * In every other case, including a service playing another list, play is shown. Buttons are
     * looked up lazily and a button not in the layout is skipped.
     */
    void updatePlayPauseButtons(boolean isPlaying) {
        boolean playingPlaylist = isPlaying && isPlayingPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playingPlaylist) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playingPlaylist) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Makes index current, hands the playlist to the service and starts its play action with
     * TRACK_INDEX. When the service is not bound yet, the same intent is used to bind it.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        // Needs a list adapter, which updateListView creates. The service part runs only for an
        // existing item and a connected service, although the index above is set either way.
        if (((AudioItem) getListAdapter().getItem(index)) != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoStart(false);
            Intent startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            startIntent.putExtra("com.mivorio.dev456237.app427487.extra.TRACK_INDEX", index);
            startService(startIntent);
            // Drop the cached title view so the next title/status update re-resolves the current layout view.
            trackTitleView = null;
            if (serviceBound) {
                refreshPlaybackUi();
            } else {
                serviceBinding = true;
                bindService(startIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Looks up the time view on first use; a layout without it skips the text.
     */
    void setCurrentTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * Maps the three RingtoneManager types to the label used in toasts.
     */
    private String getTypeLabel(int ringtoneType) {
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
    }

    /**
     * statusText is updated before the view lookup, so saved state and the receivers see the new
     * title even if no view is found.
     */
    void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Publishes a playlist descriptor through Radio84079_PlaylistManager.setCurrentPlaylist, then
     * starts EXPAND with the resource array ids for files, titles, descriptions and types and asks
     * for a save after expanding. The spinner stays until PLAYLIST_EXPANDED or an ERROR_EXPANDING
     * broadcast hides it. If the builder returns null, a toast appears and the list is refreshed
     * with the current playlist.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev456237.app427487.Radio84079.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio84079_PlaylistManager.class);
        // The descriptor is built without the resource arrays, which travel in the intent instead;
        // repeat is OFF and the playlist mode comes from getPlaylistMode.
        Playlist p = new PlaylistBuilder(this).setPath("Radio84079/radio_playlist_427487_456237_84079").withExpandMode(ExpandMode.AUTOMATIC).withPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).withOwner(getClass().getName()).build();
        if (p != null) {
            Radio84079_PlaylistManager.setCurrentPlaylist(p);
            intent.putExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.FILES_RES_ID", R.array.Radio84079_track_files);
            intent.putExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio84079_track_titles);
            intent.putExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio84079_track_descriptions);
            intent.putExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio84079_track_types);
            intent.putExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.FILENAME", "Radio84079_playlist.json");
            intent.putExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showProgressAction();
            return;
        }
        Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
        updateListView(getListView());
    }

    /**
     * Looks first at the screen's list, then the service, then the stored PLAYLIST_MODE with
     * SEQUENTIAL as default. valueOf throws for a stored value that names no constant, but
     * setPlaylistMode only writes name(), so its own values round-trip.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode mode = null;
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlaylistMode();
            } else if (audioService != null) {
                mode = audioService.getPlaylistMode();
            } else {
                mode = PlaylistMode.valueOf(getSharedPreferences("com.mivorio.dev456237.app427487.AudioActivity", MODE_PRIVATE).getString("PLAYLIST_MODE", "SEQUENTIAL"));
            }
        }
        return mode;
    }

    /**
     * Stores the first visible row and its top pixel offset for updateListView. Example: with row
     * 5 first visible and scrolled 12 pixels above the edge, listIndex is 5 and listTop is -12; an
     * empty list stores 0 for the top. The playlist's player state and current index are stored as
     * well.
     */
    private void savePosition() {
        int idx = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = v == null ? 0 : v.getTop();
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", idx);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * True only when a service exists and its playlist matches this screen's. The receivers and
     * the prev/next buttons branch on it.
     */
    final boolean isPlayingPlaylist() {
        return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
    }

    /**
     * A null TelephonyManager counts as having phone service; only PHONE_TYPE_NONE reports none.
     */
    private boolean hasPhoneService() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Builds the share text. When the service has a track, the text is listening_to over the
     * now-playing text, skipped if empty or no_track, plus the URI when the item allows it.
     * Example: now playing X with shareable URI u gives listening_to(X), a space and u. Without a
     * service track, describeTrack of the list's current item is used. Empty text falls back to
     * listening_to over the app name.
     */
    private Intent createShareIntent() {
        String title = "";
        if (audioService == null || !audioService.hasTrack()) {
            if (!(playlist == null || playlist.getCurrentIndex() == -1)) {
                AudioItem currentItem = playlist.getCurrentItem();
                StringBuilder sb = new StringBuilder(title);
                sb.append(describeTrack(currentItem));
                title = sb.toString();
            }
        } else {
            String nowPlaying = audioService.getNowPlayingText();
            if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
                title = getString(R.string.listening_to, nowPlaying);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.shouldShareUri()) {
                if (title.length() > 0) {
                    title = title + " ";
                }
                title = title + item.getUri();
            }
        }
        if (title.length() == 0) {
            title = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId));
        }
        Intent result = new Intent("android.intent.action.SEND");
        result.setType("text/plain");
        result.putExtra("android.intent.extra.TEXT", title);
        return result;
    }

    /**
     * If the refresh item exists the spinner goes in now; otherwise the request is remembered in
     * refreshInProgress for onCreateOptionsMenu.
     */
    private void showProgressAction() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
            return;
        }
        refreshInProgress = true;
    }

    /**
     * Clears both the spinner and any remembered request.
     */
    final void hideProgressAction() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        refreshInProgress = false;
    }

    /**
     * Acts only when the service plays this screen's playlist. A position of -1 shows 0:00, as
     * does a service without a track. The title is written only when the cached title view is
     * null, which playTrack and onStop arrange, so later calls do not overwrite receiver-set text.
     * While playing, positionUpdater is posted for one second later.
     */
    final void refreshPlaybackUi() {
        if (audioService != null && isPlayingPlaylist()) {
            if (audioService.hasTrack()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int position = audioService.getPosition();
                if (position != -1) {
                    setCurrentTimeText(TimeFormatter.format(position));
                } else {
                    setCurrentTimeText("0:00");
                }
                if (audioService.isPlaying() && currentTimeView != null) {
                    currentTimeView.postDelayed(positionUpdater, 1000);
                }
            } else {
                setCurrentTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * The intent carries only the file name, so the playlist must be published through
     * setCurrentPlaylist before the service is started.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev456237.app427487.Radio84079.PlaylistManager.action.SAVE", null, this, Radio84079_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.FILENAME", "Radio84079_playlist.json");
        Radio84079_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        ActivityHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Play hands the playlist to the service and starts the current index, or 0 without a
     * playlist, with PLAYER_TYPE 3. Pause and stop only send their actions. Prev and next go
     * through the service when it plays this playlist; otherwise only the screen's selection moves
     * and the rows are redrawn.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            String message;
            Intent intent;
            PlaylistMode newMode;
            RepeatMode newRepeatMode;
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev456237.app427487.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev456237.app427487.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                if (isPlayingPlaylist()) {
                    intent = new Intent(audioService.getPrevAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist == null) {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                } else {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            } else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist == null) {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                } else {
                    playlist.advance(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            } else {
                // Shuffle toggles: SEQUENTIAL becomes SHUFFLE and any other mode becomes
                // SEQUENTIAL.
                if (id == R.id.indicator_shuffle_box) {
                    if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                        newMode = PlaylistMode.SHUFFLE;
                        message = "Shuffle is on.";
                    } else {
                        newMode = PlaylistMode.SEQUENTIAL;
                        message = "Shuffle is off.";
                    }
                    setPlaylistMode(newMode, message);
                } else if (id == R.id.indicator_repeat_box) {
                    // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF. Without a playlist
                    // the cycle starts from OFF, so the first tap sets ONE_TRACK.
                    RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
                    switch (repeatMode) {
                        case OFF:
                            newRepeatMode = RepeatMode.ONE_TRACK;
                            message = getString(R.string.repeating_current_song);
                            break;
                        case ONE_TRACK:
                            newRepeatMode = RepeatMode.ALL_TRACKS;
                            message = getString(R.string.repeating_all_songs);
                            break;
                        case ALL_TRACKS:
                            newRepeatMode = RepeatMode.OFF;
                            message = getString(R.string.repeat_is_off);
                            break;
                        default: return;
                    }
                    setRepeatMode(newRepeatMode, message);
                }
            }
        }
    }

    /**
     * Menu item ids carry the list position and group ids choose the action, with listOffset
     * turning the position into a playlist index. An id of -1 or an unlisted group goes to the
     * superclass, and every handled group returns true even when its guard skipped the work.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuItem) {
        AudioItem audioItem;
        Intent intent;
        if (menuItem.getItemId() == -1) {
            return super.onContextItemSelected(menuItem);
        }
        int index = this.listOffset + menuItem.getItemId();
        switch (menuItem.getGroupId()) {
            case 1:
                // Each sound group re-checks its flag, and setAsSound then repeats the playlist
                // and item checks.
                if (ringtoneEnabled) {
                    setAsSound(index, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (notificationSoundEnabled) {
                    setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (alarmSoundEnabled) {
                    setAsSound(index, RingtoneManager.TYPE_ALARM);
                }
                break;
            case 4:
                if (shareEnabled) {
                    // A share intent is made only when the item exists; every failure shows a
                    // toast and starts nothing.
                    intent = null;
                    if (playlist != null) {
                        audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            String text = describeTrack(audioItem);
                            if (text.length() == 0) {
                                text = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId));
                            }
                            intent = new Intent("android.intent.action.SEND");
                            intent.setType("text/plain");
                            intent.putExtra("android.intent.extra.TEXT", text);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;
            // Remembers the item and opens progress dialog 3, whose onPrepareDialog starts the
            // loader.
            case 6:
                if (playlist != null) {
                    audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        audioItem.getSource().isLive();
                        pendingTrack = audioItem;
                        showDialog(3);
                    }
                }
                break;
            // Groups 11 and 12 download a downloadable, non-live item with autoplay on and off
            // respectively. A bound cache service is called directly; otherwise the cache service
            // is started with the URI and the autoplay flag.
            case 11:
                if (!(playlist == null)) {
                    audioItem = playlist.getItem(index);
                    if (!(audioItem == null || !audioItem.isDownloadable() || audioItem.getSource().isLive())) {
                        if (audioCacheService != null) {
                            audioCacheService.startDownload(audioItem.getUri(), false, true);
                        } else {
                            intent = new Intent("com.mivorio.dev456237.app427487.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev456237.app427487.extra.FROM_URI", audioItem.getUri());
                            intent.putExtra("com.mivorio.dev456237.app427487.extra.AUTOPLAY", true);
                            startService(intent);
                        }
                    }
                }
                break;
            case 12:
                if (!(playlist == null)) {
                    audioItem = playlist.getItem(index);
                    if (!(audioItem == null || !audioItem.isDownloadable() || audioItem.getSource().isLive())) {
                        if (audioCacheService != null) {
                            audioCacheService.startDownload(audioItem.getUri(), false, false);
                        } else {
                            intent = new Intent("com.mivorio.dev456237.app427487.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev456237.app427487.extra.FROM_URI", audioItem.getUri());
                            intent.putExtra("com.mivorio.dev456237.app427487.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                break;
            // Cancelling needs the bound cache service; without it nothing happens.
            case 13:
                if (!(playlist == null || audioCacheService == null)) {
                    audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.getUri());
                    }
                }
                break;
            // Groups 14 and 15 both play the chosen track.
            case 14:
                playTrack(index);
                break;
            case 15:
                playTrack(index);
                break;
            // Groups 16 and 17 pause or stop only when the chosen row is the current track of the
            // playlist the service plays.
            case 16:
                if (!(audioService == null || playlist == null)) {
                    boolean mergeable = playlist.matches(audioService.getPlaylist());
                    if (mergeable && playlist.isCurrentIndex(index)) {
                        audioService.refresh();
                        audioService.setAutoStart(false);
                        intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            case 17:
                if (!(audioService == null || playlist == null)) {
                    boolean mergeable = playlist.matches(audioService.getPlaylist());
                    if (mergeable && playlist.isCurrentIndex(index)) {
                        audioService.refresh();
                        audioService.setAutoStart(false);
                        intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            // Group 18 rewinds. For the current track of the service's playlist the service
            // position is reset, and whenever a cache service exists the stored progress for the
            // URI goes to 0. Rows are redrawn only if something was reset.
            case 18:
                if (!(audioService == null || playlist == null)) {
                    boolean mergeable = playlist.matches(audioService.getPlaylist());
                    boolean result = false;
                    if (mergeable && playlist.isCurrentIndex(index)) {
                        audioService.refresh();
                        audioService.setAutoStart(false);
                        audioService.resetPosition();
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(index), 0);
                        }
                        result = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getUri(index), 0);
                        result = true;
                    }
                    if (result) {
                        BaseAdapter adapterView = (BaseAdapter) getListAdapter();
                        if (adapterView != null) {
                            adapterView.notifyDataSetChanged();
                        }
                    }
                }
                break;
            // Group 19 deletes the cached file, either directly through a bound cache service or
            // by starting the cache service with the DELETE action.
            case 19:
                if (!(playlist == null)) {
                    audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        if (audioCacheService != null) {
                            audioCacheService.removeCachedFile(audioItem.getUri());
                            break;
                        }
                        intent = new Intent("com.mivorio.dev456237.app427487.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.mivorio.dev456237.app427487.extra.FROM_URI", audioItem.getUri());
                        startService(intent);
                    }
                }
                break;
            default:
                return super.onContextItemSelected(menuItem);
        }
        return true;
    }

    /**
     * Builds the controls and action bar, restores saved state, then chooses how the playlist
     * arrives. A load or expansion already under way is left to finish, an expandable playlist is
     * loaded from its saved file, and otherwise the playlist is built from resource arrays and
     * shown at once.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        ActionBar actionBar;
        ListView listView;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            // The stub becomes the radio controls layout; if inflating yields no view, the stub is
            // hidden.
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(View.NO_ID);
            View views = stub.inflate();
            if (views == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView textView = (TextView) views.findViewById(R.id.track_title);
                if (textView != null) {
                    try {
                        textView.setTextColor(Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // Keep the layout's color if the value cannot be parsed.
                    }
                }
            }
        }
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        if (stopButton == null) {
            stopButton = (ImageButton) findViewById(R.id.stop);
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }
        // A theme already resolved is kept.
        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.applyStyle(actionBar, false, sThemeResolver.resolve(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }
        listView = getListView();
        registerForContextMenu(listView);
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.load(backgroundImage, getResources(), R.drawable.radio84079_background_image);
        }
        View background = findViewById(R.id.background_frosting);
        if (background != null) {
            background.setBackgroundColor(0x7F333333);
        }
        boolean trackInfoRequested;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrack = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // Either a pending info request or an open info dialog counts as a track-info request.
            trackInfoRequested = pendingTrack != null ? true : showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            // Restores the remembered spinner request, and whether the refresh item and playlist
            // expansion apply.
            refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needsRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            trackInfoRequested = false;
        }
        refreshPending = false;
        // When the manager is already loading or expanding, no new request is sent. A fresh start
        // only works out expandability, and the spinner shows only for an expansion.
        if (Radio84079_PlaylistManager.isLoadingOrExpanding(this)) {
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio84079_track_types, R.array.Radio84079_track_files);
                needsRefreshAction = playlistExpandable;
            }
            if (Radio84079_PlaylistManager.isExpanding(this)) {
                showProgressAction();
            }
        } else {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio84079_track_types, R.array.Radio84079_track_files);
            if (playlistExpandable) {
                needsRefreshAction = true;
                loadPlaylist(!showingTrackInfo && !trackInfoRequested ? 86400000L : 0L);
            } else {
                // For a playlist that is not expandable, the list is built straight from the
                // resource arrays and filled in without the manager.
                playlist = new PlaylistBuilder(this).setPath("Radio84079/radio_playlist_427487_456237_84079").withResources(this, R.array.Radio84079_track_files, R.array.Radio84079_track_titles, R.array.Radio84079_track_descriptions, R.array.Radio84079_track_types).withExpandMode(ExpandMode.AUTOMATIC).withPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).withOwner(getClass().getName()).build();
                updateListView(listView);
            }
        }
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityHelper.onCreate(this);
        StartupHelper.initialize(this);
        // Records the display rotation at creation time.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
    }

    /**
     * Only valid indexes get entries. Each entry's item id is the list position, not the index,
     * and onContextItemSelected adds listOffset back. The ringtone entry also requires phone
     * service, and a null item still gets the sound and share entries under a generic header.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View listView, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, listView, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && hasPhoneService()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationSoundEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmSoundEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dialog 2 shows track info and keeps its inflated view in trackInfoView for onPrepareDialog
     * and onSaveInstanceState. Dialog 3 is an indeterminate progress dialog whose cancel listener
     * handles the info task.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 0:
                return DialogFactory.create(this);
            case 2:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                return new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new ClearFlagOnClickPlayer(this)).setOnCancelListener(new ClearFlagOnCancelPlayer(this)).create();
            case 3:
                ProgressDialog dialog = new ProgressDialog(this);
                dialog.setMessage(getString(R.string.getting_track_info));
                dialog.setIndeterminate(true);
                dialog.setOnCancelListener(new CancelTaskOnCancelPlayer(this));
                return dialog;
            default:
                return super.onCreateDialog(id);
        }
    }

    /**
     * The share provider gets an intent built when the menu is created. The refresh item is kept
     * only when needsRefreshAction is set, and a spinner requested earlier is applied now that the
     * item exists. Otherwise refreshItem is cleared, so later progress requests are remembered
     * instead of shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareActionEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
                provider.setShareHistoryFileName("share_history.xml");
                provider.setShareIntent(createShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        if (needsRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (refreshInProgress) {
                showProgressAction();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a running info loader, drops the service and the pending item, and clears the
     * background image's drawables.
     */
    @Override
    protected void onDestroy() {
        ActivityHelper.onDestroy(this);
        super.onDestroy();
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrack = null;
        audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Negative indexes are ignored, but the superclass still sees every click.
     */
    @Override
    protected void onListItemClick(ListView listView, View v, int position, long id) {
        int index = listOffset + position;
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(listView, v, position, id);
    }

    /**
     * Shuffle items, and repeat items without a playlist, break out of the switch and fall through
     * to ActionBarHelper and then the superclass; the rest return true. Refresh saves the scroll
     * position first so the expanded list can return to it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        Intent intent;
        switch (menuItem.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                return true;
            case R.id.refresh:
                savePosition();
                expandPlaylist();
                return true;
            case R.id.share:
                intent = createShareIntent();
                startActivity(intent);
                return true;
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    return true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    return true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    return true;
                }
                break;
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                return true;
            default:
                break;
        }
        if (ActionBarHelper.handleMenuItem(this, menuItem)) {
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Saves the list position on every pause and clears the retained-configuration flag.
     */
    @Override
    protected void onPause() {
        ActivityHelper.onPause(this);
        super.onPause();
        savePosition();
        retainingConfig = false;
    }

    /**
     * Dialog 2 fills the title and each optional section from the trackInfo fields. A section's
     * heading, rule and text are hidden together when its value is null or empty, and the title
     * falls back to track_has_no_title.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        View view;
        switch (id) {
            case 2:
                if (showingTrackInfo && trackInfoView != null) {
                    TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (titleText != null) {
                        if (trackInfoTitle == null || trackInfoTitle.length() <= 0) {
                            titleText.setText(getString(R.string.track_has_no_title));
                        } else {
                            titleText.setText(trackInfoTitle);
                        }
                    }
                    View heading = trackInfoView.findViewById(R.id.artist_heading);
                    view = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist == null || trackInfoArtist.length() <= 0) {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }
                        if (artistText != null) {
                            artistText.setVisibility(View.GONE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (view != null) {
                            view.setVisibility(View.VISIBLE);
                        }
                        if (artistText != null) {
                            artistText.setText(trackInfoArtist);
                            artistText.setVisibility(View.VISIBLE);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id.album_heading);
                    view = trackInfoView.findViewById(R.id.album_line);
                    TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum == null || trackInfoAlbum.length() <= 0) {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }
                        if (albumText != null) {
                            albumText.setVisibility(View.GONE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (view != null) {
                            view.setVisibility(View.VISIBLE);
                        }
                        if (albumText != null) {
                            albumText.setText(trackInfoAlbum);
                            albumText.setVisibility(View.VISIBLE);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id.year_heading);
                    view = trackInfoView.findViewById(R.id.year_line);
                    TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear == null || trackInfoYear.length() <= 0) {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }
                        if (yearText != null) {
                            yearText.setVisibility(View.GONE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (view != null) {
                            view.setVisibility(View.VISIBLE);
                        }
                        if (yearText != null) {
                            yearText.setText(trackInfoYear);
                            yearText.setVisibility(View.VISIBLE);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    view = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast == null || trackInfoShoutcast.length() <= 0) {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }
                        if (shoutcastText != null) {
                            shoutcastText.setVisibility(View.GONE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (view != null) {
                            view.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastText != null) {
                            shoutcastText.setText(trackInfoShoutcast);
                            shoutcastText.setVisibility(View.VISIBLE);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id.description_heading);
                    view = trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription == null || trackInfoDescription.length() <= 0) {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }
                        if (descriptionText != null) {
                            descriptionText.setVisibility(View.GONE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (view != null) {
                            view.setVisibility(View.VISIBLE);
                        }
                        if (descriptionText != null) {
                            descriptionText.setText(trackInfoDescription);
                            descriptionText.setVisibility(View.VISIBLE);
                            // A non-empty description is scrolled to the bottom through a runnable
                            // posted on the scroll view.
                            ScrollView streamInfoScroll = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (streamInfoScroll != null) {
                                streamInfoScroll.post(new ScrollToBottomRunnablePlayer(this, streamInfoScroll));
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            case 3:
                // Picks the loader from the item type: live items go to the remote loader, assets
                // to the asset loader, and anything else to the file loader. The running task is
                // stored in trackInfoTask so it can be cancelled.
                if (pendingTrack != null) {
                    AudioItem audioItem = pendingTrack;
                    boolean isLive = audioItem.getSource().isLive();
                    if (isLive) {
                        pendingTrack = audioItem;
                        RemoteTrackInfoCallback remoteCallback = new RemoteTrackInfoCallback(this, audioItem);
                        RemoteTrackInfoLoader remoteLoader = new RemoteTrackInfoLoader(remoteCallback);
                        trackInfoTask = remoteLoader;
                        remoteLoader.execute(new String[]{audioItem.getUri()});
                        return;
                    } else {
                        pendingTrack = audioItem;
                        LocalTrackInfoCallback callback = new LocalTrackInfoCallback(this, audioItem);
                        if (audioItem.isAsset()) {
                            AssetDescriptorLoader assetLoader = new AssetDescriptorLoader(callback);
                            trackInfoTask = assetLoader;
                            try {
                                String path = audioItem.getUri();
                                String folder = playlist != null ? playlist.getFolder() : null;
                                // A non-empty playlist folder prefixes the asset path; for
                                // example, folder f and URI t.mp3 open f/t.mp3.
                                if (!(folder == null || "".equals(folder))) {
                                    path = folder + "/" + path;
                                }
                                assetLoader.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                                return;
                            } catch (IOException e) {
                                e.printStackTrace();
                                trackInfoTask = null;
                                pendingTrack = null;
                                if (handler != null) {
                                    handler.post(new ShowTrackDialogRunnable(this, audioItem));
                                    return;
                                }
                                return;
                            }
                        } else {
                            FileTrackInfoTask fileLoader = new FileTrackInfoTask(callback);
                            trackInfoTask = fileLoader;
                            fileLoader.execute(new String[]{audioItem.getUri()});
                            return;
                        }
                    }
                } else if (handler != null) {
                    handler.post(new TrackInfoErrorToast(this));
                    return;
                } else {
                    return;
                }
            default:
                return;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Applies to an expandable playlist only. An EXPANDED status expands again, and a SAVED status
     * reloads the file with a 24-hour maximum age.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            ActivityHelper.onRestart();
            PlaylistStatus status = Radio84079_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    /**
     * Keeps the list state so that onResume can apply it once.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * The keys match the reads in onCreate and onRestoreInstanceState. The info dialog's scroll is
     * taken only while the dialog is showing.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (pendingTrack != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrack);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View streamInfoScroll = trackInfoView.findViewById(R.id.scrollview);
            if (streamInfoScroll != null) {
                trackInfoScrollY = streamInfoScroll.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        outState.putBoolean("NeedRefreshAction", needsRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Reloads the play mode and binds the service with the START action and PLAYER_TYPE 3 unless
     * already bound or binding. Each receiver is registered only when its field is null, so a
     * second onStart before onStop does not register twice. The UI is refreshed last.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityHelper.onStart(this);
        ActionBarHelper.refreshTheme(getSupportActionBar(), themeId);
        playerMode = PodcastPreferences.getDefaultPlayMode(this);
        if (!(serviceBound || serviceBinding)) {
            serviceBinding = true;
            Intent intent = new Intent("com.mivorio.dev456237.app427487.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev456237.app427487.extra.PLAYER_TYPE", 3);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioServiceReceiver == null) {
            IntentFilter f = new IntentFilter("com.mivorio.dev456237.app427487.broadcast.STATE_CHANGED");
            f.addAction("com.mivorio.dev456237.app427487.broadcast.NOW_PLAYING_TEXT_CHANGED");
            f.addAction("com.mivorio.dev456237.app427487.broadcast.POSITION_CHANGED");
            f.addAction("com.mivorio.dev456237.app427487.broadcast.TRACK_CHANGED");
            f.addAction("com.mivorio.dev456237.app427487.broadcast.ERROR");
            f.addCategory("android.intent.category.DEFAULT");
            audioServiceReceiver = new Radio84079$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, f);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter f = new IntentFilter("com.mivorio.dev456237.app427487.SetRingtoneService.RINGTONE_SET");
            f.addAction("com.mivorio.dev456237.app427487.SetRingtoneService.ERROR");
            f.addCategory("android.intent.category.DEFAULT");
            ringtoneReceiver = new Radio84079$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, f);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter f = new IntentFilter("com.mivorio.dev456237.app427487.Radio84079.PlaylistManager.broadcast.PLAYLIST_LOADED");
            f.addAction("com.mivorio.dev456237.app427487.Radio84079.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            f.addAction("com.mivorio.dev456237.app427487.Radio84079.PlaylistManager.broadcast.PLAYLIST_SAVED");
            f.addAction("com.mivorio.dev456237.app427487.Radio84079.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            f.addAction("com.mivorio.dev456237.app427487.Radio84079.PlaylistManager.broadcast.ERROR");
            f.addCategory("android.intent.category.DEFAULT");
            playlistReceiver = new Radio84079$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, f);
            }
        }
        refreshPlaybackUi();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
     * cache task, and unbinds. It unregisters and nulls the receivers so onStart makes new ones,
     * and drops the cached title and seek bar views so they are looked up again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (playlistExpandable && !Radio84079_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        if (serviceBound || serviceBinding) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        trackTitleView = null;
        seekBar = null;
        hideProgressAction();
        ActivityHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /** The screen's fixed default playlist mode. */
    static PlaylistMode getCurrentPlaylistMode() {
        return PlaylistMode.SEQUENTIAL;
    }

    /**
     * Static entry for other callers to play track 0; playTrack needs the list adapter to exist.
     */
    static void playFirstTrack(Radio84079 radio) {
        radio.playTrack(0);
    }
}
