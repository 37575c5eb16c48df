/*
 * Activity that lists a radio playlist and drives a bound AudioService to play it. onStart binds
 * the service and registers three receivers that update the title, time, seek bar and buttons;
 * onStop unbinds and unregisters them. The playlist is either built straight from resource arrays
 * or, when expandable, loaded, expanded and saved through Radio84077_PlaylistManager, whose
 * broadcasts replace the playlist field. Playback commands go out as intents aimed at the
 * service's class. isPlayingThisList limits most UI updates to times when the service holds a
 * matching playlist. Play and repeat modes, and the list's scroll position, are kept in shared
 * preferences.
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

public class Radio84077 extends SherlockListActivity implements View.OnClickListener {

    private static ThemeHelper themeHelper = new ThemeHelper();
    /**
     * isAutoStart returns this value; nothing in this class assigns it after initialisation.
     */
    private static boolean sAutoStart = true;
    /**
     * -1 means the theme has not been resolved yet. onCreate fills it in from ActionBarHelper, and
     * later theming and the app name lookup use it.
     */
    int themeId = -1;
    /**
     * Replaced from PodcastPreferences on every onStart.
     */
    private PlayMode playMode = PlayMode.STREAM;
    /**
     * Looked up lazily. playTrack and onStop set it back to null, and updateControls only writes
     * the title while it is null, so each new track or restart takes its title from the service
     * once.
     */
    private TextView trackTitleView;
    private ImageView backgroundImageView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private MenuItem refreshMenuItem;
    /**
     * One Toast is reused by showToast; only its text changes before each show.
     */
    private Toast toast = null;
    private View trackInfoView;
    /**
     * True when the playlist goes through the playlist manager rather than straight from
     * resources. It is restored from saved state and decides whether onRestart reloads and whether
     * onStop saves.
     */
    private boolean expandable;
    /**
     * Set true in onRetainNonConfigurationInstance and reset to false in each onPause.
     */
    private boolean configChanging;
    /**
     * Nothing in this class sets this to true, so onCreateOptionsMenu always removes the share
     * action item.
     */
    private boolean shareInMenu = false;
    /**
     * These four flags gate both adding and handling the context menu entries. Ringtone,
     * notification and alarm are off and share is on, and nothing in this class changes them.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    /**
     * Created with the activity, so the runnables that onPrepareDialog posts run on the UI thread.
     */
    private final Handler handler = new Handler();
    private ServiceConnection primaryConnection = new PrimaryPlaybackServiceConnection(this);
    private Radio84077$AudioServiceReceiver audioServiceReceiver;
    private Radio84077$PlaylistManagerReceiver playlistManagerReceiver;
    private Radio84077$SetRingtoneReceiver setRingtoneReceiver;
    /**
     * Set whenever bindService is called, including before the connection arrives. It stops
     * onStart from binding twice and lets onStop unbind a connection that has not completed yet.
     */
    private boolean bindRequested = false;

    private ServiceConnection cacheConnection = new PrimaryCacheServiceConnection(this);

    /**
     * The last title passed to setTrackTitle, kept even when the title view is missing. It is
     * saved across recreation and compared with the no_track string by the audio receiver.
     */
    String statusText;
    TrackInfoTask trackInfoTask;
    /**
     * Uses are either null-checked or behind isPlayingThisList, which returns false when this is
     * null. onDestroy clears it.
     */
    AudioService audioService;
    AudioCacheService cacheService;
    Playlist playlist;
    AudioCacheStore audioCacheStore;
    /**
     * When true, the next updateList call that has both a playlist and a service may start track
     * 0, and then clears the flag. onCreate resets it to false.
     */
    boolean reloadPending;
    boolean blinkVisible = false;
    /**
     * True while the track info dialog content is shown. It is saved across recreation, and
     * together with a pending trackInfoItem it makes onCreate load the playlist with no age
     * allowance.
     */
    boolean showingTrackInfo;
    /**
     * timeText and seekBar are found lazily and set to null in onStop (seekBar) so a later screen
     * looks them up again.
     */
    TextView timeText;
    SeekBar seekBar;
    private CacheUpdateTask cacheUpdateTask;

    boolean serviceBound = false;
    /**
     * Started and stopped by the audio service receiver as the playback state changes.
     */
    ProgressTimer progressTimer = new ProgressTimer(
            new PrimaryVisibilityToggle(this));
    /**
     * updateControls posts this on the time view one second later while the service is playing.
     */
    Runnable positionUpdater = new PrimaryProgressUpdater(this);
    int trackInfoScrollY;
    boolean audioCacheServiceBound;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose details are being fetched for dialog 3. It is saved under GettingTrackInfo
     * and cleared when loading an asset fails or the activity is destroyed.
     */
    AudioItem trackInfoItem;
    /**
     * Remembers a showRefreshProgress call made before the refresh menu item existed;
     * onCreateOptionsMenu replays it.
     */
    private boolean refreshProgressPending;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item. It is set when the playlist is
     * expandable.
     */
    private boolean needsRefreshAction;
    /**
     * The ListView state taken in onSaveInstanceState. onRestoreInstanceState reads it back, and
     * onResume applies it once and clears it.
     */
    private Parcelable listState;
    private int rotation = -1;
    // added to list positions before they are used as playlist indexes
    private int positionOffset;

    /**
     * Builds share text as "title (album, artist, year)" plus the URI when the item allows sharing
     * it, then wraps it in the listening_to string. Empty parts are skipped along with their
     * commas. Example: title "Song", no album, artist "A", year "1999" gives "Song (A, 1999)". A
     * null item wraps "".
     */
    private String describeItem(AudioItem item) {
        String r = "";
        if (item != null) {
            r = item.getTitle();
            if (r != null && r.length() > 0) {
                String album = item.getAlbum();
                String artist = item.getArtist();
                String year = item.getYear();
                String notes = "";
                boolean noteOk = false;
                if (album != null && album.length() > 0) {
                    notes = album;
                    noteOk = true;
                }
                if (artist != null && artist.length() > 0) {
                    if (noteOk) {
                        notes += ", " + artist;
                    } else {
                        notes = artist;
                    }
                    noteOk = true;
                }
                if (year != null && year.length() > 0) {
                    if (noteOk) {
                        notes += ", " + year;
                    } else {
                        notes = year;
                    }
                    noteOk = true;
                }

                if (noteOk) {
                    r += " (" + notes + ")";
                }
                if (item.shouldShareUri()) {
                    if (r.length() > 0) {
                        r += " ";
                    }
                    r += item.getUri();
                }
            } else {
                // With no title, the URI alone is described; if that is empty as well, "" is
                // wrapped.
                String location = item.getUri();
                if (location != null && location.length() > 0) {
                    r = item.getUri();
                } else {
                    r = "";
                }
            }
        }

        // The wrapper is applied on every path, including an empty description.
        r = getString(R.string.listening_to, r);
        return r;
    }

    /**
     * Maps the three RingtoneManager types to their labels for toasts. Any other value throws
     * IllegalArgumentException; setRingtone is only called with these three.
     */
    private String getTypeName(int type) {
        switch (type) {
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
    }

    /**
     * Asks the playlist manager service to load the saved JSON playlist, passing the largest
     * acceptable age in milliseconds. The receiver handles the result as PLAYLIST_LOADED, or as
     * PLAYLIST_NOT_LOADED, which falls back to expanding.
     */
    private void loadPlaylist(long notOlderThanMs) {
        Intent intent = new Intent("com.mivorio.dev456237.app427487.Radio84077.PlaylistManager.action.LOAD", null, this,
                Radio84077_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.FILENAME", "Radio84077_playlist.json");
        intent.putExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.MAX_AGE_MILLISECS", notOlderThanMs);
        startService(intent);
    }

    /**
     * The first call installs a PlaylistAdapter; later calls swap the playlist into the existing
     * adapter. Either way it then restores the saved scroll position. When a reload is pending it
     * may start track 0. Nothing happens if listView is null.
     */
    void updateList(final ListView listView) {

        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio84077));
            } else {
                // This cast requires the installed adapter to be the PlaylistAdapter set above.
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // Reads the index and pixel offset that saveListState wrote. If none were saved, the
            // list scrolls to the top (0, 0).
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }

            if (reloadPending && playlist != null && audioService != null) {
                boolean sameList = playlist.matches(audioService.getPlaylist());
                boolean autoStartPending = audioService.shouldAutoPlay();
                // Track 0 is played when the service wants to autoplay, or when it is idle and
                // holds a different list. Example: the service is idle and holds another screen's
                // list, so this screen's first track starts.
                if (autoStartPending || (audioService.isIdle() && sameList == false)) {
                    playTrack(0);
                }
                reloadPending = false;
            }
        }
    }

    /**
     * Applies the mode to this screen's playlist and to the service's playlist, which may be a
     * different object. It then stores the mode name under PLAYLIST_MODE, the key getPlayMode
     * falls back to. A null or empty toast makes the change silent, as from the options menu.
     */
    private void setPlayMode(PlaylistMode mode, String toast) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }

        Playlist currentPlaylist = null;
        if (audioService != null) {
            currentPlaylist = audioService.getPlaylist();
        }

        if (currentPlaylist != null) {
            currentPlaylist.setPlaylistMode(mode);
        }

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev456237.app427487.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if (toast != null && toast.length() > 0) {
            showToast(toast);
        }
    }

    /**
     * Sets the repeat mode through the service and on this playlist, then stores it under
     * REPEAT_MODE. As with setPlayMode, a null or empty toast shows nothing.
     */
    private void setRepeatMode(RepeatMode mode, String toast) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev456237.app427487.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (toast != null && toast.length() > 0) {
            showToast(toast);
        }
    }

    /**
     * Empty or null messages are ignored. The Toast is created once and reused, with its text
     * replaced before each show.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * The pause button only shows when the service is playing and holds this screen's list.
     * Example: isPlaying is true but the service plays another list, so play is shown and pause is
     * hidden. Both buttons are looked up lazily, and a missing one is skipped.
     */
    void updatePlayButtons(boolean isPlaying) {
        boolean sameList = isPlaying && isPlayingThisList();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null) {
            if (sameList) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            if (sameList) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Marks position as current, hands the whole playlist to the service with autostart off, and
     * starts the service's play action with TRACK_INDEX. The list adapter must already exist,
     * because the item is read from it. If the service is not bound yet, it is bound with the same
     * intent; otherwise the controls are refreshed right away.
     */
    void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }

        AudioItem item = (AudioItem) getListAdapter().getItem(position);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoStart(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this,
                    audioService.getClass());
            intent.putExtra("com.mivorio.dev456237.app427487.extra.TRACK_INDEX", position);
            startService(intent);
            // Dropping the cached title view lets updateControls take the new track's title from
            // the service.
            trackTitleView = null;
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, primaryConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateControls();
            }
        }
    }

    /**
     * Gives the service list as its playlist while keeping the service's current track. If the
     * service holds a playlist that is not the same object as this.playlist and does not match
     * list, the method returns without changing the service. If the service has no playlist, list
     * is handed over directly.
     */
    void syncServicePlaylist(Playlist list) {
        if (audioService != null && list != null) {
            Playlist audioPlaylist = audioService.getPlaylist();
            if (audioPlaylist != null) {
                // Make sure that the current track in list is the
                // current track of the service
                Playlist.ensureLoaded();
                // The comparison is made with the playlist field, not the list argument. The
                // receivers pass radio.playlist, so the two are the same object there.
                if (audioPlaylist.sameAs(playlist) == false) {
                    if (audioPlaylist.matches(list)) {

                        // The service playlist's own index is kept when it still points at the
                        // service's current item. Otherwise the current item is searched for in
                        // list, first as an item and then by URI. Example: the service is at index
                        // -1 playing an item that sits at position 5 in list, so list gets current
                        // index 5.
                        int trackIndex = audioPlaylist.getCurrentIndex();
                        if (trackIndex == -1
                                || !AudioItem.isSameItem(audioPlaylist.getItem(trackIndex),
                                audioService.getCurrentItem())) {
                            AudioItem serviceItem = audioService.getCurrentItem();
                            trackIndex = -1;
                            if (serviceItem != null) {
                                trackIndex = list.indexOf(serviceItem);
                                if (trackIndex == -1) {
                                    trackIndex = list.indexOfUri(serviceItem.getUri());
                                }
                            }
                        }

                        // If the search found nothing (-1), list keeps its current index, unless
                        // isValidIndex accepts the value.
                        if (list.isValidIndex(trackIndex)) {
                            list.setCurrentIndex(trackIndex);
                        }
                    } else {
                        return;
                    }
                }

                // Copies the service's player state into list, so rows drawn from list show the
                // live state.
                list.setPlayerState(audioService.getState());
            }

            audioService.setPlaylist(list);
            audioService.refresh();
        }
    }

    /**
     * The view is found once and then cached. The text is dropped silently when the layout has no
     * time view.
     */
    void setTimeText(String text) {
        if (timeText == null) {
            timeText = (TextView) findViewById(R.id.time_current);
        }

        if (timeText != null) {
            timeText.setText(text);
        }
    }

    /**
     * statusText is updated even when the title view cannot be found, so saved state and the
     * receivers still see the latest title.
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
     * Builds a playlist shell with no resource arrays and publishes it as the manager's current
     * playlist. It then sends EXPAND with the resource array IDs and the JSON file name, asks for
     * a save afterwards, and shows the refresh spinner. If the builder returns null, a toast is
     * shown and the list is redrawn from the current playlist instead.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev456237.app427487.Radio84077.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Radio84077_PlaylistManager.class);
        PlaylistBuilder builder = new PlaylistBuilder(this);
        Playlist list = builder.setPath("Radio84077/radio_playlist_427487_456237_84077")
                .withExpandMode(ExpandMode.AUTOMATIC)
                .withPlaylistMode(getPlayMode())
                .setRepeatMode(RepeatMode.OFF)
                .withOwner(getClass().getName())
                .build();
        if (list != null) {
            Radio84077_PlaylistManager.setCurrentPlaylist(list);
            intent.putExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio84077_track_files);
            intent.putExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio84077_track_titles);
            intent.putExtra(
                    "com.mivorio.dev456237.app427487.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio84077_track_descriptions);
            intent.putExtra(
                    "com.mivorio.dev456237.app427487.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio84077_track_types);

            intent.putExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.FILENAME",
                    "Radio84077_playlist.json");
            intent.putExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();
            // refresh the list with the current playlist
            updateList(getListView());
        }
    }

    /**
     * The local playlist's mode, else the service's, else the one stored under PLAYLIST_MODE.
     */
    final PlaylistMode getPlayMode() {
        PlaylistMode mode = null;
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlaylistMode();
            } else if (audioService != null) {
                mode = audioService.getPlaylistMode();
            } else {
                // With no stored value the default is SEQUENTIAL. A stored name that is not a
                // PlaylistMode constant makes valueOf throw IllegalArgumentException.
                mode = PlaylistMode.valueOf(getSharedPreferences("com.mivorio.dev456237.app427487.AudioActivity", MODE_PRIVATE).getString("PLAYLIST_MODE", "SEQUENTIAL"));
            }
        }
        return mode;
    }

    /**
     * Stores the first visible row and the pixel offset of its top, which updateList gives back to
     * setSelectionFromTop. The player state and current index are also stored when a playlist
     * exists. It runs from onPause and before each refresh.
     */
    private void saveListState() {
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        // With no child views, the offset is 0.
        int top = (v == null) ? 0 : v.getTop();

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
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
     * True only when both the service and this playlist exist and this playlist matches the
     * service's. Matching is decided by Playlist.matches, not by identity.
     */
    final boolean isPlayingThisList() {
        if (audioService != null && playlist != null) {
            return playlist.matches(audioService.getPlaylist());
        }
        return false;
    }

    /**
     * True only when the cache service is bound, the location is non-empty, and a file exists at
     * the cache path for it.
     */
    boolean isCached(String location) {
        return cacheService != null && location != null && location.length() > 0
                && new File(cacheService.getFilePath(location)).exists();
    }

    /**
     * A missing TelephonyManager counts as having telephony. Only PHONE_TYPE_NONE is treated as no
     * phone.
     */
    private boolean hasTelephony() {
        TelephonyManager tmManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return tmManager == null || tmManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The helper runs before super, which finishes the activity.
        ActivityHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Dispatches the control buttons by view id. Play, pause and stop send service intents. Prev
     * and next go through the service only when it holds this list. Shuffle toggles and persists
     * the play mode. Repeat cycles through its three modes.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int vid = v.getId();
            if (vid == R.id.play) {
                if (audioService != null) {
                    // The service is given this screen's playlist before play, so the play action
                    // starts from this list's current index, or 0 when there is no playlist.
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent intent = new Intent(audioService.getPlayAction(),
                            null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev456237.app427487.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev456237.app427487.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            } else if (vid == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(),
                            null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (vid == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (vid == R.id.prev) {
                if (isPlayingThisList()) {
                    Intent intent = new Intent(audioService.getPrevAction(),
                            null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            } else if (vid == R.id.next) {
                if (isPlayingThisList()) {
                    Intent intent = new Intent(audioService.getNextAction(),
                            null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.advance(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            } else if (vid == R.id.indicator_shuffle_box) {
                if (getPlayMode() == PlaylistMode.SEQUENTIAL) {
                    setPlayMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                } else {
                    setPlayMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                }
            } else if (vid == R.id.indicator_repeat_box) {
                // With no playlist the mode counts as OFF, so the first tap selects ONE_TRACK. The
                // cycle is OFF, ONE_TRACK, ALL_TRACKS, then OFF again.
                RepeatMode mode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
                switch (mode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * The menu item id carries the list position and the group id picks the action.
     * onCreateContextMenu adds groups 1, 2, 3, 4 and 6, each with the row position as id.
     * positionOffset is added here before the value is used as a playlist index. An id of -1 and
     * any unlisted group go to super. Every listed group reports handled, even when its action is
     * disabled or finds no item.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;
        int pos = item.getItemId();
        if (pos != -1) {
            pos += positionOffset;
            int group = item.getGroupId();
            switch (group) {
                case 1:
                    handled = true;
                    if (ringtoneAllowed) {
                        setRingtone(pos, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    handled = true;
                    if (notificationAllowed) {
                        setRingtone(pos, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    handled = true;
                    if (alarmAllowed) {
                        setRingtone(pos, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    handled = true;
                    if (shareAllowed) {
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem trackItem = playlist.getItem(pos);
                            if (trackItem != null) {
                                String shareString = describeItem(trackItem);
                                // If the description comes out empty, the text falls back to
                                // "listening to" plus the app name.
                                if (shareString.length() == 0) {
                                    shareString = getString(
                                            R.string.listening_to,
                                            ActionBarHelper.getAppName(this, themeId));
                                }

                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, shareString);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }

                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                case 6:
                    handled = true;
                    if (playlist != null) {
                        AudioItem trackItem = playlist.getItem(pos);
                        if (trackItem != null) {
                            trackItem.getSource().isLive();
                            trackInfoItem = trackItem;
                            // Showing dialog 3 runs onPrepareDialog(3), which starts loading
                            // trackInfoItem's details in the background.
                            showDialog(3);
                        }
                    }
                    break;
                case 14:
                    // play the item immediately
                    handled = true;
                    // Groups 14 and 15 behave the same; both start the chosen row through
                    // playTrack.
                    playTrack(pos);
                    break;
                case 15:
                    playTrack(pos);
                    handled = true;
                    break;
                case 16:
                    handled = true;
                    if (playlist != null) {
                        // Pause (16) and stop (17) only act when the chosen row is the service's
                        // current track in a matching list. For any other row they do nothing.
                        if (audioService != null && playlist.matches(audioService.getPlaylist())
                                && playlist.isCurrentIndex(pos)) {
                            audioService.refresh();
                            audioService.setAutoStart(false);
                            Intent intent = new Intent(audioService.getPauseAction(), null, this,
                                    audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case 17:
                    handled = true;
                    if (playlist != null) {
                        if (audioService != null && playlist.matches(audioService.getPlaylist())
                                && playlist.isCurrentIndex(pos)) {
                            audioService.refresh();
                            audioService.setAutoStart(false);
                            Intent intent = new Intent(audioService.getStopAction(), null, this,
                                    audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;

                case 18:
                    handled = true;
                    if (playlist != null) {
                        if (audioService != null && playlist != null) {
                            boolean changed = false;
                            // For the service's current track, the playback position is reset as
                            // well as the cached progress, and the rows are redrawn even when no
                            // cache service is bound. For other rows, only the cached progress is
                            // cleared, and only when the cache service is bound.
                            if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(pos)) {
                                // stop the track before purging
                                audioService.refresh();
                                audioService.setAutoStart(false);
                                audioService.resetPosition();
                                changed = true;
                                if (cacheService != null) {
                                    cacheService.setProgress(playlist.getUri(pos), 0);
                                }
                            } else {
                                if (cacheService != null) {
                                    cacheService.setProgress(playlist.getUri(pos), 0);
                                    changed = true;
                                }
                            }

                            if (changed) {
                                BaseAdapter adapter = (BaseAdapter) getListAdapter();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                    break;

                case 11:
                    handled = true;
                    if (playlist != null) {
                        AudioItem trackItem = playlist.getItem(pos);
                        if (trackItem != null) {
                            // Only downloadable, non-live items are fetched. The bound cache
                            // service is called directly; otherwise AudioCacheService is started
                            // with a DOWNLOAD intent. Group 11 asks for autoplay and group 12,
                            // below, does not.
                            if (trackItem.isDownloadable() && !trackItem.getSource().isLive()) {
                                if (cacheService != null) {
                                    cacheService.startDownload(trackItem.getUri(), false, true);
                                } else {
                                    Intent intent = new Intent(
                                            "com.mivorio.dev456237.app427487.AudioCache.action.DOWNLOAD",
                                            null,
                                            getApplicationContext(),
                                            AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev456237.app427487.extra.FROM_URI",
                                            trackItem.getUri());
                                    intent.putExtra("com.mivorio.dev456237.app427487.extra.AUTOPLAY", true);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;
                case 12:
                    handled = true;
                    if (playlist != null) {
                        AudioItem trackItem = playlist.getItem(pos);
                        if (trackItem != null) {
                            if (trackItem.isDownloadable() && !trackItem.getSource().isLive()) {
                                if (cacheService != null) {
                                    cacheService.startDownload(trackItem.getUri(), false, false);
                                } else {
                                    Intent intent = new Intent(
                                            "com.mivorio.dev456237.app427487.AudioCache.action.DOWNLOAD",
                                            null,
                                            getApplicationContext(),
                                            AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev456237.app427487.extra.FROM_URI",
                                            trackItem.getUri());
                                    intent.putExtra("com.mivorio.dev456237.app427487.extra.AUTOPLAY", false);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;

                case 13:
                    handled = true;
                    // Cancelling needs the bound cache service; unlike download and delete, there
                    // is no intent fallback.
                    if (playlist != null && cacheService != null) {
                        AudioItem trackItem = playlist.getItem(pos);
                        if (trackItem != null) {
                            cacheService.cancelDownload(trackItem.getUri());
                        }
                    }
                    break;

                case 19:
                    handled = true;
                    if (playlist != null) {
                        AudioItem trackItem = playlist.getItem(pos);
                        if (trackItem != null) {
                            if (cacheService != null) {
                                // Deletes the cached copy through the bound service, or by
                                // starting AudioCacheService with DELETE when it is not bound.
                                cacheService.removeCachedFile(trackItem.getUri());
                            } else {
                                Intent intent = new Intent(
                                        "com.mivorio.dev456237.app427487.AudioCache.action.DELETE",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev456237.app427487.extra.FROM_URI",
                                        trackItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;

                default:
                    return super.onContextItemSelected(item);
            }
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /**
     * Inflates the radio controls, wires the buttons, applies the theme, and restores saved state.
     * It then picks the playlist source. If the manager is idle, an expandable list is loaded from
     * its saved file and any other list is built from resources and shown. If the manager is busy,
     * it only recomputes the flags and shows the spinner while expanding.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            // NO_ID leaves the inflated controls with the id from their own layout.
            stub.setInflatedId(View.NO_ID);
            View view = stub.inflate();
            if (view == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView title = (TextView) view.findViewById(R.id.track_title);
                if (title != null) {
                    // The fixed colour string always parses, so the catch only guards the call.
                    try {
                        int c = Color.parseColor("#bebebe");
                        title.setTextColor(c);
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        }

        // Set the onclick listeners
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

        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.applyStyle(actionBar, false, themeHelper.resolve(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

        ListView lv = getListView();
        registerForContextMenu(lv);

        backgroundImageView = (ImageView) this.findViewById(R.id.background_image);

        if (backgroundImageView != null) {
            ImageLoader.load(backgroundImageView, getResources(), R.drawable.radio84077_background_image);
        }

        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(0x7F333333);
        }

        boolean threadRunning = false;
        boolean savedInstanceStateExists = savedInstanceState != null;

        if (savedInstanceStateExists) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = (AudioItem) savedInstanceState
                    .getParcelable("GettingTrackInfo");
            // A pending trackInfoItem counts as a running task, just like a visible track info
            // dialog.
            threadRunning = showingTrackInfo || trackInfoItem != null;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // The restored title goes through setTrackTitle, so it reaches the title view as well
            // as statusText.
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            refreshProgressPending = savedInstanceState
                    .getBoolean("StartProgressWhenActionReady");
            needsRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            expandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        reloadPending = false;

        if (Radio84077_PlaylistManager.isLoadingOrExpanding(this) == false) {
            expandable = Playlist.isExpandable(this,
                    R.array.Radio84077_track_types,
                    R.array.Radio84077_track_files);
            if (expandable) {
                needsRefreshAction = true;
                final long oneDayMs = 86400000L;
                // While track info is showing or being fetched the age limit is 0; otherwise it is
                // one day (86 400 000 ms = 24 × 60 × 60 × 1000).
                loadPlaylist(showingTrackInfo || threadRunning ? 0
                        : oneDayMs);
            } else {
                PlaylistBuilder builder = new PlaylistBuilder(this);
                // A non-expandable list is built straight from the four resource arrays and shown
                // at once, without the playlist manager.
                playlist = builder.setPath("Radio84077/radio_playlist_427487_456237_84077")
                        .withResources(this, R.array.Radio84077_track_files,
                                R.array.Radio84077_track_titles,
                                R.array.Radio84077_track_descriptions,
                                R.array.Radio84077_track_types)
                        .withExpandMode(ExpandMode.AUTOMATIC)
                        .withPlaylistMode(getPlayMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .withOwner(getClass().getName())
                        .build();
                updateList(lv);
            }
        } else {
            // On a fresh start while the manager is busy, the flags are recomputed. On recreation
            // they are kept from the bundle.
            if (savedInstanceState == null) {
                expandable = Playlist.isExpandable(this,
                        R.array.Radio84077_track_types,
                        R.array.Radio84077_track_files);
                needsRefreshAction = expandable;
            }

            // The spinner may only be recorded as pending here, because the options menu does not
            // exist yet.
            if (Radio84077_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Ensure that the music stream can be controlled using hardware buttons
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityHelper.onCreate(this);
        StartupHelper.initialize(this);

        // The current display rotation is recorded once per creation.
        Display defaultDisplay = ((WindowManager) getSystemService(WINDOW_SERVICE))
                .getDefaultDisplay();
        if (defaultDisplay != null) {
            rotation = defaultDisplay.getRotation();
        }
    }

    /**
     * Adds a header with the item title and the entries allowed by the flags, but only for rows
     * whose adjusted position is a valid playlist index. Each entry's id is the raw row position,
     * and onContextItemSelected adds positionOffset to it again.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int pos = info.position + positionOffset;

        if (playlist != null && playlist.isValidIndex(pos)) {
            AudioItem item = playlist.getItem(pos);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                // Track info (group 6) is offered only when the row has an item; without one, the
                // header falls back to a generic title.
                menu.add(6, info.position, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);

            }

            // The ringtone entry also needs hasTelephony to be true.
            if (ringtoneAllowed && hasTelephony()) {
                menu.add(1, info.position, 0,
                        R.string.audio_context_menu_ringtone);
            }

            if (notificationAllowed) {
                menu.add(2, info.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }

            if (alarmAllowed) {
                menu.add(3, info.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }

            if (shareAllowed) {
                menu.add(4, info.position, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Called once per dialog id. Id 0 comes from DialogFactory. Id 2 is the track info dialog; its
     * inflated view is kept in trackInfoView for onPrepareDialog to fill. Id 3 is an indeterminate
     * progress dialog shown while details load, and its cancel listener is given this activity.
     * Other ids go to super.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dlg = null;

        switch (id) {
            case 0:
                dlg = DialogFactory.create(this);
                break;

            case 2:
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info,
                        null);

                dlg = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok,
                                new ClickDialogListener(this))
                        .setOnCancelListener(new CancelDialogListener(this))
                        .create();
                break;

            case 3:
                ProgressDialog gettingTrackInfoDialog = new ProgressDialog(this);
                String msg = getString(R.string.getting_track_info);
                gettingTrackInfoDialog.setMessage(msg);
                gettingTrackInfoDialog.setIndeterminate(true);
                gettingTrackInfoDialog.setOnCancelListener(new CancelTaskDialogListener(this));
                dlg = gettingTrackInfoDialog;
                break;

            default:
                dlg = super.onCreateDialog(id);
                break;
        }

        return dlg;
    }

    /**
     * The share action item is removed unless shareInMenu is set. The refresh item is kept only
     * when needsRefreshAction is true, and it is then cached in refreshMenuItem so a pending
     * spinner can be shown on it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (shareInMenu) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider actionProvider = (ShareActionProvider) shareItem
                        .getActionProvider();
                // This relies on the share item in radio_list_options_menu having a
                // ShareActionProvider.
                actionProvider.setShareHistoryFileName("share_history.xml");
                actionProvider.setShareIntent(createShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        if (needsRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshProgressPending) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any running track info task, drops the service and item references, and clears the
     * background image and background drawables.
     */
    @Override
    protected void onDestroy() {
        ActivityHelper.onDestroy(this);
        super.onDestroy();
        AudioService serviceLocal = audioService;

        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        trackInfoItem = null;
        audioService = null;

        if (backgroundImageView != null) {
            backgroundImageView.setImageDrawable(null);
            backgroundImageView.setBackgroundDrawable(null);
            backgroundImageView = null;
        }
    }

    /**
     * positionOffset is added before playTrack. A negative result is ignored, but the click still
     * reaches super.
     */
    @Override
    protected void onListItemClick(ListView list, View v, int pos, long id) {
        int index = pos + positionOffset;

        if (index >= 0) {
            playTrack(index);
        }

        super.onListItemClick(list, v, pos, id);
    }

    /**
     * Handles stop, refresh, share, shuffle and repeat items. Anything not marked handled goes to
     * ActionBarHelper and then to super. The shuffle items change the mode but stay unhandled, so
     * they also reach those handlers.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        Intent shareIntent;

        switch (item.getItemId()) {
            case R.id.stop:
                handled = true;
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                }
                break;
            case R.id.refresh:
                handled = true;
                // The scroll position is saved first, because expanding replaces the list and
                // updateList restores from the saved values.
                saveListState();
                expandPlaylist();
                break;
            case R.id.share:
                handled = true;
                shareIntent = createShareIntent();
                startActivity(shareIntent);
                break;
            case R.id.shuffle_mode_on:
                setPlayMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlayMode(PlaylistMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    handled = true;
                    setRepeatMode(RepeatMode.OFF, null);
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    handled = true;
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    handled = true;
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                }
                break;

            case R.id.goto_current_track:
                handled = true;
                if (playlist != null) {
                    AudioService serviceLocal = audioService;
                }

                Toast.makeText(this, R.string.no_current_track,
                        Toast.LENGTH_LONG).show();
                break;

            default:
                break;
        }
        return handled || ActionBarHelper.handleMenuItem(this, item)
                || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Saves the scroll position each time the activity leaves the foreground.
        ActivityHelper.onPause(this);
        super.onPause();
        saveListState();
        configChanging = false;
    }

    /**
     * Dialog 2 fills trackInfoView from the trackInfo* fields. An empty title gets a placeholder,
     * and each detail row is shown or hidden with its heading and divider. Dialog 3 starts a
     * background loader chosen by the item's kind. Results reach the listener objects passed to
     * the loaders.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                View detail;

                TextView title = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (title != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        title.setText(trackInfoTitle);
                    } else {
                        title.setText(getString(R.string.track_has_no_title));
                    }
                }

                detail = trackInfoView.findViewById(R.id.artist_heading);
                View detailLine = trackInfoView
                        .findViewById(R.id.artist_line);
                TextView detailText = (TextView) trackInfoView
                        .findViewById(R.id.artist_text);
                // Each detail row follows the same rule: a non-empty value shows its heading,
                // divider line and text, and a null or empty value hides all three.
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (detail != null) {
                        detail.setVisibility(View.VISIBLE);
                    }
                    if (detailLine != null) {
                        detailLine.setVisibility(View.VISIBLE);
                    }
                    if (detailText != null) {
                        detailText.setText(trackInfoArtist);
                        detailText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (detail != null) {
                        detail.setVisibility(View.GONE);
                    }
                    if (detailLine != null) {
                        detailLine.setVisibility(View.GONE);
                    }
                    if (detailText != null) {
                        detailText.setVisibility(View.GONE);
                    }
                }

                detail = trackInfoView.findViewById(R.id.album_heading);
                detailLine = trackInfoView.findViewById(R.id.album_line);
                detailText = (TextView) trackInfoView
                        .findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (detail != null) {
                        detail.setVisibility(View.VISIBLE);
                    }
                    if (detailLine != null) {
                        detailLine.setVisibility(View.VISIBLE);
                    }
                    if (detailText != null) {
                        detailText.setText(trackInfoAlbum);
                        detailText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (detail != null) {
                        detail.setVisibility(View.GONE);
                    }
                    if (detailLine != null) {
                        detailLine.setVisibility(View.GONE);
                    }
                    if (detailText != null) {
                        detailText.setVisibility(View.GONE);
                    }
                }

                detail = trackInfoView.findViewById(R.id.year_heading);
                detailLine = trackInfoView.findViewById(R.id.year_line);
                detailText = (TextView) trackInfoView
                        .findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (detail != null) {
                        detail.setVisibility(View.VISIBLE);
                    }
                    if (detailLine != null) {
                        detailLine.setVisibility(View.VISIBLE);
                    }
                    if (detailText != null) {
                        detailText.setText(trackInfoYear);
                        detailText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (detail != null) {
                        detail.setVisibility(View.GONE);
                    }
                    if (detailLine != null) {
                        detailLine.setVisibility(View.GONE);
                    }
                    if (detailText != null) {
                        detailText.setVisibility(View.GONE);
                    }
                }

                detail = trackInfoView.findViewById(R.id.shoutcast_heading);
                detailLine = trackInfoView.findViewById(R.id.shoutcast_line);
                detailText = (TextView) trackInfoView
                        .findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (detail != null) {
                        detail.setVisibility(View.VISIBLE);
                    }
                    if (detailLine != null) {
                        detailLine.setVisibility(View.VISIBLE);
                    }
                    if (detailText != null) {
                        detailText.setText(trackInfoShoutcast);
                        detailText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (detail != null) {
                        detail.setVisibility(View.GONE);
                    }
                    if (detailLine != null) {
                        detailLine.setVisibility(View.GONE);
                    }
                    if (detailText != null) {
                        detailText.setVisibility(View.GONE);
                    }
                }

                detail = trackInfoView.findViewById(R.id.description_heading);
                detailLine = trackInfoView.findViewById(R.id.description_line);
                detailText = (TextView) trackInfoView
                        .findViewById(R.id.description_text);
                if (trackInfoDescription != null
                        && trackInfoDescription.length() > 0) {
                    if (detail != null) {
                        detail.setVisibility(View.VISIBLE);
                    }
                    if (detailLine != null) {
                        detailLine.setVisibility(View.VISIBLE);
                    }
                    if (detailText != null) {
                        detailText.setText(trackInfoDescription);
                        detailText.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView) trackInfoView
                                .findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted to the scroll view's queue, so the scroll happens after the
                            // current layout pass instead of immediately.
                            scrollView
                                    .post(new ScrollToPositionRunnable2(this, scrollView));
                        }
                    }
                } else {
                    if (detail != null) {
                        detail.setVisibility(View.GONE);
                    }
                    if (detailLine != null) {
                        detailLine.setVisibility(View.GONE);
                    }
                    if (detailText != null) {
                        detailText.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            AudioItem trackItem = trackInfoItem;
            if (trackItem != null) {
                // Live streams are read remotely from their URI. Bundled assets are opened through
                // an AssetFileDescriptor. Anything else is read as a file from its URI. Each
                // loader is kept in trackInfoTask so it can be cancelled later.
                if (trackItem.getSource().isLive()) {
                    trackInfoItem = trackItem;
                    PrimaryRadioMetadataListener listener = new PrimaryRadioMetadataListener(this, trackItem);
                    RemoteTrackInfoLoader streamTask = new RemoteTrackInfoLoader(listener);
                    trackInfoTask = streamTask;
                    streamTask.execute(trackItem.getUri());
                } else if (trackItem.isAsset()) {
                    trackInfoItem = trackItem;
                    PrimaryTrackInfoListener listener = new PrimaryTrackInfoListener(this, trackItem);
                    AssetDescriptorLoader trackInfoTask = new AssetDescriptorLoader(listener);
                    this.trackInfoTask = trackInfoTask;
                    try {
                        String assetPath = trackItem.getUri();
                        String folder = playlist != null ? playlist.getFolder() : null;
                        // A non-empty playlist folder is put in front of the asset name. Example:
                        // folder "radio" and URI "a.mp3" give "radio/a.mp3".
                        if (folder != null && !"".equals(folder)) {
                            assetPath = folder + "/" + assetPath;
                        }
                        AssetFileDescriptor afd = getAssets().openFd(assetPath);
                        trackInfoTask.execute(afd);
                    } catch (IOException e) {
                        e.printStackTrace();
                        this.trackInfoTask = null;
                        trackInfoItem = null;
                        if (handler != null) {
                            handler.post(new PrimaryTrackInfoRunnable(this, trackItem));
                        }
                    }
                } else {
                    trackInfoItem = trackItem;
                    PrimaryTrackInfoListener listener = new PrimaryTrackInfoListener(this, trackItem);
                    FileTrackInfoTask fileTask = new FileTrackInfoTask(listener);
                    trackInfoTask = fileTask;
                    fileTask.execute(trackItem.getUri());
                }
            } else if (handler != null) {
                // Without an item to describe, an error toast runnable is posted.
                handler.post(new PrimaryErrorToastRunnable(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Only expandable lists are refreshed on restart. An EXPANDED status re-expands, SAVED
        // reloads with a one-day limit, and other statuses leave the list unchanged.
        if (expandable) {
            ActivityHelper.onRestart();
            PlaylistStatus status = Radio84077_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The state is only held here; onResume applies it after the list has been set up again.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The saved state is applied once and then dropped, so later resumes keep the user's
        // current scroll.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Records that the activity is being recreated for a configuration change.
        configChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Writes every key that onCreate and onRestoreInstanceState read back. The track info scroll
     * offset is refreshed only while that dialog is showing; otherwise the last stored value is
     * written.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView
                    .findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        outState.putBoolean("StartProgressWhenActionReady", refreshProgressPending);
        outState.putBoolean("NeedRefreshAction", needsRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", expandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the audio service once, with bindRequested guarding against a second bind. It then
     * registers the audio, ringtone and playlist manager receivers; each is only created while its
     * field is null. Finally it refreshes the controls from whatever service is already bound.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityHelper.onStart(this);
        ActionBarHelper.refreshTheme(getSupportActionBar(), themeId);
        playMode = PodcastPreferences.getDefaultPlayMode(this);

        if (serviceBound == false && bindRequested == false) {
            bindRequested = true;
            // START with BIND_AUTO_CREATE creates the service if needed, and its connection is
            // handled by primaryConnection.
            Intent songIntent = new Intent("com.mivorio.dev456237.app427487.audio.action.START", null, this,
                    AudioService.class);
            songIntent.putExtra("com.mivorio.dev456237.app427487.extra.PLAYER_TYPE", 3);
            bindService(songIntent, primaryConnection,
                    Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev456237.app427487.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev456237.app427487.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev456237.app427487.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev456237.app427487.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev456237.app427487.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio84077$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev456237.app427487.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev456237.app427487.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Radio84077$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev456237.app427487.Radio84077.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev456237.app427487.Radio84077.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev456237.app427487.Radio84077.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev456237.app427487.Radio84077.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev456237.app427487.Radio84077.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio84077$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        updateControls();
    }

    /**
     * An expandable playlist is saved unless the manager is already saving or expanding it. The
     * connection is unbound if it is bound or still pending, and the receivers are unregistered
     * and set to null so onStart registers new ones. Cached views are dropped and the spinner is
     * hidden.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (expandable && Radio84077_PlaylistManager.isSavingOrExpanding(this) == false) {
            savePlaylist();
        }

        if (cacheUpdateTask != null) {
            cacheUpdateTask.cancel(true);
            cacheUpdateTask = null;
        }

        if (serviceBound || bindRequested) {
            unbindService(primaryConnection);
            serviceBound = false;
            bindRequested = false;
        }

        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();

        ActivityHelper.onStop(this);
    }

    /**
     * Publishes this playlist as the manager's current playlist, then sends SAVE with the JSON
     * file name. The intent itself carries no playlist.
     */
    final void savePlaylist() {
        Intent intent = new Intent(
                "com.mivorio.dev456237.app427487.Radio84077.PlaylistManager.action.SAVE",
                null,
                this,
                Radio84077_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.FILENAME",
                "Radio84077_playlist.json");
        Radio84077_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Prefers the service's now-playing text, leaving out the no_track placeholder, plus the item
     * URI when sharing it is allowed. Without a service track, it describes this playlist's
     * current item. Empty text falls back to "listening to" plus the app name. Example: now
     * playing "Song" with a shareable URI "u" gives the listening_to text for "Song", then " u".
     */
    private Intent createShareIntent() {
        Intent shareIntent;
        String playing = "";
        if (audioService != null && audioService.hasTrack()) {
            String nowPlaying = audioService.getNowPlayingText();
            if (nowPlaying != null && nowPlaying.length() > 0
                    && !nowPlaying.equals(getString(R.string.no_track))) {
                playing = getString(R.string.listening_to, nowPlaying);
            }

            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.shouldShareUri()) {
                if (playing.length() > 0) {
                    playing += " ";
                }
                playing += item.getUri();
            }

        } else if (playlist != null) {
            if (playlist.getCurrentIndex() != -1) {
                playing = describeItem(playlist.getCurrentItem());
            }
        }

        if (playing.length() == 0) {
            playing = getString(R.string.listening_to,
                    ActionBarHelper.getAppName(this, themeId));
        }

        shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, playing);
        return shareIntent;
    }

    /**
     * Needs mounted external storage and a non-stream track. TYPE_RINGTONE is refused when
     * hasTelephony is false. The item, its folder and the type go to SetRingtoneService.
     */
    private void setRingtone(int pos, int type) {
        String state = Environment.getExternalStorageState();
        boolean storageAvailable = Environment.MEDIA_MOUNTED.equals(state);
        if (!storageAvailable) {
            Toast.makeText(
                    this,
                    getString(R.string.unable_to_set_no_external_storage,
                            getTypeName(type)), Toast.LENGTH_LONG).show();
        } else {
            if (playlist != null) {
                // An invalid index gives a null item, which shows the could-not-get-item toast.
                AudioItem item = playlist.isValidIndex(pos) ? playlist
                        .getItem(pos) : null;
                if (item != null) {
                    if (item.getSource().isLive()) {
                        Toast.makeText(
                                this,
                                getString(R.string.unable_to_set_live_stream,
                                        getTypeName(type)), Toast.LENGTH_LONG)
                                .show();
                    } else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev456237.app427487.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev456237.app427487.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        intent.putExtra("com.mivorio.dev456237.app427487.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * With no refresh item yet, the request is only recorded; onCreateOptionsMenu shows the
     * spinner once the item exists.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshProgressPending = false;
        } else {
            refreshProgressPending = true;
        }
    }

    /**
     * The pending flag is cleared as well, so a menu created later does not show an old spinner.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        refreshProgressPending = false;
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService serviceLocal = audioService;
    }

    /**
     * Acts only when the service holds this list. The title is taken from the service only while
     * trackTitleView is null. A position of -1, or no track at all, shows "0:00". While the
     * service is playing and the time view exists, positionUpdater is scheduled for one second
     * later.
     */
    final void updateControls() {
        if (audioService != null && isPlayingThisList()) {
            boolean playing = audioService.hasTrack();
            String title = null;
            if (playing) {
                if (trackTitleView == null) {
                    title = audioService.getNowPlayingText();
                    setTrackTitle(title);
                }

                int position = audioService.getPosition();
                if (position != -1) {
                    setTimeText(TimeFormatter.format(position));
                } else {
                    setTimeText("0:00");
                }

                if (audioService.isPlaying() && timeText != null) {
                    timeText.postDelayed(positionUpdater, 1000L);
                }
            } else {
                setTimeText("0:00");
            }

            boolean isPlaying = audioService.isPlaying();
            updatePlayButtons(isPlaying);
        }
    }


    /** Whether the service should start playing by itself once it holds this screen's playlist. */
    static boolean isAutoStart() {
        return sAutoStart;
    }
}
