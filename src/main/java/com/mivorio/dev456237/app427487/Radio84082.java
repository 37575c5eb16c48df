/*
 * A list activity that shows a radio playlist and drives a bound AudioService to play, pause, stop
 * and step through it, with per-track context actions for ringtones, sharing, track info and
 * caching. On create it either asks Radio84082_PlaylistManager to load the saved playlist, with
 * the result arriving later through the playlist receiver, or builds the playlist directly from
 * resource arrays. onStart binds the service and registers three receivers, and onStop unbinds,
 * unregisters and saves. Playback state comes back as broadcasts that AudioServiceReceiver turns
 * into calls on setTrackTitle, setTimeText and updatePlayPauseButtons. Shuffle and repeat choices
 * persist in a named preferences file, while the list's scroll position lives in the activity's
 * own preferences.
 */
package com.mivorio.dev456237.app427487;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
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

public class Radio84082 extends SherlockListActivity implements View.OnClickListener
{
  /**
   * Holds the result of ActionBarHelper.getThemeId, or -1 until onCreate resolves it; it is also
   * passed to ActionBarHelper.getAppName.
   */
  int radio = -1;
  
  /**
   * Reassigned on each onStart from PodcastPreferences.getDefaultPlayMode.
   */
  private PlayMode streamType = PlayMode.STREAM;

  /**
   * The same file name goes with load, expand and save requests, so all three act on one stored
   * playlist.
   */
  private static final String PLAYLIST_FILENAME = "Radio84082_playlist.json";
  /**
   * Holds PLAYLIST_MODE and REPEAT_MODE; this store is separate from getPreferences, which holds
   * the list position.
   */
  private static final String SHARED_PREFS_NAME = "com.mivorio.dev456237.app427487.AudioActivity";

  private static ThemeHelper themeHelper = new ThemeHelper();
  
  private ImageButton playButton = null;
  private ImageButton pauseButton = null;
  private ImageButton stopButton = null;
  
  /**
   * The last text given to setTrackTitle. It is saved in instance state, and the receivers compare
   * it with the no-track string.
   */
  String statusText;
  
  /**
   * Found lazily. It is cleared in playTrack and onStop, and refreshPlaybackUi writes the title
   * only while it is null.
   */
  private TextView trackTitleView = null;
  TextView timeCurrentView = null;
  /**
   * Null unless the options menu kept the refresh item; showProgress defers the spinner while it
   * is null.
   */
  private MenuItem refreshItem = null;
  
  private Radio84082$AudioServiceReceiver audioServiceReceiver;

  private Radio84082$SetRingtoneReceiver ringtoneReceiver;

  private Radio84082$PlaylistManagerReceiver playlistManagerReceiver;

  /**
   * Null while not bound and cleared in onDestroy; the uses here check it first, directly or
   * through isPlayingPlaylist.
   */
  AudioService audioService;
  /**
   * When null, the cache actions in the context menu fall back to sending intents to
   * AudioCacheService.
   */
  AudioCacheService audioCacheService;

  /**
   * The track info dialog's scroll offset and field texts, saved in onSaveInstanceState and
   * restored in onCreate.
   */
  int trackInfoScrollY;
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  private View trackInfoView;

  /**
   * Cancelled and cleared in onStop.
   */
  private LoaderTask cacheSyncTask;

  AudioCacheStore audioCacheStore;

  private Toast toast = null;
  
  /**
   * Together with bindRequested it decides whether onStart binds and whether onStop unbinds;
   * bindRequested is set before bindService, so a second bind is not issued before the connection
   * arrives.
   */
  boolean serviceConnected = false;
  private boolean bindRequested = false;
  
  /**
   * True when the track resources make the playlist expandable. It chooses between loading and
   * building in onCreate and gates saving in onStop and the status check in onRestart.
   */
  private boolean playlistExpandable;
  private static boolean sFlag = true;
  /**
   * Set in onRetainNonConfigurationInstance and reset in each onPause.
   */
  private boolean retainedConfig;
  /**
   * The three sound options start off and sharing starts on; onCreateContextMenu adds an entry
   * only for an enabled option, and onContextItemSelected checks the flag again.
   */
  private boolean ringtoneEnabled = false;
  private boolean notificationSoundEnabled = false;
  private boolean alarmSoundEnabled = false;
  private boolean shareEnabled = true;
  /**
   * While false, onCreateOptionsMenu removes the share item.
   */
  private boolean showShareAction = false;
  /**
   * True means the spinner is still owed because the refresh item did not exist yet; it is saved
   * as StartProgressWhenActionReady.
   */
  private boolean progressVisible;
  /**
   * Decides whether the refresh item stays in the options menu.
   */
  private boolean needRefreshAction;

  /**
   * Added to each list position to get the playlist index.
   */
  private int listOffset;
  
  boolean audioCacheServiceBound;

  /**
   * List scroll state captured in onSaveInstanceState and applied once, then cleared, in onResume.
   */
  private Parcelable listState;

  /**
   * When true, the next refreshListAdapter that sees both a playlist and a service may start track
   * 0 and then clears it.
   */
  boolean needsRefresh;

  /**
   * Display rotation recorded at the end of onCreate.
   */
  private int rotation = -1;

  // Connections to the audio service and the audio cache service
  private ServiceConnection audioServiceConnection = new PlaybackConnection(this);
  private ServiceConnection audioCacheConnection = new AudioCacheConnection(this);
  
  /**
   * Maps a RingtoneManager type to its label for messages; any other type throws
   * IllegalArgumentException.
   */
  private String ringtoneTypeName(int type)
  {
    String name = null;
    switch (type)
    {
      case RingtoneManager.TYPE_RINGTONE:
        name = getString(R.string.ringtone);
        break;
      case RingtoneManager.TYPE_NOTIFICATION:
        name = getString(R.string.notification_sound);
        break;
      case RingtoneManager.TYPE_ALARM:
        name = getString(R.string.alarm_sound);
        break;
      default:
        throw new IllegalArgumentException("Invalid type: " + type);
    }
    return name;
  }
  
  /**
   * Reuses one Toast so a new message replaces the one showing instead of queuing. A null or empty
   * message shows nothing, so the menu calls that pass null stay silent.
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
   * Checks in turn that external storage is mounted, a playlist exists, the index is valid, the
   * track is not live, and, for a plain ringtone, that hasTelephony is true; the first failure
   * shows its toast. On success SetRingtoneService gets the item, the playlist folder and the
   * type.
   */
  private void setAsRingtone(int position, int type) {
    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
      if (playlist != null) {
        AudioItem item = null;
        if (playlist.isValidIndex(position)) {
          item = playlist.getItem(position);
        }
        if (item != null) {
          if (item.getSource().isLive()) {
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                    ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
          } else {
            // A plain ringtone goes ahead only when hasTelephony is true; notification and alarm
            // sounds skip that check.
            if ((hasTelephony()) || (type != RingtoneManager.TYPE_RINGTONE)) {
              Intent intent = new Intent(this, SetRingtoneService.class);
              intent.putExtra("com.mivorio.dev456237.app427487.SetRingtoneService.AUDIO_ITEM", item);
              intent.putExtra("com.mivorio.dev456237.app427487.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
              intent.putExtra("com.mivorio.dev456237.app427487.SetRingtoneService.RINGTONE_TYPE", type);
              startService(intent);
            } else {
              Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                      Toast.LENGTH_LONG).show();
            }
          }
        } else {
          Toast.makeText(this, R.string.error_could_not_get_selected_item,
                  Toast.LENGTH_LONG).show();
        }
      } else {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
    } else {
      Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
              ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
    }
  }
  
  /**
   * Starts the manager's LOAD action with the playlist file and a maximum age in milliseconds; the
   * outcome arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED. onCreate passes 0 when track info
   * is involved, otherwise 24*60*60000 = 86,400,000 (one day).
   */
  private void loadPlaylist(long maxAge) {
    Intent intent = new Intent(
        "com.mivorio.dev456237.app427487.Radio84082.PlaylistManager.action.LOAD",
          null,
          this,
          Radio84082_PlaylistManager.class);
    intent.putExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
    intent.putExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
    startService(intent);
  }

  /**
   * Creates the adapter on first use and otherwise swaps in the current playlist, then restores
   * the scroll saved by savePlaybackPosition. With needsRefresh set, track 0 starts if the service
   * is preparing, or stopped on a different playlist. The flag clears only when both playlist and
   * service exist, so the check repeats on a later call.
   */
  void refreshListAdapter(ListView listView) {
    if (listView != null) {
      if (getListAdapter() == null) {
        setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio84082));
      } else {
        PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();
        if (listAdapter != null) {
          listAdapter.setPlaylist(playlist);
        }
      }
      SharedPreferences preferences = getPreferences(Activity.MODE_PRIVATE);
      if (preferences != null) {
        int index = preferences.getInt("listIndex", 0);
        int top = preferences.getInt("listTop", 0);
        ListView view = getListView();
        view.setSelectionFromTop(index, top);
      }
      if (needsRefresh) {
        if ((playlist != null) && (audioService != null)) {
          boolean same = playlist.matches(audioService.getPlaylist());
          if (audioService.isPreparing() ||
            (audioService.isStopped() && (!same))) {
            playTrack(0);
          }
          needsRefresh = false;
        }
      }
    }
  }

  /**
   * Applies the mode to the local and the service's playlist, then stores its name under
   * PLAYLIST_MODE, which getShuffleMode falls back to when neither playlist exists.
   */
  private void setShuffleMode(PlaylistMode shuffleMode, String toastMessage) {
    if (playlist != null) {
      playlist.setPlaylistMode(shuffleMode);
    }
    Playlist servicePlaylist = null;
    if (audioService != null) {
      servicePlaylist = audioService.getPlaylist();
    }
    if (servicePlaylist != null) {
      servicePlaylist.setPlaylistMode(shuffleMode);
    }
    SharedPreferences preferences = getSharedPreferences(SHARED_PREFS_NAME, Activity.MODE_PRIVATE);
    if (preferences != null) {
      Editor editor = preferences.edit();
      if (editor != null) {
        editor.putString("PLAYLIST_MODE", shuffleMode.name());
        editor.commit();
      }
    }
    showToast(toastMessage);
  }

  /**
   * Applies the mode to the service and the local playlist and stores its name under REPEAT_MODE.
   */
  private void setRepeatMode(RepeatMode repeatMode, String toastMessage) {
    if (audioService != null) {
      audioService.setRepeatMode(repeatMode);
    }
    if (playlist != null) {
      playlist.setRepeatMode(repeatMode);
    }
    SharedPreferences preferences = getSharedPreferences(SHARED_PREFS_NAME, Activity.MODE_PRIVATE);
    if (preferences != null) {
      Editor editor = preferences.edit();
      if (editor != null) {
        editor.putString("REPEAT_MODE", repeatMode.name());
        editor.commit();
      }
    }
    showToast(toastMessage);
  }

  /**
   * Pause shows only when playing is true and the service is on this playlist; otherwise play
   * shows. For example, playing=true while the service plays another playlist leaves play visible.
   * The stop button is not touched.
   */
  void updatePlayPauseButtons(boolean playing) {
    boolean playerShowing = playing && isPlayingPlaylist();
    
    if (playButton == null) {
      playButton = (ImageButton) findViewById(R.id.play);
    }
    if (playButton != null) {
      if (playerShowing) {
        playButton.setVisibility(View.GONE);
      } else {
        playButton.setVisibility(View.VISIBLE);
      }
    }
    if (pauseButton == null) {
      pauseButton = (ImageButton) findViewById(R.id.pause);
    }
    if (pauseButton != null) {
      if (playerShowing) {
        pauseButton.setVisibility(View.VISIBLE);
      } else {
        pauseButton.setVisibility(View.GONE);
      }
    }
  }

  // Whether the cache service holds a downloaded file for the given uri.
  boolean isCached(String uri) {
    // The checks short-circuit, so getFilePath runs only with a bound service and a non-empty uri.
    return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
            && new File(audioCacheService.getFilePath(uri)).exists();
  }

  /**
   * Sets the local current index, then, with a service, hands it the playlist, turns off auto
   * start and sends the play action with TRACK_INDEX. If not yet connected, the same intent also
   * binds the service; otherwise the UI is refreshed at once. Without a service only the index
   * changes.
   */
  void playTrack(int position) {
    if (playlist != null) {
      playlist.setCurrentIndex(position);
    }
    AudioItem item = (AudioItem) getListAdapter().getItem(position);
    if (item != null) {
      if (audioService != null) {
        audioService.setPlaylist(playlist);
        audioService.refresh();
        audioService.setAutoStart(false);
        Intent intent = new Intent(audioService.getPlayAction(),
                null,
                this,
                audioService.getClass());
        intent.putExtra("com.mivorio.dev456237.app427487.extra.TRACK_INDEX", position);
        startService(intent);
        // Cleared so that refreshPlaybackUi, which writes the title only while this is null, shows
        // the new track's title.
        trackTitleView = null;
        if (!serviceConnected) {
          bindRequested = true;
          bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        } else {
          refreshPlaybackUi();
        }
      }
    }
  }

  // Hands the given playlist to the audio service, keeping the service's current track selected.
  void applyPlaylist(Playlist newPlaylist) {
    // Without a service or a new playlist nothing is handed over.
    if ((audioService != null) && (newPlaylist != null)) {
      Playlist current = audioService.getPlaylist();
      if (current != null) {
        Playlist.ensureLoaded();
        // When the service holds a different playlist object with matching content, the playing
        // position is carried over. If the service's index still points at its current item, that
        // index is used; otherwise the current item is looked up in the new playlist by item, then
        // by uri. For example, an index of 3 that still holds the current item gives the new
        // playlist index 3, if valid. A service playlist that matches neither ends the method
        // without a handover.
        if (!current.sameAs(playlist)) {
          if (!current.matches(newPlaylist)) {
            return;
          }
          int position = current.getCurrentIndex();
          if ((position == -1) || !AudioItem.isSameItem(current.getItem(position), audioService.getCurrentItem())) {
            AudioItem item = audioService.getCurrentItem();
            if (item != null) {
              position = newPlaylist.indexOf(item);
              if (position == -1) {
                position = newPlaylist.indexOfUri(item.getUri());
              }
            } else {
              position = -1;
            }
          }
          if (newPlaylist.isValidIndex(position)) {
            newPlaylist.setCurrentIndex(position);
          }
        }
        // The new playlist takes the service's player state whenever the service had a playlist.
        newPlaylist.setPlayerState(audioService.getState());
      }
      audioService.setPlaylist(newPlaylist);
      audioService.refresh();
    }
  }

  /**
   * Builds a playlist with only path, expand mode, current shuffle, repeat OFF and owner set, and
   * puts it in the manager's static current-playlist slot. The EXPAND intent carries the resource
   * array ids and asks for a save afterwards, and the result comes back as PLAYLIST_EXPANDED or
   * ERROR. If building fails, a toast shows and the list is refreshed with the existing playlist.
   */
  final void expandPlaylist() {
    Intent intent = new Intent("com.mivorio.dev456237.app427487.Radio84082.PlaylistManager.action.EXPAND",
      null, getApplicationContext(), Radio84082_PlaylistManager.class);
    Playlist playlist = new PlaylistBuilder(this)
      .setPath("Radio84082/radio_playlist_427487_456237_84082")
      .withExpandMode(ExpandMode.AUTOMATIC)
      .withPlaylistMode(getShuffleMode())
      .setRepeatMode(RepeatMode.OFF)
      .withOwner(getClass().getName())
      .build();
    if (playlist != null) {
      Radio84082_PlaylistManager.setCurrentPlaylist(playlist);
      intent.putExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.FILES_RES_ID",
        R.array.Radio84082_track_files);
      intent.putExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.TITLES_RES_ID",
        R.array.Radio84082_track_titles);
      intent.putExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
        R.array.Radio84082_track_descriptions);
      intent.putExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.TRACK_TYPES_RES_ID",
        R.array.Radio84082_track_types);
      intent.putExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
      intent.putExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
      startService(intent);
      showProgress();
    } else {
      Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
      refreshListAdapter(getListView());
    }
  }

  /**
   * The local playlist's mode, else the service's, else the one stored under PLAYLIST_MODE.
   */
  final PlaylistMode getShuffleMode() {
    PlaylistMode shuffleMode = null;
    if (shuffleMode == null) {
      if (playlist != null) {
        shuffleMode = playlist.getPlaylistMode();
      } else if (audioService != null) {
        shuffleMode = audioService.getPlaylistMode();
      } else {
        // Without a stored value the mode is SEQUENTIAL; a stored name that is not a PlaylistMode
        // makes valueOf throw.
        shuffleMode = PlaylistMode.valueOf(getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE).getString("PLAYLIST_MODE", "SEQUENTIAL"));
      }
    }
    return shuffleMode;
  }

  /**
   * Stores the first visible row and its pixel offset so refreshListAdapter can restore the exact
   * scroll. For example, row 12 scrolled 30 px up gives listIndex 12 and listTop -30. Player state
   * and current track are added only when a playlist exists, and commit writes synchronously.
   */
  private void savePlaybackPosition() {
    int index = getListView().getFirstVisiblePosition();
    View view = getListView().getChildAt(0);
    int top = (view == null ? 0 : view.getTop());
    SharedPreferences preferences = getPreferences(Activity.MODE_PRIVATE);
    if (preferences != null) {
      Editor editor = preferences.edit();
      if (editor != null) {
        editor.putInt("listIndex", index);
        editor.putInt("listTop", top);
        if (playlist != null) {
          PlayerState state = playlist.getPlayerState();
          editor.putString("playerState", state.name());
          int trackPosition = playlist.getCurrentIndex();
          editor.putInt("currentTrack", trackPosition);
        }
        editor.commit();
      }
    }
  }

  /**
   * True only when both the service and the local playlist exist and the service's playlist
   * matches; the receivers and the prev and next buttons use it as their gate.
   */
  final boolean isPlayingPlaylist() {
    boolean playing = false;
    AudioService service = audioService;
    if ((service != null) && (playlist != null)) {
      Playlist target = service.getPlaylist();
      playing = playlist.matches(target);
    }
    return playing;
  }
  
  /**
   * The playlist reaches the manager through its static current-playlist slot rather than through
   * the intent.
   */
  final void savePlaylist() {
    Intent intent = new Intent(
      "com.mivorio.dev456237.app427487.Radio84082.PlaylistManager.action.SAVE",
      null,
      this,
      Radio84082_PlaylistManager.class);
    intent.putExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
    Radio84082_PlaylistManager.setCurrentPlaylist(playlist);
    startService(intent);
  }

  private boolean hasTelephony() {
    TelephonyManager manager =
      (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    // A missing TelephonyManager counts as having telephony; otherwise any phone type other than
    // NONE does.
    return ((manager == null) || (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
  }

  /**
   * Uses the service's now-playing title, plus the track uri when it may be shared. Without a
   * service track, it describes the local current item, and with no text at all it names the app.
   * Returns a plain-text ACTION_SEND intent.
   */
  private Intent createShareIntent() {
    String text = "";
    AudioService service = audioService;
    if ((service != null) && (service.hasTrack())) {
      String title = service.getNowPlayingText();
      if ((title != null) && (title.length() > 0) && (!title.equals(getString(R.string.no_track)))) {
        text = getString(R.string.listening_to, title);
      }
      AudioItem item = service.getCurrentItem();
      if ((item != null) && (item.shouldShareUri())) {
        if (text.length() > 0) {
          text += " ";
        }
        text += item.getUri();
      }
    } else {
      if (playlist != null) {
        int pos = playlist.getCurrentIndex();
        if (pos != -1) {
          AudioItem item = playlist.getCurrentItem();
          text = describeItem(item);
        }
      }
    }
    if (text.length() == 0) {
      text = getString(R.string.listening_to, ActionBarHelper.getAppName(this, radio));
    }
    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("text/plain");
    intent.putExtra(Intent.EXTRA_TEXT, text);
    return intent;
  }

  /**
   * Builds the title followed by the non-empty artist, album and year in parentheses, then the uri
   * when shareable. For example, title "Song", artist "A", no album and year "1999" give "Song (A,
   * 1999)". Without a title only the uri is used. The result is wrapped in the listening_to
   * string, so even a null item yields that string with an empty argument.
   */
  private String describeItem(AudioItem item) {
    String text = "";
    if (item != null) {
      String itemTitle = item.getTitle();
      if ((itemTitle != null) && (itemTitle.length() > 0)) {
        boolean haveArtist = false;
        boolean haveAlbum = false;
        boolean haveYear = false;
        String artist = item.getArtist();
        String album = item.getAlbum();
        String year = item.getYear();
        if ((artist != null) && (artist.length() > 0)) {
          haveArtist = true;
        }
        if ((album != null) && (album.length() > 0)) {
          haveAlbum = true;
        }
        if ((year != null) && (year.length() > 0)) {
          haveYear = true;
        }
        if ((haveArtist) || (haveAlbum) || (haveYear)) {
          itemTitle += " (";
          if (haveArtist) {
            itemTitle += artist;
            if (haveAlbum) {
              itemTitle += ", " + album;
            }
            if (haveYear) {
              itemTitle += ", " + year;
            }
          } else {
            if (haveAlbum) {
              itemTitle += album;
              if (haveYear) {
                itemTitle += ", " + year;
              }
            } else {
              if (haveYear) {
                itemTitle += year;
              }
            }
          }
          itemTitle += ")";
        }
        text = itemTitle;
        if (item.shouldShareUri()) {
          if (text.length() > 0) {
            text += " ";
          }
          text += item.getUri();
        }
      } else {
        String uri = item.getUri();
        if ((uri != null) && (uri.length() > 0)) {
          text += item.getUri();
        }
      }
    }
    return getString(R.string.listening_to, text);
  }

  private void showProgress() {
    // With the refresh item present the spinner shows at once; otherwise progressVisible remembers
    // it for onCreateOptionsMenu.
    if (refreshItem != null) {
      refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
      progressVisible = false;
    } else {
      progressVisible = true;
    }
  }

  /**
   * Clears both the spinner and the deferred flag, so a later menu creation does not show it.
   */
  final void hideProgress() {
    if (refreshItem != null) {
      refreshItem.setActionView(null);
    }
    progressVisible = false;
  }
  
  /**
   * Restored in onCreate; when set, the playlist there is loaded with a maximum age of 0.
   */
  boolean showingTrackInfo;

  /**
   * Track whose info is being fetched; onPrepareDialog for dialog 3 reads it, and it is saved as
   * GettingTrackInfo.
   */
  AudioItem pendingItem;

  /**
   * The running info loader, cancelled in onDestroy.
   */
  TrackInfoTask trackInfoTask;

  SeekBar seekBar;

  /**
   * Started and stopped by AudioServiceReceiver as the player state changes.
   */
  ProgressTimer progressTimer = new ProgressTimer(new TimerCallback(this));
  
  /**
   * Acts only when the service plays this playlist. The time shows the service position, or 0:00
   * for -1 or no track. While playing, positionUpdater is posted on the time view one second
   * later, and the buttons follow service.isPlaying.
   */
  final void refreshPlaybackUi() {
    AudioService service = audioService;
    if ((service != null) && (isPlayingPlaylist())) {
      if (service.hasTrack()) {
        if (trackTitleView == null) {
          setTrackTitle(service.getNowPlayingText());
        }
        int position = service.getPosition();
        if (position != -1) {
          setTimeText(TimeFormatter.format(position));
        } else {
          setTimeText("0:00");
        }
        if (service.isPlaying() && (timeCurrentView != null)) {
          timeCurrentView.postDelayed(positionUpdater, 1000L);
        }
      } else {
        setTimeText("0:00");
      }
      updatePlayPauseButtons(service.isPlaying());
    }
  }

  Playlist playlist;

  boolean blinkVisible = false;

  /**
   * Used by onPrepareDialog to post the error runnables for the track info fetch.
   */
  private final Handler handler = new Handler();
  
  /**
   * Posted with a 1000 ms delay by refreshPlaybackUi while the service is playing.
   */
  Runnable positionUpdater =
    new PositionUpdater(this);

  /**
   * Looks the view up lazily; if the layout has no time view the text is dropped.
   */
  void setTimeText(String text) {
    if (timeCurrentView == null) {
      timeCurrentView = (TextView) findViewById(R.id.time_current);
    }
    if (timeCurrentView != null) {
      timeCurrentView.setText(text);
    }
  }

  void setTrackTitle(String title) {
    // Stored before the view lookup, so the saved state keeps the title even when the view is
    // missing.
    statusText = title;
    if (trackTitleView == null) {
      trackTitleView = (TextView) findViewById(R.id.track_title);
    }
    if (trackTitleView != null) {
      trackTitleView.setText(title);
    }
  }
  
  private ImageView backgroundImage;

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onBackPressed() {
    // The helper runs before super, while the activity is still in front.
    ActivityHelper.onBackPressed(this);
    super.onBackPressed();
  }

  @Override
  public void onClick(View view) {
    // Handle the button click
    if (view != null) {
      // Play hands the playlist to the service and plays its current index, or 0 without a
      // playlist, with PLAYER_TYPE 3. Prev and next go to the service only when it plays this
      // playlist; otherwise they move the local playlist and redraw the list.
      int id = view.getId();
      if (id == R.id.play) {
        AudioService service = audioService;
        if (service != null) {
          service.setPlaylist(playlist);
          service.refresh();
          Intent intent = new Intent(service.getPlayAction(),
                  null,
                  this,
                  service.getClass());
          int trackIndex = (playlist != null ? playlist.getCurrentIndex() : 0);
          intent.putExtra("com.mivorio.dev456237.app427487.extra.TRACK_INDEX", trackIndex);
          intent.putExtra("com.mivorio.dev456237.app427487.extra.PLAYER_TYPE", 3);
          startService(intent);
        }
      } else if (id == R.id.pause) {
        AudioService service = audioService;
        if (service != null) {
          Intent intent = new Intent(service.getPauseAction(),
                  null,
                  this,
                  service.getClass());
          startService(intent);
        }
      } else if (id == R.id.stop) {
        AudioService service = audioService;
        if (service != null) {
          Intent intent = new Intent(service.getStopAction(),
                  null,
                  this,
                  service.getClass());
          startService(intent);
        }
      } else if (id == R.id.prev) {
        if (isPlayingPlaylist()) {
          Intent intent = new Intent(audioService.getPrevAction(),
                  null,
                  this,
                  audioService.getClass());
          startService(intent);
        } else {
          if (playlist != null) {
            playlist.previous();
            BaseAdapter adapter = ((BaseAdapter) getListAdapter());
            if (adapter != null) {
              adapter.notifyDataSetChanged();
            }
          } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
          }
        }
      } else if (id == R.id.next) {
        if (isPlayingPlaylist()) {
          Intent intent = new Intent(audioService.getNextAction(),
                  null,
                  this,
                  audioService.getClass());
          startService(intent);
        } else {
          if (playlist != null) {
            playlist.advance(AdvanceReason.MANUAL);
            BaseAdapter adapter = ((BaseAdapter) getListAdapter());
            if (adapter != null) {
              adapter.notifyDataSetChanged();
            }
          } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
          }
        }
      } else if (id == R.id.indicator_shuffle_box) {
        // Any mode other than SEQUENTIAL counts as on, so the tap turns shuffle off.
        PlaylistMode mode = getShuffleMode();
        if (mode == PlaylistMode.SEQUENTIAL) {
          setShuffleMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
        } else {
          setShuffleMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
        }
      } else if (id == R.id.indicator_repeat_box) {
        // With no playlist the mode counts as OFF. Taps cycle OFF to ONE_TRACK to ALL_TRACKS and
        // back to OFF.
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

  @Override
  public boolean onContextItemSelected(android.view.MenuItem item) {
    boolean handled = false;
    // The item id is the row's adapter position set in onCreateContextMenu and the group id
    // selects the action; adding listOffset turns the position into a playlist index. An id of -1,
    // or a group without a case, goes to super.
    int position = item.getItemId();
    if (position != -1) {
      handled = true;
      int groupId = item.getGroupId();
      switch (groupId) {
        case 1: // Set as Ringtone
          // Each sound action runs only while its flag is on, even if the item was added.
          if (ringtoneEnabled) {
            setAsRingtone(listOffset + position, RingtoneManager.TYPE_RINGTONE);
          }
          break;
        case 2: // Set as Notification
          if (notificationSoundEnabled) {
            setAsRingtone(listOffset + position, RingtoneManager.TYPE_NOTIFICATION);
          }
          break;
        case 3: // Set as Alarm
          if (alarmSoundEnabled) {
            setAsRingtone(listOffset + position, RingtoneManager.TYPE_ALARM);
          }
          break;
        case 4: // Share track
          if (shareEnabled) {
            Intent intent = null;
            if (playlist != null) {
              AudioItem track = playlist.getItem(listOffset + position);
              if (track != null) {
                String text = describeItem(track);
                if (text.length() == 0) {
                  text = getString(R.string.listening_to,
                          ActionBarHelper.getAppName(this, radio));
                }
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, text);
              } else {
                Toast.makeText(this,
                        R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
              }
            } else {
              Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            if (intent != null) {
              startActivity(intent);
            }
          }
          break;
        case 6: // Track info
          if (playlist != null) {
            AudioItem track = playlist.getItem(listOffset + position);
            if (track != null) {
              track.getSource().isLive();
              // onPrepareDialog for dialog 3 starts the loader for pendingItem, so it is set
              // before showDialog.
              pendingItem = track;
              showDialog(3);
            }
          }
          break;
        case 11:  // Cache and resume
          if (playlist != null) {
            AudioItem track = playlist.getItem(listOffset + position);
            // Only downloadable, non-live tracks are cached. The bound service's third argument
            // matches the AUTOPLAY extra of the fallback intent: true here, false for cache only.
            if ((track != null) && (track.isDownloadable()) && (!track.getSource().isLive())) {
              AudioCacheService svc = audioCacheService;
              if (svc != null) {
                svc.startDownload(track.getUri(), false, true);
              } else {
                // Without a service binding, send the request as an intent.
                Intent intent =
                        new Intent("com.mivorio.dev456237.app427487.AudioCache.action.DOWNLOAD", null,
                        getApplicationContext(),
                        AudioCacheService.class);
                intent.putExtra("com.mivorio.dev456237.app427487.extra.FROM_URI", track.getUri());
                intent.putExtra("com.mivorio.dev456237.app427487.extra.AUTOPLAY", true);
                startService(intent);
              }
            }
          }
          break;
        case 12:  // Cache only
          if (playlist != null) {
            AudioItem track = playlist.getItem(listOffset + position);
            if ((track != null) && (track.isDownloadable()) && (!track.getSource().isLive())) {
              AudioCacheService svc = audioCacheService;
              if (svc != null) {
                svc.startDownload(track.getUri(), false, false);
              } else {
                // Without a service binding, send the request as an intent.
                Intent intent =
                        new Intent("com.mivorio.dev456237.app427487.AudioCache.action.DOWNLOAD", null,
                        getApplicationContext(),
                        AudioCacheService.class);
                intent.putExtra("com.mivorio.dev456237.app427487.extra.FROM_URI", track.getUri());
                intent.putExtra("com.mivorio.dev456237.app427487.extra.AUTOPLAY", false);
                startService(intent);
              }
            }
          }
          break;
        case 13:  // Cancel download
          if (playlist != null) {
            AudioCacheService  svc = audioCacheService;
            if (svc != null) {
              AudioItem track = playlist.getItem(listOffset + position);
              if (track != null) {
                svc.cancelDownload(track.getUri());
              }
            }
          }
          break;
        case 14: // Resume
          // Resume and Start both replay through playTrack.
          playTrack(listOffset + position);
          break;
        case 15: // Start
          playTrack(listOffset + position);
          break;
        case 16: // Pause
          if ((audioService != null) && (playlist != null)) {
            Playlist target = audioService.getPlaylist();
            // Pause and stop act only when the service plays this playlist and the row is its
            // current track.
            if ((playlist.matches(target)) && (playlist.isCurrentIndex(listOffset + position))) {
              audioService.refresh();
              audioService.setAutoStart(false);
              Intent intent = new Intent(audioService.getPauseAction(),
                      null,
                      this,
                      audioService.getClass());
              startService(intent);
            }
          }
          break;
        case 17: // Stop
          if ((audioService != null) && (playlist != null)) {
            Playlist target = audioService.getPlaylist();
            if ((playlist.matches(target)) && (playlist.isCurrentIndex(listOffset + position))) {
              audioService.refresh();
              audioService.setAutoStart(false);
              Intent intent = new Intent(audioService.getStopAction(),
                      null,
                      this,
                      audioService.getClass());
              startService(intent);
            }
          }
          break;
        case 18: // Clear position
          if ((audioService != null) && (playlist != null)) {
            // On the current track the service position and the cache progress are reset. On any
            // other row only the cache progress is reset, and only with a bound cache service. The
            // list redraws only if something changed.
            boolean changed = false;
            Playlist target = audioService.getPlaylist();
            if ((playlist.matches(target)) && (playlist.isCurrentIndex(listOffset + position))) {
              audioService.refresh();
              audioService.setAutoStart(false);
              audioService.resetPosition();
              AudioCacheService cacheService = audioCacheService;
              if (cacheService != null) {
                cacheService.setProgress(playlist.getUri(listOffset + position), 0);
              }
              changed = true;
            } else {
              AudioCacheService cacheService = audioCacheService;
              if (cacheService != null) {
                cacheService.setProgress(playlist.getUri(listOffset + position), 0);
                changed = true;
              }
            }
            if (changed) {
              BaseAdapter adapter = ((BaseAdapter) getListAdapter());
              if (adapter != null) {
                adapter.notifyDataSetChanged();
              }
            }
          }
          break;
        case 19: // Delete download
          if (playlist != null) {
            AudioCacheService  svc = audioCacheService;
            AudioItem track = playlist.getItem(listOffset + position);
            if (track != null) {
              // A bound cache service deletes directly; otherwise a DELETE intent carries the uri.
              if (svc != null) {
                svc.removeCachedFile(track.getUri());
              } else {
                Intent intent =
                        new Intent("com.mivorio.dev456237.app427487.AudioCache.action.DELETE", null,
                        getApplicationContext(),
                        AudioCacheService.class);
                intent.putExtra("com.mivorio.dev456237.app427487.extra.FROM_URI", track.getUri());
                startService(intent);
              }
            }
          }
          break;
        default:
          handled = super.onContextItemSelected(item);
      }
    } else {
      handled = super.onContextItemSelected(item);
    }
    return handled;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.audio_list);
    
    // The stub is inflated with the radio controls; with NO_ID as inflated id the inflated root
    // keeps its own id.
    ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
    if (stub != null) {
      stub.setLayoutResource(R.layout.radio_controls);
      stub.setInflatedId(View.NO_ID);
      View view = stub.inflate();
      if (view == null) {
        stub.setVisibility(View.GONE);
      } else {
        TextView textView = (TextView) view.findViewById(R.id.track_title);
        if (textView != null) {
          try {
            // parseColor throws IllegalArgumentException for a bad color string; it is caught so
            // the title keeps its default color.
            textView.setTextColor(Color.parseColor("#bebebe"));
          } catch (IllegalArgumentException e) {
          }
        }
      }
    }
    
    // Looked up after the stub is inflated, since the buttons come from that layout.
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
    
    // Resolved once per instance.
    if (radio == -1) {
      radio = ActionBarHelper.getThemeId(this);
    }
    
    final ActionBar bar = getSupportActionBar();
    if (bar != null) {
      ActionBarHelper.applyStyle(bar, false, themeHelper.resolve(this, "list"));
      ActionBarHelper.applyTheme(this, bar, radio);
    }
      
    ListView listView = getListView();
    registerForContextMenu(listView);
    backgroundImage = (ImageView) findViewById(R.id.background_image);
    if (backgroundImage != null) {
      ImageLoader.load(backgroundImage, getResources(), R.drawable.radio84082_background_image);
    }
    View frosting = findViewById(R.id.background_frosting);
    if (frosting != null) {
      // An ARGB value with alpha 0x7f, so the frosting is about half transparent.
      frosting.setBackgroundColor(0x7f333333);
    }

    // Becomes true when the info dialog was showing or a fetch was pending before recreation.
    boolean creatingTrackInfo = false;
    if (savedInstanceState != null) {
      showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
      creatingTrackInfo = showingTrackInfo;
      pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
      if (pendingItem != null) {
        creatingTrackInfo = true;
      }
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
      progressVisible = savedInstanceState.getBoolean("StartProgressWhenActionReady");
      needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
      playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    }
    needsRefresh = false;
    // Only if the manager is idle does this start work. An expandable playlist is loaded, with a
    // maximum age of 0 when track info is involved and one day otherwise. A fixed playlist is
    // built from the resource arrays and shown at once.
    if (!Radio84082_PlaylistManager.isLoadingOrExpanding(this)) {
      playlistExpandable = Playlist.isExpandable(this,
                R.array.Radio84082_track_types,
                R.array.Radio84082_track_files);
      if (playlistExpandable) {
        needRefreshAction = true;
        boolean recent = false;
        if ((showingTrackInfo) || (creatingTrackInfo)) {
          recent = true;
        }
        loadPlaylist(recent ? 0L : 24*60L*60000L);
      } else {
        playlist = new PlaylistBuilder(this)
          .setPath("Radio84082/radio_playlist_427487_456237_84082")
          .withResources(this,
            R.array.Radio84082_track_files,
            R.array.Radio84082_track_titles,
            R.array.Radio84082_track_descriptions,
            R.array.Radio84082_track_types)
          .withExpandMode(ExpandMode.AUTOMATIC)
          .withPlaylistMode(getShuffleMode())
          .setRepeatMode(RepeatMode.OFF)
          .withOwner(getClass().getName())
          .build();
        refreshListAdapter(listView);
      }
    } else {
      // The manager is busy and its broadcast will deliver the playlist. Only on a fresh start are
      // the flags recomputed, and a running expansion shows the spinner.
      if (savedInstanceState == null) {
        playlistExpandable = Playlist.isExpandable(this,
                R.array.Radio84082_track_types,
                R.array.Radio84082_track_files);
        needRefreshAction = playlistExpandable;
      }
      if (Radio84082_PlaylistManager.isExpanding(this)) {
        showProgress();
      }
    }
    // The volume keys adjust the music stream while this screen is in front.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    ActivityHelper.onCreate(this);
    StartupHelper.initialize(this);
    WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
    Display display = wm.getDefaultDisplay(); 
    if (display != null) {
      int r = display.getRotation();
      rotation = r;
    }
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);
    AdapterView.AdapterContextMenuInfo info =
            (AdapterView.AdapterContextMenuInfo) menuInfo;
    // Rows are shifted by listOffset to find the track, but menu item ids keep the raw adapter
    // position, which onContextItemSelected shifts again.
    int position = info.position + listOffset;
    if ((playlist != null) && playlist.isValidIndex(position)) {
      AudioItem track = playlist.getItem(position);
      if (track != null) {
        menu.setHeaderTitle(track.getTitle());
        menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
      } else {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }
      // The ringtone entry needs telephony as well as its flag.
      if ((ringtoneEnabled) && hasTelephony()) {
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

  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog;
    // Dialog 0 comes from DialogFactory, 2 shows track info and 3 is the spinner while info is
    // fetched; other ids go to super.
    switch (id) {
      case 0:
      {
        dialog = DialogFactory.create(this);
        break;
      }
      case 2:           // Show track info
        // Kept so onPrepareDialog and onSaveInstanceState can reach its child views.
        trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
        dialog = new AlertDialog.Builder(this)
        .setTitle(R.string.track_info_dialog_title)
        .setView(trackInfoView)
        .setPositiveButton(android.R.string.ok, new OkClickListener(this))
        .setOnCancelListener(new CancelListener(this))
        .create();
        break;
      case 3: // Track info getter dialog
      {
        ProgressDialog progressDialog = new ProgressDialog(this);
        dialog = progressDialog;
        progressDialog.setMessage(getString(R.string.getting_track_info));
        progressDialog.setIndeterminate(true);
        progressDialog.setOnCancelListener(new ProgressCancelListener(this));
        break;
      }
      default:
        dialog = super.onCreateDialog(id);
        break;
    }
    return dialog;
  }
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getSupportMenuInflater();
    inflater.inflate(R.menu.radio_list_options_menu, menu);
    // The share item stays only when showShareAction is set, with its intent built from the
    // current track.
    if (showShareAction) {
      MenuItem item = menu.findItem(R.id.share);
      if (item != null) {
        ShareActionProvider shareActionProvider = (ShareActionProvider) item.getActionProvider();
        // The provider keeps its history in share_history.xml and shares the intent.
        shareActionProvider.setShareHistoryFileName("share_history.xml");
        Intent intent = createShareIntent();
        shareActionProvider.setShareIntent(intent);
      }
    } else {
      menu.removeItem(R.id.share);
    }
    inflater.inflate(R.menu.default_options_menu, menu);
    // The refresh item stays only when needRefreshAction is set; a spinner deferred earlier is
    // shown now that the item exists.
    if (needRefreshAction) {
      refreshItem = menu.findItem(R.id.refresh);
      if (progressVisible) {
        showProgress();
      }
    } else {
      refreshItem = null;
      menu.removeItem(R.id.refresh);
    }
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  protected void onDestroy() {
    // Cancels the pending info fetch, drops the service reference and releases the background
    // drawables.
    ActivityHelper.onDestroy(this);
    super.onDestroy();
    AudioService service = audioService;
    if (trackInfoTask != null) {
      trackInfoTask.cancel(true);
      trackInfoTask = null;
    }
    pendingItem = null;
    audioService = null;
    
    if (backgroundImage != null) {
      backgroundImage.setImageDrawable(null);
      backgroundImage.setBackgroundDrawable(null);
      backgroundImage = null;
    }
  }

  @Override
  protected void onListItemClick(ListView view, View oldView, int position, long id) {
    // Negative indices after the offset are ignored.
    int target = position + listOffset;
    if (target >= 0) {
      playTrack(target);
    }
    super.onListItemClick(view, oldView, position, id);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = false;
    int id = item.getItemId();
    if (id == R.id.stop) {
      // Request to stop
      AudioService target = audioService;
      if (target != null) {
        Intent intent = new Intent(target.getStopAction(),
                null,
                this,
                target.getClass());
        startService(intent);
      }
      handled = true;
    } else if (id == R.id.refresh) {
      // Request to refresh
      savePlaybackPosition();
      expandPlaylist();
      handled = true;
    } else if (id == R.id.share) {
      // Request to share
      Intent intent = createShareIntent();
      if (intent != null) {
        startActivity(intent);
      }
      handled = true;
    } else if (id == R.id.shuffle_mode_on) {
      // The shuffle items leave handled false, so ActionBarHelper.handleMenuItem and then super
      // also see them.
      setShuffleMode(PlaylistMode.SHUFFLE, null);
    } else if (id == R.id.shuffle_mode_off) {
      setShuffleMode(PlaylistMode.SEQUENTIAL, null);
    } else if (id == R.id.repeat_mode_off) {
      // Repeat items count as handled only when a playlist exists.
      if (playlist != null) {
        setRepeatMode(RepeatMode.OFF, null);
        handled = true;
      }
    } else if (id == R.id.repeat_mode_single) {
      if (playlist != null) {
        setRepeatMode(RepeatMode.ONE_TRACK, null);
        handled = true;
      }
    } else if (id == R.id.repeat_mode_all) {
      if (playlist != null) {
        setRepeatMode(RepeatMode.ALL_TRACKS, null);
        handled = true;
      }
    } else if (id == R.id.goto_current_track) {
      if (playlist != null) {
        AudioService target = audioService;
      }
      // This item shows the no_current_track toast in every case.
      Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
      handled = true;
    }
    // True if handled here or by ActionBarHelper; otherwise super decides.
    return (handled || ActionBarHelper.handleMenuItem(this, item)) ? true : super.onOptionsItemSelected(item);
  }

  @Override
  protected void onPause() {
    ActivityHelper.onPause(this);
    super.onPause();
    // The list position is saved on each pause, so refreshListAdapter can restore it.
    savePlaybackPosition();
    retainedConfig = false;
  }

  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
    super.onPrepareDialog(id, dialog);
    // Each field shows its heading, divider and text when non-empty and hides all three otherwise;
    // an empty title shows track_has_no_title.
    if (id == 2) {
      if (showingTrackInfo) {
        if (trackInfoView != null) {
          TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
          if (textView != null) {
            if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
              textView.setText(trackInfoTitle);
            } else {
              textView.setText(getString(R.string.track_has_no_title));
            }
          }
          View heading = trackInfoView.findViewById(R.id.artist_heading);
          View line = trackInfoView.findViewById(R.id.artist_line);
          TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
          if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
            if (heading != null) {
              heading.setVisibility(View.VISIBLE);
            }
            if (line != null) {
              line.setVisibility(View.VISIBLE);
            }
            if (artistText != null) {
              artistText.setText(trackInfoArtist);
              artistText.setVisibility(View.VISIBLE);
            }
          } else {
            if (heading != null) {
              heading.setVisibility(View.GONE);
            }
            if (line != null) {
              line.setVisibility(View.GONE);
            }
            if (artistText != null) {
              artistText.setVisibility(View.GONE);
            }
          }
          heading = trackInfoView.findViewById(R.id.album_heading);
          line = trackInfoView.findViewById(R.id.album_line);
          TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
          if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
            if (heading != null) {
              heading.setVisibility(View.VISIBLE);
            }
            if (line != null) {
              line.setVisibility(View.VISIBLE);
            }
            if (albumText != null) {
              albumText.setText(trackInfoAlbum);
              albumText.setVisibility(View.VISIBLE);
            }
          } else {
            if (heading != null) {
              heading.setVisibility(View.GONE);
            }
            if (line != null) {
              line.setVisibility(View.GONE);
            }
            if (albumText != null) {
              albumText.setVisibility(View.GONE);
            }
          }
          heading = trackInfoView.findViewById(R.id.year_heading);
          line = trackInfoView.findViewById(R.id.year_line);
          TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
          if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
            if (heading != null) {
              heading.setVisibility(View.VISIBLE);
            }
            if (line != null) {
              line.setVisibility(View.VISIBLE);
            }
            if (yearText != null) {
              yearText.setText(trackInfoYear);
              yearText.setVisibility(View.VISIBLE);
            }
          } else {
            if (heading != null) {
              heading.setVisibility(View.GONE);
            }
            if (line != null) {
              line.setVisibility(View.GONE);
            }
            if (yearText != null) {
              yearText.setVisibility(View.GONE);
            }
          }
          heading = trackInfoView.findViewById(R.id.shoutcast_heading);
          line = trackInfoView.findViewById(R.id.shoutcast_line);
          TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
          if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
            if (heading != null) {
              heading.setVisibility(View.VISIBLE);
            }
            if (line != null) {
              line.setVisibility(View.VISIBLE);
            }
            if (shoutcastText != null) {
              shoutcastText.setText(trackInfoShoutcast);
              shoutcastText.setVisibility(View.VISIBLE);
            }
          } else {
            if (heading != null) {
              heading.setVisibility(View.GONE);
            }
            if (line != null) {
              line.setVisibility(View.GONE);
            }
            if (shoutcastText != null) {
              shoutcastText.setVisibility(View.GONE);
            }
          }
          heading = trackInfoView.findViewById(R.id.description_heading);
          line = trackInfoView.findViewById(R.id.description_line);
          TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
          if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
            if (heading != null) {
              heading.setVisibility(View.VISIBLE);
            }
            if (line != null) {
              line.setVisibility(View.VISIBLE);
            }
            if (descriptionText != null) {
              descriptionText.setText(trackInfoDescription);
              descriptionText.setVisibility(View.VISIBLE);
              final ScrollView scrollView =
                      (ScrollView) trackInfoView.findViewById(R.id.scrollview);
              if (scrollView != null) {
                // The scroll runs after layout so the description's final height is known.
                scrollView.post(new ScrollToBottomRunnable2(this, scrollView));
              }
            }
          } else {
            if (heading != null) {
              heading.setVisibility(View.GONE);
            }
            if (line != null) {
              line.setVisibility(View.GONE);
            }
            if (descriptionText != null) {
              descriptionText.setVisibility(View.GONE);
            }
          }
        }
      }
    } else if (id == 3) {
      // Picks a loader by source: a remote loader for live streams, an asset descriptor for
      // assets, a file task otherwise. Each is stored in trackInfoTask so onDestroy can cancel it.
      AudioItem target = pendingItem;
      if (target != null) {
        boolean isLive = target.getSource().isLive();
        if (isLive) {
          pendingItem = target;
          ItemUrlCallback callback = new ItemUrlCallback(this, target);
          RemoteTrackInfoLoader loader = new RemoteTrackInfoLoader(callback);
          trackInfoTask = loader;
          loader.execute(new String[] { target.getUri() });
        } else {
          pendingItem = target;
          ItemLoadCallback callback = new ItemLoadCallback(this, target);
          if (target.isAsset()) {
            AssetDescriptorLoader loader = new AssetDescriptorLoader(callback);
            trackInfoTask = loader;
            try {
              String file = target.getUri();
              String folder = playlist != null ? playlist.getFolder() : null;
              // A folder "music" and file "a.mp3" give "music/a.mp3"; a null or empty folder gives
              // the file name alone.
              String absoluteFileName =
                ((folder == null) || ("".equals(folder)))
                ? file
                : (folder + "/" + file);
              loader.execute(new AssetFileDescriptor[] {
                getAssets().openFd(absoluteFileName) });
            } catch (IOException e) {
              e.printStackTrace();
              // openFd failed, so the task and pending item are cleared and the error is reported
              // on the handler.
              trackInfoTask = null;
              pendingItem = null;
              if (handler != null) {
                handler.post(new ItemErrorRunnable(this, target));
              }
            }
          } else {
            FileTrackInfoTask loader = new FileTrackInfoTask(callback);
            trackInfoTask = loader;
            loader.execute(new String[] { target.getUri() });
          }
        }
      } else if (handler != null) {
        // With no pending item the NoItemRunnable is posted.
        handler.post(new NoItemRunnable(this));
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
    // For an expandable playlist the manager's stored status decides: EXPANDED expands again, and
    // SAVED reloads with a one-day maximum age (86,400,000 ms, which fits in an int). Other
    // statuses do nothing.
    if (playlistExpandable) {
      ActivityHelper.onRestart();
      // Check to see if we need to expand the playlist.
      PlaylistStatus status = Radio84082_PlaylistManager.readStatus(this);
      if (status == PlaylistStatus.EXPANDED) {
          expandPlaylist();
      } else if (status == PlaylistStatus.SAVED) {
        loadPlaylist(24*60*60000);
      }
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    // Only stored here; onResume applies it.
    listState = savedInstanceState.getParcelable("listState");
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (listState != null) {
      ListView view = getListView();
      // Applied once and cleared, so later resumes do not jump back to this scroll.
      view.onRestoreInstanceState(listState);
      listState = null;
    }
    ActivityHelper.onResume(this);
  }

  @Override
  public Object onRetainNonConfigurationInstance() {
    // Cleared again in onPause.
    retainedConfig = true;
    return super.onRetainNonConfigurationInstance();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    ListView listView = getListView();
    Parcelable savedState = listView.onSaveInstanceState();
    listState = savedState;
    // These keys are the ones onCreate and onRestoreInstanceState read back; the dialog's scroll
    // offset is saved only while it is showing.
    outState.putParcelable("listState", listState);
    if (pendingItem != null) {
      outState.putParcelable("GettingTrackInfo", pendingItem);
    }
    outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
    if (showingTrackInfo) {
      if (trackInfoView != null) {
        View scrollView = trackInfoView.findViewById(R.id.scrollview);
        if (scrollView != null) {
          trackInfoScrollY = scrollView.getScrollY();
          outState.putInt("TrackInfoScrollY", trackInfoScrollY);
        }
      }
    }
    outState.putString("TrackInfoTitle", trackInfoTitle);
    outState.putString("TrackInfoAlbum", trackInfoAlbum);
    outState.putString("TrackInfoArtist", trackInfoArtist);
    outState.putString("TrackInfoYear", trackInfoYear);
    outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
    outState.putString("TrackInfoDescription", trackInfoDescription);
    outState.putBoolean("StartProgressWhenActionReady",
      progressVisible);
    outState.putBoolean("NeedRefreshAction", needRefreshAction);
    outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
    outState.putString("StatusText", statusText);
  }

  @Override
  protected void onStart() {
    super.onStart();
    ActivityHelper.onStart(this);
    
    ActionBarHelper.refreshTheme(getSupportActionBar(), radio);

    streamType = PodcastPreferences.getDefaultPlayMode(this);
    
    // Bind to the audio service.
    if ((!serviceConnected) && (!bindRequested)) {
      bindRequested = true;
      Intent intent = new Intent("com.mivorio.dev456237.app427487.audio.action.START",
              null,
              this,
              AudioService.class);
      intent.putExtra("com.mivorio.dev456237.app427487.extra.PLAYER_TYPE", 3);
      bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
    }
    
    // Register the broadcast receiver
    if (audioServiceReceiver == null) {
      IntentFilter filter = new IntentFilter("com.mivorio.dev456237.app427487.broadcast.STATE_CHANGED");
      filter.addAction("com.mivorio.dev456237.app427487.broadcast.NOW_PLAYING_TEXT_CHANGED");
      filter.addAction("com.mivorio.dev456237.app427487.broadcast.POSITION_CHANGED");
      filter.addAction("com.mivorio.dev456237.app427487.broadcast.TRACK_CHANGED");
      filter.addAction("com.mivorio.dev456237.app427487.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      audioServiceReceiver = new Radio84082$AudioServiceReceiver(this);
      if (audioServiceReceiver != null) {
        registerReceiver(audioServiceReceiver, filter);
      }
    }
    
    // Register the broadcast receiver
    if (ringtoneReceiver == null) {
      IntentFilter filter = new IntentFilter("com.mivorio.dev456237.app427487.SetRingtoneService.RINGTONE_SET");
      filter.addAction("com.mivorio.dev456237.app427487.SetRingtoneService.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      ringtoneReceiver = new Radio84082$SetRingtoneReceiver(this);
      if (ringtoneReceiver != null) {
        registerReceiver(ringtoneReceiver, filter);
      }
    }
    
    // Register the broadcast receiver
    if (playlistManagerReceiver == null) {
      IntentFilter filter = new IntentFilter("com.mivorio.dev456237.app427487.Radio84082.PlaylistManager.broadcast.PLAYLIST_LOADED");
      filter.addAction("com.mivorio.dev456237.app427487.Radio84082.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      filter.addAction("com.mivorio.dev456237.app427487.Radio84082.PlaylistManager.broadcast.PLAYLIST_SAVED");
      filter.addAction("com.mivorio.dev456237.app427487.Radio84082.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      filter.addAction("com.mivorio.dev456237.app427487.Radio84082.PlaylistManager.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      playlistManagerReceiver = new Radio84082$PlaylistManagerReceiver(this);
      if (playlistManagerReceiver != null) {
        registerReceiver(playlistManagerReceiver, filter);
      }
    }
    
    // Does nothing while audioService is still null.
    refreshPlaybackUi();
  }

  @Override
  protected void onStop() {
    super.onStop();
    // An expandable playlist is saved unless the manager is already saving or expanding it.
    if ((playlistExpandable) && !Radio84082_PlaylistManager.isSavingOrExpanding(this)) {
      savePlaylist();
    }
    if (cacheSyncTask != null) {
      cacheSyncTask.cancel(true);
      cacheSyncTask = null;
    }
    // Resetting both flags lets the next onStart bind again.
    if (serviceConnected || bindRequested) {
      unbindService(audioServiceConnection);
      serviceConnected = false;
      bindRequested = false;
    }
    // Unregister the broadcast receivers
    if (audioServiceReceiver != null)
    {
      unregisterReceiver(audioServiceReceiver);
      audioServiceReceiver = null;
    }
    if (ringtoneReceiver != null)
    {
      unregisterReceiver(ringtoneReceiver);
      ringtoneReceiver = null;
    }
    if (playlistManagerReceiver != null)
    {
      unregisterReceiver(playlistManagerReceiver);
      playlistManagerReceiver = null;
    }
    // Views are dropped so they are found again after the activity restarts.
    trackTitleView = null;
    seekBar = null;
    hideProgress();
    ActivityHelper.onStop(this);
  }

  @Override
  protected void onUserLeaveHint() {
    AudioService service = audioService;
  }
}
