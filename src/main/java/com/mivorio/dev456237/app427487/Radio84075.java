/*
 * Runs the radio screen: a list of tracks built from resource arrays or from a cached JSON
 * playlist, playback controls, a context menu per track and a track-info dialog. Playlists come
 * from a separate playlist manager service, reached through start intents and answered by
 * broadcasts that the nested receivers apply; playback is done by a bound audio service that is
 * also driven by start intents. onStart binds the service and registers the three receivers and
 * onStop undoes both and saves the playlist, so these lifetimes follow the visible period. State
 * shared with the receivers and helper listener classes lives in package-visible fields and static
 * bridge methods.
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

public class Radio84075 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Dialog ids passed to showDialog and matched in onCreateDialog and onPrepareDialog.
     */
    private static final int DIALOG_WAIT = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;
    /**
     * Context menu group ids; onContextItemSelected dispatches on them, so each must stay
     * distinct.
     */
    private static final int GROUP_RINGTONE = 1;
    private static final int GROUP_NOTIFICATION = 2;
    private static final int GROUP_ALARM = 3;
    private static final int GROUP_SHARE = 4;
    private static final int GROUP_TRACK_INFO = 6;
    private static final int GROUP_DOWNLOAD = 11;
    private static final int GROUP_STREAM = 12;
    private static final int GROUP_STOP_DOWNLOAD = 13;
    private static final int GROUP_PLAY_LOCAL = 14;
    private static final int GROUP_STREAM_OR_DOWNLOAD = 15;
    private static final int GROUP_PAUSE = 16;
    private static final int GROUP_STOP = 17;
    private static final int GROUP_CLEAN_UP = 18;
    private static final int GROUP_DELETE = 19;
    /**
     * Keys in the activity's private preferences written by savePosition; refreshList reads the
     * list index and top back.
     */
    private static final String KEY_PLAYER_STATE = "playerState";
    private static final String KEY_CURRENT_TRACK = "currentTrack";
    private static final String KEY_LIST_INDEX = "listIndex";
    private static final String KEY_LIST_TOP = "listTop";
    /**
     * Bundle keys written in onSaveInstanceState and read in onCreate, except the list state,
     * which onRestoreInstanceState reads.
     */
    private static final String KEY_LOADING_TRACK = "GettingTrackInfo";
    private static final String KEY_SCROLL_VIEW_Y = "TrackInfoScrollY";
    private static final String KEY_DIALOG_VISIBLE = "ShowingTrackInfo";
    private static final String KEY_SHOW_REFRESH_PROGRESS = "StartProgressWhenActionReady";
    private static final String KEY_NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String KEY_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
    private static final String KEY_TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String KEY_TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String KEY_TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String KEY_TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String KEY_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String KEY_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String KEY_LIST_STATE = "listState";
    private static final String KEY_STATUS_TEXT = "StatusText";
    private static final String LIST_COMPONENT = "list";
    /**
     * Static, so one instance serves every instance of this screen; onCreate asks it for the style
     * of the "list" component.
     */
    private static ThemeHelper themeProvider = new ThemeHelper();
    /**
     * Set from the resource arrays in onCreate or from the saved bundle; gates saving in onStop
     * and reloading in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * The playlist shown in the list; the service may hold another object, which matches and
     * sameAs compare against.
     */
    Playlist playlist;
    /**
     * Added to a list position to give the playlist index, in the context menu handlers and in
     * onListItemClick.
     */
    private int playlistOffset;
    /**
     * Set in onRetainNonConfigurationInstance and cleared in onPause.
     */
    private boolean retainingConfig;
    /**
     * Null until the player connection supplies the service and again after onDestroy; almost
     * every control checks it first.
     */
    AudioService audioService;
    AudioCacheService audioCacheService;
    SeekBar seekBar;
    /**
     * The ringtone, notification and alarm flags start false; onCreateContextMenu adds their
     * entries only when true and onContextItemSelected checks them again.
     */
    private boolean ringtoneAllowed = false;

    private boolean notificationAllowed = false;

    private boolean alarmAllowed = false;

    private boolean shareAllowed = true;
    /**
     * When false, onCreateOptionsMenu removes the share action provider item.
     */
    private boolean shareEnabled = false;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; set when the playlist is
     * expandable.
     */
    private boolean needRefreshAction;
    /**
     * True while a spinner is wanted but refreshItem does not exist yet; onCreateOptionsMenu
     * applies it once the menu is built.
     */
    private boolean showRefreshProgress;
    /**
     * List scroll state taken in onSaveInstanceState or onRestoreInstanceState, applied once in
     * onResume.
     */
    private Parcelable listState;
    AudioItem trackInfoItem;
    private MenuItem refreshItem;
    private Radio84075$AudioServiceReceiver audioServiceReceiver;
    private Radio84075$SetRingtoneReceiver setRingtoneReceiver;
    private Radio84075$PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Replaced in onStart by the default play mode from the preferences.
     */
    private PlayMode playerType = PlayMode.STREAM;
    /**
     * One toast is reused so that quick messages replace each other rather than queue.
     */
    private Toast toast = null;
    /**
     * Found lazily by setTimeText; startProgressTimer does nothing while it is still null.
     */
    TextView currentTimeView;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * bindRequested stops a second bindService while one is pending; onStop unbinds when either
     * flag is set and clears both.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;

    /**
     * -1 means not yet resolved; onCreate resolves it once.
     */
    int themeId = -1;
    boolean showingTrackInfo;

    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoDescription;
    String trackInfoShoutcast;
    TrackInfoTask trackInfoTask;
    AudioCacheStore audioCacheStore;
    private CacheRefreshTask cacheSyncTask;
    private View trackInfoView;
    /**
     * Cleared in onCreate; while set, refreshList may start track 0 after the adapter is built.
     */
    boolean selectionRestorePending;
    boolean blinkVisible = false;
    /**
     * Created on the thread that builds the activity, so posted track-info runnables run on that
     * thread.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation read at the end of onCreate.
     */
    private int lastRotation = -1;

    /**
     * Static, so the value is shared by every instance of this screen; isAutoStart returns it.
     */
    private static boolean sAutoStart = true;
    boolean audioCacheServiceBound;

    /**
     * Both connections keep a reference to this activity and fill its service fields.
     */
    private ServiceConnection playerConnection = new PlaybackServiceConnectionAlt(this);
    private ServiceConnection audioConnection = new CacheServiceConnectionAlt(this);
    String statusText;
    ProgressTimer progressTimer = new ProgressTimer(new BlinkRunnableAlt(this));

    /**
     * Posted with a one-second delay on the time view by updateNowPlaying while the service is
     * playing.
     */
    Runnable progressUpdater = new ProgressUpdateRunnableAlt(this);

    // accessors used by the receivers and helper classes of this activity
    static String formatTime(int position) {
        // Delegates to TimeFormatter; the service receiver uses it for POSITION_CHANGED positions.
        return TimeFormatter.format(position);
    }

    /**
     * Builds the share text for one track and always wraps the result in the listening_to string,
     * so a null track still yields that string with an empty title.
     */
    private String buildNowPlayingText(AudioItem track) {
        String title = "";
        if (track != null) {
            title = track.getTitle();
            // No title: the URI is used alone, without album, artist, year or the shared URI
            // suffix.
            if ((title == null) || (title.length() <= 0)) {
                title = track.getUri();
                if ((title == null) || (title.length() <= 0)) {
                    title = "";
                } else {
                    // no title, use the name
                    title = track.getUri();
                }
            } else {
                String album = track.getAlbum();
                String artist = track.getArtist();
                String year = track.getYear();
                boolean hasAlbum = (album != null) && (album.length() > 0);
                boolean hasArtist = (artist != null) && (artist.length() > 0);
                boolean hasYear = (year != null) && (year.length() > 0);
                // Present details are joined in parentheses in album, artist, year order; for
                // example title "Song", album "A", no artist, year "1999" gives "Song (A, 1999)".
                if (hasAlbum || hasArtist || hasYear) {
                    title += " (";
                    if (hasAlbum) {
                        title += album;
                        if (hasArtist) {
                            title += ", " + artist;
                        }
                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else if (hasArtist) {
                        title += artist;
                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else if (hasYear) {
                        title += year;
                    }
                    title += ")";
                }
                // A shareable URI is appended after one space, giving "Song (A, 1999) uri".
                if (track.shouldShareUri()) {
                    if (title.length() > 0) {
                        title += " ";
                    }
                    title += track.getUri();
                }
            }
        }
        return getString(R.string.listening_to, title);
    }

    /**
     * trackId is a playlist index. Live streams are refused. A plain ringtone needs
     * hasTelephony() to be true; notification and alarm types skip that check.
     */
    private void requestSetRingtone(int trackId, int ringtoneType) {
        // Make sure we have access to the external storage
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // getRingtoneTypeName throws for any type other than ringtone, notification or alarm,
            // so callers pass only those three.
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
            return;
        }

        // Get the selected playlist item
        AudioItem track = null;

        if (playlist != null) {
            // An invalid index leaves track null, which ends in the could-not-get-item toast
            // below.
            if (playlist.isValidIndex(trackId)) {
                track = playlist.getItem(trackId);
            }
            if (track != null) {
                // Live sources are refused because only a finished file can be set as a sound.
                if (track.getSource().isLive()) {
                    Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                } else if ((hasTelephony()) || (ringtoneType != RingtoneManager.TYPE_RINGTONE)) {
                    // start the service that sets the ringtone, notification or alarm sound
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    // The service gets the item, the playlist folder and the sound type; its
                    // outcome comes back as RINGTONE_SET or ERROR broadcasts.
                    intent.putExtra("com.mivorio.dev456237.app427487.SetRingtoneService.AUDIO_ITEM", track);
                    intent.putExtra("com.mivorio.dev456237.app427487.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                    intent.putExtra("com.mivorio.dev456237.app427487.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                    startService(intent);
                } else {
                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the JSON playlist, passing maxAge in milliseconds; the
     * answer comes back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent("com.mivorio.dev456237.app427487.Radio84075.PlaylistManager.action.LOAD", null, this, Radio84075_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.FILENAME", "Radio84075_playlist.json");
        intent.putExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Builds the adapter on first use and later only swaps its playlist, then restores the saved
     * scroll position; does nothing without a list view.
     */
    private void refreshList(ListView listView) {
        if (listView != null) {
            PlaylistAdapter adapter = null;
            if (getListAdapter() == null) {
                // create adapter
                adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio84075);
                setListAdapter(adapter);
            } else {
                adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // The index and top written by savePosition put the same row back at the same pixel
            // offset; with nothing saved both are 0 and the list starts at the top.
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                int index = prefs.getInt(KEY_LIST_INDEX, 0);
                int top = prefs.getInt(KEY_LIST_TOP, 0);
                getListView().setSelectionFromTop(index, top);
            }
            // A pending restore starts track 0 when the service is preparing, or is busy with a
            // different playlist, then clears the flag so this runs once.
            if (selectionRestorePending && (playlist != null) && (audioService != null)) {
                boolean samePlaylist = playlist.matches(audioService.getPlaylist());
                if (audioService.isPreparing() || (audioService.isBusy() && !samePlaylist)) {
                    playTrack(0);
                }
                selectionRestorePending = false;
            }
        }
    }

    /**
     * Static bridge so the receivers can rebuild the list through the private refreshList.
     */
    static void updateList(Radio84075 radio, ListView listView) {
        radio.refreshList(listView);
    }

    /**
     * Applies the mode to both the screen's and the service's playlist, then stores it under
     * PLAYLIST_MODE so getPlaylistMode can fall back to it when neither exists.
     */
    private void setPlaylistMode(PlaylistMode mode, String toastMessage) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }
        Playlist servicePlaylist = (audioService != null) ? audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(mode);
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev456237.app427487.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                // save playlist mode
                editor.putString("PLAYLIST_MODE", mode.name());
                // commit writes synchronously before the toast is shown.
                editor.commit();
            }
        }
        if ((toastMessage != null) && (toastMessage.length() > 0)) {
            showToast(toastMessage);
        }
    }

    /**
     * Applies the repeat mode to the service and the screen's playlist and stores it under
     * REPEAT_MODE in the shared preferences file.
     */
    private void setRepeatMode(RepeatMode mode, String toastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);;
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev456237.app427487.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                // save repeat mode
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if ((toastMessage != null) && (toastMessage.length() > 0)) {
            showToast(toastMessage);
        }
    }

    /**
     * Empty or null messages are ignored; otherwise the shared toast is created once and its text
     * replaced.
     */
    private void showToast(String message) {
        if ((message != null) && (message.length() > 0)) {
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
     * Pause is shown only when playing and the service holds this screen's playlist; otherwise
     * play is shown, so exactly one of the two buttons is visible once both are found.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean showPause = playing && isPlayingThisPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fixed answer for this screen: the track position cannot be sought.
     */
    static boolean isSeekable() {
        return false;
    }

    /**
     * True only when the cache service is bound, the URL is non-empty and a file exists at the
     * path the service gives for it.
     */
    static boolean isCached(Radio84075 radio, String url) {
        return radio.audioCacheService != null && url != null && url.length() > 0
                && new File(radio.audioCacheService.getFilePath(url)).exists();
    }

    /**
     * Makes index current, hands the playlist to the service and sends a play intent with
     * TRACK_INDEX; binds when not yet bound, otherwise refreshes the display at once.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        // Reads the track from the list adapter, so the adapter must exist and index must fall
        // inside it.
        AudioItem track = (AudioItem) getListAdapter().getItem(index);
        if ((track != null) && (audioService != null)) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            // Auto start is turned off before the explicit play intent is sent.
            audioService.setAutoStart(false);

            Intent playerIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            playerIntent.putExtra("com.mivorio.dev456237.app427487.extra.TRACK_INDEX", index);
            startService(playerIntent);

            // Nulling the cached view makes the next updateNowPlaying set the title again from the
            // service.
            trackTitleView = null;
            if (!serviceBound) {
                bindRequested = true;
                bindService(playerIntent, playerConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateNowPlaying();
            }
        }
    }

    /**
     * Hands newPlaylist to the service while keeping the service on its current track. If the
     * service holds a playlist other than this screen's object that does not match newPlaylist,
     * the method returns without assigning anything. If it matches, newPlaylist's current index is
     * moved to the service's track. A service holding no playlist simply gets newPlaylist.
     */
    static void updateServicePlaylist(Radio84075 radio, Playlist newPlaylist) {
        if ((radio.audioService != null) && (newPlaylist != null)) {
            Playlist currentPlaylist = radio.audioService.getPlaylist();
            if (currentPlaylist != null) {
                Playlist.ensureLoaded();
                if (!currentPlaylist.sameAs(radio.playlist)) {
                    if (!currentPlaylist.matches(newPlaylist)) {
                        return;
                    }
                    // same playlist, check the current track
                    int currentTrackId = currentPlaylist.getCurrentIndex();
                    if ((currentTrackId != -1) && AudioItem.isSameItem(currentPlaylist.getItem(currentTrackId), radio.audioService.getCurrentItem())) {
                        // same track
                    } else {
                        // different track, find it in the new playlist
                        AudioItem currentTrack = radio.audioService.getCurrentItem();
                        // Otherwise the item is searched in newPlaylist, first as an item and then
                        // by URI; if X now sits at index 5, 5 is used.
                        if (currentTrack != null) {
                            currentTrackId = newPlaylist.indexOf(currentTrack);
                            if (currentTrackId == -1) {
                                currentTrackId = newPlaylist.indexOfUri(currentTrack.getUri());
                            }
                        } else {
                            currentTrackId = -1;
                        }
                    }
                    // update the new playlist to point to the current track
                    if (newPlaylist.isValidIndex(currentTrackId)) {
                        // Not found gives -1, which isValidIndex rejects, so newPlaylist keeps its
                        // own index.
                        newPlaylist.setCurrentIndex(currentTrackId);
                    }
                }
                // make sure they're both in the same state
                PlayerState state = radio.audioService.getState();
                // Copies the service's player state so the list shows the same state as the
                // service.
                newPlaylist.setPlayerState(state);
            }
            // assign the new playlist to the service
            radio.audioService.setPlaylist(newPlaylist);
            // Runs for both the matched case and a service that held no playlist.
            radio.audioService.refresh();
        }
    }

    /**
     * Static bridge so the receivers can reach the private button update.
     */
    static void showPlaying(Radio84075 radio, boolean playing) {
        radio.updatePlayPauseButtons(playing);
    }

    /**
     * Finds the time view on first use; without one in the layout the call does nothing.
     */
    private void setTimeText(String time) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    /**
     * Fixed answer for this screen: time is shown as elapsed time.
     */
    static boolean showsElapsedTime() {
        return true;
    }

    /**
     * Maps a RingtoneManager type to its display name for the storage and live-stream toasts;
     * other values throw IllegalArgumentException.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        String typeName = null;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                typeName = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                typeName = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                typeName = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return typeName;
    }

    /**
     * statusText is set even when the view is missing, so the text still reaches
     * onSaveInstanceState and the receivers' no-track comparisons.
     */
    private void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Fixed answer for this screen: a now-playing text is shown.
     */
    static boolean showsNowPlayingText() {
        return true;
    }

    /**
     * Static setters for the helper listener and runnable classes; each clears one field and
     * returns the cleared value.
     */
    static AudioItem clearTrackInfoItem(Radio84075 radio) {
        radio.trackInfoItem = null;
        return null;
    }

    /**
     * Fixed answer for this screen: the audio cache is not used.
     */
    static boolean usesAudioCache() {
        return false;
    }

    static int resetTrackInfoScrollY(Radio84075 radio) {
        radio.trackInfoScrollY = 0;
        return 0;
    }

    /**
     * Repeat mode given to each playlist the manager loads or expands.
     */
    static RepeatMode defaultRepeatMode() {
        return RepeatMode.OFF;
    }

    static TrackInfoTask clearTrackInfoTask(Radio84075 radio) {
        radio.trackInfoTask = null;
        return null;
    }

    /**
     * Builds an empty playlist carrying path, playlist mode, repeat off and owner, places it in
     * the manager's static slot and asks the manager to fill it from the resource arrays and save
     * it; the result returns as PLAYLIST_EXPANDED.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev456237.app427487.Radio84075.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Radio84075_PlaylistManager.class);
        Playlist newPlaylist = new PlaylistBuilder(this).setPath("Radio84075/radio_playlist_427487_456237_84075")
                .withExpandMode(ExpandMode.AUTOMATIC)
                .withPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .withOwner(getClass().getName())
                .build();
        // A null build shows an error toast and redraws the list with the playlist already held.
        if (newPlaylist != null) {
            // The manager reads the playlist from this static slot, so it is set before the intent
            // is started.
            Radio84075_PlaylistManager.setCurrentPlaylist(newPlaylist);
            intent.putExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.FILES_RES_ID", R.array.Radio84075_track_files);
            intent.putExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio84075_track_titles);
            intent.putExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio84075_track_descriptions);
            intent.putExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio84075_track_types);
            intent.putExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.FILENAME", "Radio84075_playlist.json");

            // save to file right after expanding
            intent.putExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            // Shows the spinner now, or marks it pending until the menu exists.
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    /** The local playlist's mode, else the service's, else the one stored under PLAYLIST_MODE. */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode mode = null;
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlaylistMode();
            } else if (audioService != null) {
                mode = audioService.getPlaylistMode();
            } else {
                // With neither playlist available, the stored name is used, SEQUENTIAL when none
                // is stored; valueOf throws if the stored text is not a PlaylistMode name.
                mode = PlaylistMode.valueOf(getSharedPreferences("com.mivorio.dev456237.app427487.AudioActivity", MODE_PRIVATE).getString("PLAYLIST_MODE", "SEQUENTIAL"));
            }
        }
        return mode;
    }

    /**
     * Saves the first visible row and its pixel offset so refreshList can return there; a row 12
     * scrolled 30 pixels up saves index 12 and top -30.
     */
    private void savePosition() {
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        // An empty list has no child, so the offset is 0.
        int top = (v == null) ? 0 : v.getTop();
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                // save current position
                editor.putInt(KEY_LIST_INDEX, index);
                editor.putInt(KEY_LIST_TOP, top);
                // save current state
                if (playlist != null) {
                    // Player state and current index are stored only when a playlist exists.
                    editor.putString(KEY_PLAYER_STATE, playlist.getPlayerState().name());
                    editor.putInt(KEY_CURRENT_TRACK, playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    static void showTrackTitle(Radio84075 radio, String title) {
        radio.setTrackTitle(title);
    }

    static void showTimeText(Radio84075 radio, String time) {
        radio.setTimeText(time);
    }

    /**
     * False when the service is unbound or there is no playlist; otherwise the playlists are
     * compared with matches.
     */
    final boolean isPlayingThisPlaylist() {
        return ((audioService != null) && (playlist != null)) && playlist.matches(audioService.getPlaylist());
    }

    /**
     * Starts the timer only when the time view has been found; otherwise nothing happens.
     */
    static void startProgressTimer(Radio84075 radio) {
        if ((radio.progressTimer != null) && (radio.currentTimeView != null)) {
            radio.progressTimer.start();
            radio.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null manager counts as telephony; PHONE_TYPE_NONE gives false, which blocks plain
     * ringtones.
     */
    private boolean hasTelephony() {
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return (manager == null) || (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Share text: the service's now-playing text plus a shareable URI when the service has a
     * track, else the screen's current item, else the app name inside the listening_to string.
     */
    private Intent buildShareIntent() {
        String status = "";

        if (audioService != null && audioService.hasTrack()) {
            String title = audioService.getNowPlayingText();
            // The no-track placeholder is not shared as a title.
            if ((title != null) && (title.length() > 0) && !title.equals(getString(R.string.no_track))) {
                status = getString(R.string.listening_to, title);
            }
            AudioItem track = audioService.getCurrentItem();
            if ((track != null) && track.shouldShareUri()) {
                if (status.length() > 0) {
                    status += " ";
                }
                status += track.getUri();
            }
        } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
            status = buildNowPlayingText(playlist.getCurrentItem());
        }

        if (status.length() == 0) {
            String title = ActionBarHelper.getAppName(this, themeId);
            status = getString(R.string.listening_to, title);
        }

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, status);
        return sendIntent;
    }

    private void showRefreshProgress() {
        // The refresh item is saved in onCreateOptionsMenu
        if (refreshItem != null) {

            // Swap out the item's view for our progress widget
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);

            // Indicate that we're not waiting for the action view
            showRefreshProgress = false;
        } else {
            // Indicate that we're waiting for the action view
            showRefreshProgress = true;
        }
    }

    /**
     * Finds the seek bar on first use, zeroes it if present and always sets the time text to 0:00.
     */
    static void resetSeekBar(Radio84075 radio) {
        if (radio.seekBar == null) {
            radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
        }
        if (radio.seekBar != null) {
            radio.seekBar.setProgress(0);
        }
        radio.setTimeText("0:00");
    }

    /**
     * Clears the flag as well, so a later onCreateOptionsMenu does not show the spinner again.
     */
    final void hideRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        // Indicate that we're not waiting for the action view
        showRefreshProgress = false;
    }

    /**
     * Refreshes title, time and buttons only while the service is bound and holds this screen's
     * playlist.
     */
    final void updateNowPlaying() {
        if ((audioService != null) && isPlayingThisPlaylist()) {
            if (audioService.hasTrack()) {
                // The title is written only once per cached view; playTrack and onStop null the
                // view to force it again.
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int position = audioService.getPosition();
                // A position of -1 is shown as 0:00.
                if (position != -1) {
                    setTimeText(TimeFormatter.format(position));
                } else {
                    setTimeText("0:00");
                }
                if (audioService.isPlaying()) {
                    // update once a second
                    if (currentTimeView != null) {
                        // Posted only while playing, so a paused or stopped service gets no
                        // further refreshes from here.
                        currentTimeView.postDelayed(progressUpdater, 1000);
                    }
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Places the screen's playlist in the manager's static slot before the SAVE intent so the
     * manager saves this playlist; the answer is PLAYLIST_SAVED.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev456237.app427487.Radio84075.PlaylistManager.action.SAVE", null, this, Radio84075_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.FILENAME", "Radio84075_playlist.json");
        Radio84075_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Stops the timer when one exists; the time view is left visible.
     */
    static void stopProgressTimer(Radio84075 radio) {
        if (radio.progressTimer != null) {
            radio.progressTimer.stop();
        }
    }

    /**
     * Static bridge for helper classes to start the first track.
     */
    static void playFirstTrack(Radio84075 radio) {
        radio.playTrack(0);
    }

    /**
     * Static setter for helper classes; clears the pending restore and returns false.
     */
    static boolean clearSelectionRestorePending(Radio84075 radio) {
        radio.selectionRestorePending = false;
        return false;
    }

    /**
     * Static setter for helper classes; drops the cache store and returns null.
     */
    static AudioCacheStore clearAudioCacheStore(Radio84075 radio) {
        radio.audioCacheStore = null;
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The helper runs before the default back handling finishes the activity.
        ActivityHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Handles the control buttons. Play, pause and stop go to the service as start intents;
     * previous and next go to the service when it holds this playlist and otherwise move the local
     * playlist; the shuffle and repeat boxes toggle modes.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    // Plays the playlist's current index, or index 0 without a playlist.
                    intent.putExtra("com.mivorio.dev456237.app427487.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev456237.app427487.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                    if (audioService != null) {
                        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // When the service is on another playlist, only the local selection moves and the
                // list redraws.
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getPrevAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.advance(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Toggles: SEQUENTIAL becomes SHUFFLE and any other mode becomes SEQUENTIAL.
                boolean shuffle = (getPlaylistMode() == PlaylistMode.SEQUENTIAL);
                if (shuffle) {
                    // switch to shuffle mode
                    setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                } else {
                    // switch to sequential mode
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Cycles OFF, ONE_TRACK, ALL_TRACKS, OFF; without a playlist the mode reads OFF,
                // so the first tap turns on ONE_TRACK.
                RepeatMode mode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
                switch (mode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));;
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
     * Item ids are list positions added by onCreateContextMenu; -1 means no position and is passed
     * to super. Known groups report handled even when a flag or null check skips the action, so
     * the event stops here.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        int itemId = item.getItemId();
        boolean handled = false;
        if (itemId != -1) {
            // Converts the list position to a playlist index the same way onListItemClick does.
            itemId += playlistOffset;
            switch (item.getGroupId()) {
                case GROUP_RINGTONE:
                    if (ringtoneAllowed) {
                        requestSetRingtone(itemId, RingtoneManager.TYPE_RINGTONE);
                    }
                    handled = true;
                    break;
                case GROUP_NOTIFICATION:
                    if (notificationAllowed) {
                        requestSetRingtone(itemId, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    handled = true;
                    break;
                case GROUP_ALARM:
                    if (alarmAllowed) {
                        requestSetRingtone(itemId, RingtoneManager.TYPE_ALARM);
                    }
                    handled = true;
                    break;
                case GROUP_SHARE:
                    if (shareAllowed) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(itemId);
                            if (audioItem != null) {
                                String status = buildNowPlayingText(audioItem);
                                if (status.length() == 0) {
                                    String title = ActionBarHelper.getAppName(this, themeId);
                                    status = getString(R.string.listening_to, title);
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, status);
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
                    handled = true;
                    break;
                // Stores the item and shows the progress dialog; onPrepareDialog starts the actual
                // info load for trackInfoItem.
                case GROUP_TRACK_INFO: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(itemId);
                        if (audioItem != null) {
                            boolean isLive = audioItem.getSource().isLive();
                            trackInfoItem = audioItem;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    handled = true;
                    break;
                }
                // Only downloadable, non-live items are fetched; with the cache service bound it
                // is called directly, otherwise a DOWNLOAD intent carries the URI and AUTOPLAY
                // true.
                case GROUP_DOWNLOAD: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(itemId);
                        if (audioItem != null) {
                            if (audioItem.isDownloadable() && !audioItem.getSource().isLive()) {
                                if (audioCacheService != null) {
                                    audioCacheService.startDownload(audioItem.getUri(), false, true);
                                } else {
                                    Intent intent = new Intent("com.mivorio.dev456237.app427487.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev456237.app427487.extra.FROM_URI", audioItem.getUri());
                                    intent.putExtra("com.mivorio.dev456237.app427487.extra.AUTOPLAY", true);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    handled = true;
                    break;
                }
                // Same as download except the direct call's last argument and the AUTOPLAY extra
                // are false.
                case GROUP_STREAM: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(itemId);
                        if (audioItem != null) {
                            if (audioItem.isDownloadable() && !audioItem.getSource().isLive()) {
                                if (audioCacheService != null) {
                                    audioCacheService.startDownload(audioItem.getUri(), false, false);
                                } else {
                                    Intent intent = new Intent("com.mivorio.dev456237.app427487.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev456237.app427487.extra.FROM_URI", audioItem.getUri());
                                    intent.putExtra("com.mivorio.dev456237.app427487.extra.AUTOPLAY", false);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    handled = true;
                    break;
                }
                // Cancelling needs the bound cache service; there is no intent path here.
                case GROUP_STOP_DOWNLOAD: {
                    if ((playlist != null) && (audioCacheService != null)) {
                        AudioItem audioItem = playlist.getItem(itemId);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    handled = true;
                    break;
                }
                case GROUP_PLAY_LOCAL: {
                    playTrack(itemId);
                    handled = true;
                    break;
                }
                case GROUP_STREAM_OR_DOWNLOAD: {
                    playTrack(itemId);
                    handled = true;
                    break;
                }
                case GROUP_PAUSE: {
                    // Acts only when the item is the current index of a playlist that matches the
                    // service's.
                    boolean isPlayingThisItem = (audioService != null) && (playlist != null)
                            && playlist.matches(audioService.getPlaylist())
                            && playlist.isCurrentIndex(itemId);
                    if (isPlayingThisItem) {
                        // pause the current track
                        audioService.refresh();
                        audioService.setAutoStart(false);
                        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    handled = true;
                    break;
                }
                case GROUP_STOP: {
                    boolean isPlayingThisItem = (audioService != null) && (playlist != null)
                            && playlist.matches(audioService.getPlaylist())
                            && playlist.isCurrentIndex(itemId);
                    if (isPlayingThisItem) {
                        // stop the current track
                        audioService.refresh();
                        audioService.setAutoStart(false);
                        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    handled = true;
                    break;
                }
                // Resets the item's stored progress to 0; when it is the service's current track,
                // the playback position is reset too. The list redraws only when something was
                // reset.
                case GROUP_CLEAN_UP: {
                    if ((audioService != null) && (playlist != null)) {
                        boolean cleanUpNeeded;
                        boolean isPlayingThisItem = playlist.matches(audioService.getPlaylist())
                                && playlist.isCurrentIndex(itemId);
                        if (isPlayingThisItem) {
                            audioService.refresh();
                            audioService.setAutoStart(false);
                            audioService.resetPosition();
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUri(itemId), 0);
                            }
                            cleanUpNeeded = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(itemId), 0);
                            cleanUpNeeded = true;
                        } else {
                            cleanUpNeeded = false;
                        }
                        if (cleanUpNeeded) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    handled = true;
                    break;
                }
                // Removes the cached file through the bound service or, when unbound, through a
                // DELETE intent.
                case GROUP_DELETE: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(itemId);
                        if (audioItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.removeCachedFile(audioItem.getUri());
                            } else {
                                Intent intent = new Intent("com.mivorio.dev456237.app427487.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev456237.app427487.extra.FROM_URI", audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    handled = true;
                    break;
                }
                default:
                    handled = super.onContextItemSelected(item);
                    break;
            }
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /**
     * Builds the controls and action bar, restores saved dialog and status state, then picks the
     * playlist source: a manager load for expandable playlists, resource arrays otherwise, or
     * nothing new when the manager is already loading or expanding.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        // put our custom controls in the ViewStub
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            // NO_ID lets the inflated controls keep their own id.
            stub.setInflatedId(View.NO_ID);
            View root = stub.inflate();
            if (root == null) {
                // hide it
                stub.setVisibility(View.GONE);
            } else {
                TextView trackTitle = (TextView) root.findViewById(R.id.track_title);
                if (trackTitle != null) {
                    // set the text color of the track title
                    try {
                        // parseColor throws IllegalArgumentException on a malformed string, which
                        // is caught so the default color stays.
                        trackTitle.setTextColor(Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // ignore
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

        // Resolved only when unset, so an existing theme id is kept.
        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }

        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            ActionBarHelper.applyStyle(bar, false, themeProvider.resolve(this, LIST_COMPONENT));
            ActionBarHelper.applyTheme(this, bar, themeId);
        }

        ListView lv = getListView();
        // Long presses on rows open the context menu built in onCreateContextMenu.
        registerForContextMenu(lv);

        // get the view that displays the background image
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.load(backgroundImage, getResources(), R.drawable.radio84075_background_image);
        }
        // set the color of the view that makes the background image less intense
        View background = findViewById(R.id.background_frosting);
        if (background != null) {
            // ARGB color with alpha 0x7F, about half opaque over the background image.
            background.setBackgroundColor(0x7F333333);
        }

        boolean savedState = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(KEY_DIALOG_VISIBLE);
            // check if we were currently loading track info
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable(KEY_LOADING_TRACK);
            // True when a track-info load or dialog was in progress before recreation.
            savedState = (trackInfoItem != null) || showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString(KEY_TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(KEY_TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(KEY_TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(KEY_TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(KEY_TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(KEY_TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(KEY_SCROLL_VIEW_Y, 0);
            statusText = savedInstanceState.getString(KEY_STATUS_TEXT);
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            showRefreshProgress = savedInstanceState.getBoolean(KEY_SHOW_REFRESH_PROGRESS);
            needRefreshAction = savedInstanceState.getBoolean(KEY_NEED_REFRESH_ACTION);
            playlistExpandable = savedInstanceState.getBoolean(KEY_PLAYLIST_IS_EXPANDABLE);
        }
        selectionRestorePending = false;
        // While the manager is already loading or expanding, its pending broadcast will deliver
        // the playlist, so no new request is sent.
        if (!Radio84075_PlaylistManager.isLoadingOrExpanding(this)) {
            // determine if we can expand the playlist
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio84075_track_types, R.array.Radio84075_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;

                // 86400000 ms is one day; 0 is passed when track-info state is being restored.
                long maxAgeMillis = 86400000;
                if (showingTrackInfo || savedState) {
                    maxAgeMillis = 0;
                }
                loadPlaylist(maxAgeMillis);
            } else {
                // can't expand, just use what's defined
                playlist = new PlaylistBuilder(this).setPath("Radio84075/radio_playlist_427487_456237_84075")
                        .withResources(this, R.array.Radio84075_track_files, R.array.Radio84075_track_titles, R.array.Radio84075_track_descriptions, R.array.Radio84075_track_types)
                        .withExpandMode(ExpandMode.AUTOMATIC)
                        .withPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .withOwner(getClass().getName())
                        .build();
                // Non-expandable playlists are built straight from the resource arrays and shown
                // at once, with no manager round trip.
                refreshList(lv);
            }
        } else {
            // A fresh start computes the expandable flags here; a restored bundle already carries
            // them.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio84075_track_types, R.array.Radio84075_track_files);
                needRefreshAction = playlistExpandable;
            }
            // Resumes the spinner for an expansion that outlived the previous instance.
            if (Radio84075_PlaylistManager.isExpanding(this)) {
                // still expanding, show the refresh progress
                showRefreshProgress();
            }
        }
        // Volume keys control the music stream while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityHelper.onCreate(this);
        StartupHelper.initialize(this);

        // Records the display rotation at creation.
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Items carry the raw list position as their id; onContextItemSelected adds playlistOffset
        // again.
        int pos = info.position + playlistOffset;
        if ((playlist != null) && playlist.isValidIndex(pos)) {
            AudioItem item = playlist.getItem(pos);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(GROUP_TRACK_INFO, info.position, Menu.NONE, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // Plain ringtones also need telephony, matching the check in requestSetRingtone.
            if (ringtoneAllowed && hasTelephony()) {
                menu.add(GROUP_RINGTONE, info.position, Menu.NONE, R.string.audio_context_menu_ringtone);
            }
            if (notificationAllowed) {
                menu.add(GROUP_NOTIFICATION, info.position, Menu.NONE, R.string.audio_context_menu_notification_sound);
            }
            if (alarmAllowed) {
                menu.add(GROUP_ALARM, info.position, Menu.NONE, R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed) {
                menu.add(GROUP_SHARE, info.position, Menu.NONE, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_WAIT:
                dialog = DialogFactory.create(this);
                break;
            case DIALOG_TRACK_INFO: {
                LayoutInflater inflater = LayoutInflater.from(this);
                // The inflated view is kept so onPrepareDialog can fill it and onSaveInstanceState
                // can read its scroll position.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder b = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new OkFlagListener(this))
                        .setOnCancelListener(new CancelFlagListener(this));
                dialog = b.create();
                break;
            }
            case DIALOG_GETTING_TRACK_INFO: {
                // Cancelling this dialog runs CancelLoadListener, which is given this activity.
                ProgressDialog pd  = new ProgressDialog(this);
                pd.setMessage(getString(R.string.getting_track_info));
                pd.setIndeterminate(true);
                pd.setOnCancelListener(new CancelLoadListener(this));
                dialog = pd;
                break;
            }
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();;
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        // The share provider gets its history file and the current share intent when the menu is
        // built.
        if (shareEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
                provider.setShareHistoryFileName("share_history.xml");
                Intent intent = buildShareIntent();
                provider.setShareIntent(intent);
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item is kept so the spinner can replace its view; a pending spinner request
        // is applied here.
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            // If we're already refreshing, show the progress indicator
            if (showRefreshProgress) {
                showRefreshProgress();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Cancels the track-info load and drops the service reference and background drawables.
        ActivityHelper.onDestroy(this);
        super.onDestroy();
        AudioService service = this.audioService;
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Negative indices are ignored; the default handling still runs.
        int index = playlistOffset + position;
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            case R.id.refresh:
                // The scroll position is saved before expansion rebuilds the list, so refreshList
                // returns to the same row.
                savePosition();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share: {
                Intent sendIntent = buildShareIntent();
                startActivity(sendIntent);
                handled = true;
                break;
            }
            case R.id.shuffle_mode_on: {
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            }
            case R.id.shuffle_mode_off: {
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            }
            case R.id.repeat_mode_off: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            }
            case R.id.goto_current_track: {
                if (playlist != null) {
                    AudioService service = this.audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            }
        }
        // Items not handled here go to ActionBarHelper, then to super.
        return handled || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        ActivityHelper.onPause(this);
        super.onPause();
        // Saves the scroll position each time the screen leaves the foreground.
        savePosition();
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Track info: each section is shown with its heading and line only when its text is
        // non-empty, otherwise all three are hidden; a missing title shows the no-title string.
        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo && (trackInfoView != null)) {
                TextView title = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (title != null) {
                    if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
                        title.setText(trackInfoTitle);
                    } else {
                        title.setText(getString(R.string.track_has_no_title));
                    }
                }
                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View headingLine = trackInfoView.findViewById(R.id.artist_line);
                TextView body = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (headingLine != null) {
                        headingLine.setVisibility(View.VISIBLE);
                    }
                    if (body != null) {
                        body.setText(trackInfoArtist);
                        body.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (headingLine != null) {
                        headingLine.setVisibility(View.GONE);
                    }
                    if (body != null) {
                        body.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.album_heading);
                headingLine = trackInfoView.findViewById(R.id.album_line);
                body = (TextView) trackInfoView.findViewById(R.id.album_text);
                if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (headingLine != null) {
                        headingLine.setVisibility(View.VISIBLE);
                    }
                    if (body != null) {
                        body.setText(trackInfoAlbum);
                        body.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (headingLine != null) {
                        headingLine.setVisibility(View.GONE);
                    }
                    if (body != null) {
                        body.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.year_heading);
                headingLine = trackInfoView.findViewById(R.id.year_line);
                body = (TextView) trackInfoView.findViewById(R.id.year_text);
                if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (headingLine != null) {
                        headingLine.setVisibility(View.VISIBLE);
                    }
                    if (body != null) {
                        body.setText(trackInfoYear);
                        body.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (headingLine != null) {
                        headingLine.setVisibility(View.GONE);
                    }
                    if (body != null) {
                        body.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                headingLine = trackInfoView.findViewById(R.id.shoutcast_line);
                body = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (headingLine != null) {
                        headingLine.setVisibility(View.VISIBLE);
                    }
                    if (body != null) {
                        body.setText(trackInfoShoutcast);
                        body.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (headingLine != null) {
                        headingLine.setVisibility(View.GONE);
                    }
                    if (body != null) {
                        body.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.description_heading);
                headingLine = trackInfoView.findViewById(R.id.description_line);
                body = (TextView) trackInfoView.findViewById(R.id.description_text);
                if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (headingLine != null) {
                        headingLine.setVisibility(View.VISIBLE);
                    }
                    if (body != null) {
                        body.setText(trackInfoDescription);
                        body.setVisibility(View.VISIBLE);
                        // find the scroll view
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        // Posted so the saved scroll offset is applied after the dialog's views
                        // are laid out.
                        if (scrollView != null) {
                            // restore the last scroll position
                            scrollView.post(new ScrollToPositionRunnable(this, scrollView));
                        }
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (headingLine != null) {
                        headingLine.setVisibility(View.GONE);
                    }
                    if (body != null) {
                        body.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            // Getting track info: starts a loader that matches where the track lives and stores it
            // in trackInfoTask so onDestroy can cancel it.
            AudioItem track = trackInfoItem;
            if (track != null) {
                // Live sources are read remotely from their URI; other tracks are read from an
                // asset or a file.
                boolean isStream = track.getSource().isLive();
                if (isStream) {
                    trackInfoItem = track;
                    StreamMetadataDialogListener listener = new StreamMetadataDialogListener(this, track);
                    RemoteTrackInfoLoader loader = new RemoteTrackInfoLoader(listener);
                    trackInfoTask = loader;
                    loader.execute(track.getUri());
                } else {
                    trackInfoItem = track;
                    TrackInfoListener listener = new TrackInfoListener(this, track);
                    if (track.isAsset()) {
                        AssetDescriptorLoader loader = new AssetDescriptorLoader(listener);
                        trackInfoTask = loader;
                        AssetFileDescriptor afd = null;
                        try {
                            String name = track.getUri();
                            String folder = playlist != null ? playlist.getFolder() : null;
                            // The playlist folder is prefixed to the asset name; folder "music"
                            // and URI "a.mp3" give "music/a.mp3", and a null or empty folder
                            // leaves the URI alone.
                            if ((folder != null) && !"".equals(folder)) {
                                name = folder + "/" + name;
                            }
                            afd = getAssets().openFd(name);
                            loader.execute(afd);
                        } catch (IOException ex) {
                            ex.printStackTrace();
                            trackInfoTask = null;
                            trackInfoItem = null;
                            // When the asset cannot be opened, task and item are cleared and a
                            // fallback runnable is posted instead.
                            if (handler != null) {
                                handler.post(new TrackInfoFallbackRunnable(this, track));
                            }
                        }
                    } else {
                        FileTrackInfoTask loader = new FileTrackInfoTask(listener);
                        trackInfoTask = loader;
                        loader.execute(track.getUri());
                    }
                }
            } else if (handler != null) {
                // Without an item to load, an error runnable is posted.
                handler.post(new TrackInfoErrorRunnable(this));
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
        // Only expandable playlists are reloaded: EXPANDED triggers a new expansion and SAVED a
        // load with a one-day age.
        if (playlistExpandable) {
            ActivityHelper.onRestart();
            PlaylistStatus status = Radio84075_PlaylistManager.getStatus(this);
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
        // Held until onResume, which applies it to the list.
        listState = savedInstanceState.getParcelable(KEY_LIST_STATE);;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applied once and cleared so a later resume does not jump back.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that the instance is surviving a configuration change; onPause clears the mark.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Also kept in listState, which onResume applies if the activity resumes without being
        // recreated.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable(KEY_LIST_STATE, listState);
        // Only a track whose info is being loaded is saved; onCreate reads it back to resume the
        // dialog.
        if (trackInfoItem != null) {
            outState.putParcelable(KEY_LOADING_TRACK, trackInfoItem);
        }
        outState.putBoolean(KEY_DIALOG_VISIBLE, showingTrackInfo);
        // The dialog's scroll offset is read only while it is showing; otherwise the last stored
        // value is saved.
        if (showingTrackInfo && (trackInfoView != null)) {
            View view = trackInfoView.findViewById(R.id.scrollview);
            if (view != null) {
                trackInfoScrollY = view.getScrollY();
                outState.putInt(KEY_SCROLL_VIEW_Y, trackInfoScrollY);
            }
        }
        outState.putString(KEY_TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(KEY_TRACK_INFO_ALBUM, trackInfoAlbum);
        outState.putString(KEY_TRACK_INFO_ARTIST, trackInfoArtist);
        outState.putString(KEY_TRACK_INFO_YEAR, trackInfoYear);
        outState.putString(KEY_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(KEY_TRACK_INFO_DESCRIPTION, trackInfoDescription);
        outState.putBoolean(KEY_SHOW_REFRESH_PROGRESS, showRefreshProgress);
        outState.putBoolean(KEY_NEED_REFRESH_ACTION, needRefreshAction);
        outState.putBoolean(KEY_PLAYLIST_IS_EXPANDABLE, playlistExpandable);
        outState.putString(KEY_STATUS_TEXT, statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityHelper.onStart(this);

        ActionBar bar = getSupportActionBar();

        ActionBarHelper.refreshTheme(bar, themeId);
        // The play mode preference is reread on every start.
        playerType = PodcastPreferences.getDefaultPlayMode(this);

        // Sets bindRequested before binding so onStop unbinds even if the connection has not yet
        // been made.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent playerIntent = new Intent("com.mivorio.dev456237.app427487.audio.action.START", null, this, AudioService.class);
            playerIntent.putExtra("com.mivorio.dev456237.app427487.extra.PLAYER_TYPE", 3);
            bindService(playerIntent, playerConnection, Context.BIND_AUTO_CREATE);
        }
        // Each receiver is created and registered only while its field is null, so repeated starts
        // never register twice; onStop clears the fields.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev456237.app427487.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev456237.app427487.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev456237.app427487.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev456237.app427487.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev456237.app427487.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio84075$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev456237.app427487.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev456237.app427487.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Radio84075$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev456237.app427487.Radio84075.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev456237.app427487.Radio84075.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev456237.app427487.Radio84075.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev456237.app427487.Radio84075.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev456237.app427487.Radio84075.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio84075$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }
        // Refreshes the display in case the service's state changed while the screen was hidden.
        updateNowPlaying();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Saves expandable playlists on stop unless the manager is already saving or expanding.
        if (playlistExpandable) {
            if (!Radio84075_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        // Unbinds even when only a bind request was made, then clears both flags so onStart binds
        // again.
        if (serviceBound || bindRequested) {
            unbindService(playerConnection);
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
        // Nulling the cached views makes the next updateNowPlaying and resetSeekBar look them up
        // and rewrite them.
        trackTitleView = null;
        seekBar = null;
        // Hides the spinner and clears the pending flag.
        hideRefreshProgress();
        ActivityHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = this.audioService;
    }
    /** Whether the service should start playing by itself once it holds this screen's playlist. */
    boolean isAutoStart() {
        return sAutoStart;
    }
}
