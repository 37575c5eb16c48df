/*
 * Shows a radio playlist as a list and drives an AudioService through startService intents built
 * from action strings the service supplies. The playlist is either built at once from resource
 * arrays or, when expandable, loaded, expanded and saved by Radio84073_PlaylistManager in the
 * background. In that case the results come back as broadcasts to the playlist manager receiver.
 * onStart binds the service and registers three receivers, and onStop undoes both; the receivers
 * update the title, time, seek bar and buttons through this class's package-level methods. Shuffle
 * and repeat modes are kept in one preferences file, while the list scroll position is kept in the
 * activity's own preferences and restored by refreshList.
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
import android.content.res.AssetManager;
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

public class Radio84073 extends SherlockListActivity implements View.OnClickListener {
	private static final String PLAYLIST_FILENAME_BASE = "radio_playlist";
	/**
	 * Persistent name that forms part of the profile path given to PlaylistBuilder.setPath.
	 */
	private static final String PLAYLIST_PERSISTENT_FILENAME = PLAYLIST_FILENAME_BASE + "_427487_456237_84073";
	private static final String PLAYLIST_PROFILE_NAME = "Radio84073/" + PLAYLIST_PERSISTENT_FILENAME;
	/**
	 * File name the playlist manager is told to load, save and expand into.
	 */
	private static final String PLAYLIST_DEFAULT_FILENAME = "Radio84073_playlist.json";
	/**
	 * 24 × 60 × 60 × 1000 = 86,400,000 ms. It is used as the max age for loadPlaylist in onCreate
	 * and onRestart, while onCreate passes 0 instead when track info is showing or pending.
	 */
	private static final long FORCE_REFRESH_OLDER_THAN_X_IN_MILLISECONDS = 24L * 60L * 60L * 1000L;	// 1 day

	/**
	 * Preferences file holding PLAYLIST_MODE and REPEAT_MODE as enum names; it is separate from
	 * getPreferences, which holds the list position.
	 */
	private static final String SETTINGS_NAME = "com.mivorio.dev456237.app427487.AudioActivity";

	/**
	 * Dialog ids passed to showDialog and handled in onCreateDialog and onPrepareDialog.
	 */
	private static final int DIALOG_PROGRESS = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;

	// Context menu group ids
	private static final int SHOW_RINGTONE_MENU_ID = 1;
	/**
	 * onContextItemSelected dispatches on these group ids, while each menu item's id carries the
	 * list row position.
	 */
	private static final int SHOW_NOTIFICATION_SOUND_MENU_ID = 2;
	private static final int SHOW_ALARM_SOUND_MENU_ID = 3;
	private static final int SHOW_SHARE_TRACK_MENU_ID = 4;
	private static final int SHOW_TRACK_INFO_MENU_ID = 6;
	private static final int DOWNLOAD_AND_PLAY_MENU_ID = 11;
	private static final int DOWNLOAD_MENU_ID = 12;
	private static final int REMOVE_CACHED_FILE_MENU_ID = 13;
	private static final int PLAY_MENU_ID = 14;
	private static final int PLAY_RESUME_MENU_ID = 15;
	private static final int PAUSE_RESUME_MENU_ID = 16;
	private static final int STOP_RESUME_MENU_ID = 17;
	private static final int RESTART_MENU_ID = 18;
	private static final int CANCEL_DOWNLOAD_MENU_ID = 19;

	/**
	 * onCreate replaces -1 with ActionBarHelper.getThemeId, and the result picks the action bar
	 * theme and the app name used in share text.
	 */
	int selectedIndex = -1;	// -1 = use global setting
	/**
	 * Refreshed in onStart from PodcastPreferences.getDefaultPlayMode.
	 */
	private PlayMode playerType = PlayMode.STREAM;

	private static boolean sKeepAwake = true;
    /**
     * The activity's playlist. It is replaced by the playlist manager receiver on load or
     * expansion and is compared with the service's playlist through matches to decide whether
     * service events concern this screen.
     */
    Playlist playlist;
    
    private static ThemeHelper listThemeHelper = new ThemeHelper();

	/**
	 * Added to list row positions to form playlist indices in the click and context-menu handlers.
	 */
	private int listOffset;

	/**
	 * Item whose track info is being fetched. It is saved in onSaveInstanceState so a recreated
	 * activity knows a fetch was under way, and it is cleared when an asset cannot be opened.
	 */
	AudioItem trackInfoItem;

	private Radio84073$PlaylistManagerReceiver playlistManagerReceiver;
	private Radio84073$SetRingtoneReceiver ringtoneReceiver;
	private Radio84073$AudioServiceReceiver audioServiceReceiver;

	/**
	 * Cancelled and cleared in onStop.
	 */
	private CacheSyncTask cacheSyncTask;
	/**
	 * Set in onRetainNonConfigurationInstance and cleared in onPause.
	 */
	private boolean retainingConfiguration;
	/**
	 * When set, refreshList may restart playback at track 0 and then clears it; onCreate resets it
	 * to false.
	 */
	boolean restoringPlaylist;
	/**
	 * List view state captured in onSaveInstanceState and applied once in onResume, then dropped.
	 */
	private Parcelable listState;

	/**
	 * Whether onPrepareDialog fills the track info dialog's fields; saved and restored across
	 * recreation.
	 */
	boolean showingTrackInfo;
	TrackInfoTask trackInfoTask;
	AudioCacheStore audioCacheStore;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoDescription;
	String trackInfoYear;
	String trackInfoShoutcast;
	/**
	 * Scroll offset of the track info dialog, read from its scroll view when state is saved.
	 */
	int trackInfoScrollY;
	private View trackInfoView;

	/**
	 * One toast is reused by showMessage, so a new message replaces the text of the previous one.
	 */
	private Toast statusToast = null;
	private TextView trackTitleView;
    SeekBar seekBar;
    TextView timeCurrentView;
	/**
	 * Last text passed to setTrackTitle. It is saved across recreation and compared with the
	 * no-track string by the audio service receiver.
	 */
	String statusText;
	
	AudioService audioService;

	/**
	 * onStop unbinds when serviceBound or bindPending is set and then clears both.
	 */
	boolean serviceBound = false;
	/**
	 * Set whenever bindService is called, so onStart does not bind a second time before the
	 * connection arrives.
	 */
	private boolean bindPending = false;

	/**
	 * These flags gate the ringtone, notification, alarm and share entries of the context menu and
	 * their handlers, and they decide whether the options menu keeps the share action provider.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareProviderEnabled = false;
	/**
	 * Whether the playlist comes from the playlist manager. It is set in onCreate or restored from
	 * saved state, and it makes onStop save and onRestart reload or expand.
	 */
	private boolean playlistExpandable;

	boolean audioCacheServiceBound;
	AudioCacheService audioCacheService;
	boolean blinkVisible = false;

	private final Handler handler = new Handler();
	/**
	 * The refresh action, or null before the options menu exists or when the refresh item was
	 * removed.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Whether onCreateOptionsMenu keeps the refresh item; it is true when the playlist is
	 * expandable.
	 */
	private boolean needRefreshAction;
	/**
	 * Records a progress request made before the menu existed, so onCreateOptionsMenu can show it.
	 */
	private boolean startProgressWhenReady;
	/**
	 * Display rotation read in onCreate; -1 if no display was available.
	 */
	private int rotationIndex = -1;

	private ImageView backgroundImage;

    private ImageButton playButton;
    private ImageButton pauseButton;
	private ImageButton stopButton;

	/**
	 * The same connection object is passed to bindService and unbindService.
	 */
	private ServiceConnection audioConnection = new AudioServiceConnection(this);
	private ServiceConnection audioCacheConnection = new AudioCacheServiceConnection(this);

	/**
	 * Ticker started and stopped by startProgressTicker and stopProgressTicker.
	 */
	ProgressTimer progressTicker = new ProgressTimer(new ProgressTickerCallback(this));
	/**
	 * Posted by updatePlaybackUi one second ahead while the service plays.
	 */
	Runnable progressRunnable = new PlaybackProgressRunnable(this);
	
	/**
	 * Builds a listening-to line for an item. For example, title "Song", artist "A", no album and
	 * year "1999" give "Song (A, 1999)", and " " plus the URI is appended when the item asks for
	 * its URI to be shared. Without a title the URI alone is used, or an empty text, and the
	 * result is always wrapped in the listening_to string.
	 */
	private String buildNowPlayingText(AudioItem item) {
		String text = "";
		if (item != null) {
			text = item.getTitle();
			if (text != null && text.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);
				// Details go in parentheses only when at least one is present, ordered artist,
				// album, year and joined by ", ".
				if (hasArtist || hasAlbum || hasYear) {
					text += " (";
					if (hasArtist) {
						text += artist;
						if (hasAlbum) {
							text += ", " + album;
						}
						if (hasYear) {
							text += ", " + year;
						}
					} else if (hasAlbum) {
						text += album;
						if (hasYear) {
							text += ", " + year;
						}
					} else if (hasYear) {
						text += year;
					}
					text += ")";										
				}
				if (item.shouldShareUri()) {
					if (text.length() > 0) {
						text += " ";
					}
					text += item.getUri();
				}
			} else {
				String url = item.getUri();
				if (url != null && url.length() > 0) {
					text = item.getUri();
				} else {
					text = "";
				}
			}
		}
		return (getString(R.string.listening_to, text));
	}

	/**
	 * Validates the request and hands the work to SetRingtoneService. Its success or error
	 * broadcast goes to the ringtone receiver, so nothing here waits for the result. External
	 * storage must be mounted, and there must be a playlist with an item at the given index; each
	 * failure shows its own toast.
	 */
	private void setAsRingtone(int position, int ringtoneType) {
		String auth = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(auth)) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				if (item != null) {
					// Live streams cannot become ringtones, so they are refused with a toast that
					// names the requested type.
					if (item.getSource().isLive()) {
						Toast toast = Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG);
						toast.show();
					} else if (hasTelephony() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev456237.app427487.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.mivorio.dev456237.app427487.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.mivorio.dev456237.app427487.SetRingtoneService.RINGTONE_TYPE", ringtoneType);				
						startService(intent);
					} else {
						Toast toast = Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG);
						toast.show();
					}
				} else {
					Toast toast = Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
					toast.show();
				}
			} else {
				Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
				toast.show();
			}
		} else {
			Toast toast = Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG);
			toast.show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved playlist file in the background, accepting it
	 * only if it is no older than maxAgeMilliseconds. The outcome comes back as a PLAYLIST_LOADED
	 * or PLAYLIST_NOT_LOADED broadcast.
	 */
	private void loadPlaylist(long maxAgeMilliseconds) {
		Intent intent = new Intent("com.mivorio.dev456237.app427487.Radio84073.PlaylistManager.action.LOAD", null, this, Radio84073_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.FILENAME", PLAYLIST_DEFAULT_FILENAME);
		intent.putExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliseconds);
		startService(intent);
	}
    
	/**
	 * Creates the playlist adapter on first use and afterwards only swaps its playlist. It then
	 * restores the scroll position that saveListPosition stored. Nothing happens when the list
	 * view is null.
	 */
	void refreshList(ListView lv) {
		if (lv != null) {
			if (getListAdapter() == null) {	        
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio84073));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			// getPreferences is private to this activity; listIndex and listTop are written by
			// saveListPosition and default to the top of the list.
			SharedPreferences pref = getPreferences(MODE_PRIVATE);
			if (pref != null) {
				int index = pref.getInt("listIndex", 0);
				int top = pref.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			// One-shot restore: track 0 is played when the service is playing, or when it is
			// paused on a different playlist. The flag is cleared only once both a playlist and a
			// service are present.
			if (restoringPlaylist && playlist != null && audioService != null) {
				boolean samePlaylist = playlist.matches(audioService.getPlaylist());				
				if (audioService.isPlaying() || (audioService.isPaused() && !samePlaylist)) {			
					playTrack(0);
				}				
				restoringPlaylist = false;
			}
		}
	}
	
	/**
	 * Applies the mode to the local playlist and the service's playlist and persists it;
	 * getPlaylistMode reads the stored value back when there is neither playlist nor service.
	 */
	private void setPlaylistMode(PlaylistMode playlistMode, String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(playlistMode);
		}
		Playlist service_playlist = null;
		if (audioService != null) {
			service_playlist = audioService.getPlaylist();
		}
		if (service_playlist != null) {
			service_playlist.setPlaylistMode(playlistMode);
		}
		// commit writes synchronously; getPlaylistMode reads the name back with valueOf.
		SharedPreferences pref = getSharedPreferences(SETTINGS_NAME, MODE_PRIVATE);
		if (pref != null) {
			SharedPreferences.Editor editor = pref.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", playlistMode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showMessage(message);
		}
	}
	
	/**
	 * Sets the repeat mode on the service and on the local playlist, stores its name under
	 * REPEAT_MODE, and shows the message when one is given.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		SharedPreferences pref = getSharedPreferences(SETTINGS_NAME, MODE_PRIVATE);
		if (pref != null) {
			SharedPreferences.Editor editor = pref.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showMessage(message);
		}
	}

	/**
	 * Creates the shared toast on first use and then only changes its text, so repeated taps do
	 * not create a toast each.
	 */
	private void showMessage(String message) {
		if (message != null && message.length() > 0) {
			if (statusToast == null) {
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (statusToast != null) {
				statusToast.setText(message);
				statusToast.show();
			}
		}
	}
	
    /**
     * Exactly one of play and pause is visible. Pause shows only when enabled is true and this
     * activity's playlist is the one the service plays; otherwise play shows. The buttons are
     * looked up lazily because this can run from a receiver before onCreate has cached them.
     */
    void updatePlayPauseButtons(boolean enabled) {
    	boolean playing = enabled && isPlayingThisPlaylist();
    	if (playButton == null) {
    		playButton = (ImageButton) findViewById(R.id.play);
    	}
    	if (playButton != null) {
    		if (playing) {
    			playButton.setVisibility(View.GONE);
    		} else {    			
    			playButton.setVisibility(View.VISIBLE);
    		}
    	}
        if (pauseButton == null) {
        	pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
        	if (playing) {
        		pauseButton.setVisibility(View.VISIBLE);
        	} else {
        		pauseButton.setVisibility(View.GONE);
        	}
        }
    }

    // Whether a cached copy of the given URI exists on disk.
    boolean isCached(String uri) {
    	// False when the cache service is not bound or the URI is null or empty; otherwise the
    	// service maps the URI to a path that is checked on disk.
    	return audioCacheService != null && uri != null && uri.length() > 0 && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Marks the track as current, hands the playlist to the service and starts playback at that
     * index. If the service is not bound yet it is bound with the same intent; otherwise the UI is
     * refreshed at once. Nothing is sent when there is no service or the adapter has no item at
     * that position.
     */
    void playTrack(int position) {    	
    	if (playlist != null)  {
    		playlist.setCurrentIndex(position);
    	}
		if ((AudioItem) getListAdapter().getItem(position) != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoStart(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev456237.app427487.extra.TRACK_INDEX", position);
			startService(intent);
			// Clearing the cached view makes the next updatePlaybackUi reload the title from the
			// service.
			trackTitleView = null;
			if (!serviceBound) {
				bindPending = true;
				// bindPending lets onStop unbind even if the connection has not arrived yet.
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			} else {
				updatePlaybackUi();
			}			
		}
    }

    // Brings the service's playlist in line with a newly loaded or expanded one.
    void syncServicePlaylist(Playlist newPlaylist) {
    	// When the service's playlist is a different one from the activity's, the current track is
    	// carried over to the new playlist. A service playlist that matches neither is left
    	// untouched. Callers in the playlist manager receiver assign the new playlist to playlist
    	// first, so the comparison is usually with newPlaylist itself.
    	if (audioService != null && newPlaylist != null) {
    		Playlist service_playlist = audioService.getPlaylist();
    		if (service_playlist != null) {
    			Playlist.ensureLoaded();
    			if (!service_playlist.sameAs(playlist)) {
    				if (!service_playlist.matches(newPlaylist)) {
    					return;
    				}
    				int index = service_playlist.getCurrentIndex();
    				// Look the item up in the new playlist when the service's index does not point at its current item.
    				if (index == -1 || !AudioItem.isSameItem(service_playlist.getItem(index), audioService.getCurrentItem())) {
    					AudioItem currentItem = audioService.getCurrentItem();
    					if (currentItem != null) {
    						index = newPlaylist.indexOf(currentItem);
    						if (index == -1) {
    							index = newPlaylist.indexOfUri(currentItem.getUri());
    						}
    					} else {
    						index = -1;
    					}
    				}
    				if (newPlaylist.isValidIndex(index)) {
    					newPlaylist.setCurrentIndex(index);
    				}
    			}
    			// The new playlist takes over the service's player state, so the list shows the
    			// right state for the current row.
    			newPlaylist.setPlayerState(audioService.getState());
    		}
    		// The service receives the new playlist even when it had none before.
    		audioService.setPlaylist(newPlaylist);
    		audioService.refresh();
    	}
    }
    
    /**
     * The time view is looked up lazily because it is cleared in onStop and may be needed before
     * it was ever found.
     */
    void setCurrentTime(String time) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(time);
		}
    }

    /**
     * Does nothing until setCurrentTime has found the time view; the view is made visible when
     * ticking starts.
     */
    void startProgressTicker() {
    	if (progressTicker != null && timeCurrentView != null) {
    		progressTicker.start();
    		timeCurrentView.setVisibility(View.VISIBLE);
    	}
    }

    void stopProgressTicker() {
    	if (progressTicker != null) {
    		progressTicker.stop();
    	}
    }

    /**
     * Puts both the seek bar and the time text back to zero, finding the seek bar first if it is
     * not cached.
     */
    void resetProgress() {
    	if (seekBar == null) {
    		seekBar = (SeekBar) findViewById(R.id.seekbar);
    	}
    	if (seekBar != null) {
    		seekBar.setProgress(0);
    	}
    	setCurrentTime("0:00");
    }
    
    /**
     * Names RingtoneManager.TYPE_RINGTONE, TYPE_NOTIFICATION and TYPE_ALARM; any other type throws.
     */
    private String getRingtoneTypeName(int ringtoneType) {
		String ringName = "";
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			ringName = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			ringName = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			ringName = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return (ringName);
    }
    
    // ANDROID: MenuCallbacks
    @Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// Each menu item's id is the row position, and listOffset turns it into a playlist index.
		// Every known group counts as handled even when its feature is disabled or the item is
		// missing, so only unknown groups reach super.
		boolean handled = false;
		int index;
    	int itemId = item.getItemId();
    	if (itemId != -1) {
    		index = listOffset + itemId;
			switch (item.getGroupId()) {
			case SHOW_TRACK_INFO_MENU_ID:
				if (playlist != null) {
					final AudioItem playItem = playlist.getItem(index);
					if (playItem != null) {
						trackInfoItem = playItem;
						// The dialog's prepare step starts the actual fetch for trackInfoItem.
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				handled = true;
				break;
			case SHOW_RINGTONE_MENU_ID:
				if (ringtoneEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
				}
				handled = true;
				break;
			case SHOW_NOTIFICATION_SOUND_MENU_ID:
				if (notificationEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				handled = true;
				break;
			case SHOW_ALARM_SOUND_MENU_ID:
				if (alarmEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_ALARM);
				}
				handled = true;
				break;
			case SHOW_SHARE_TRACK_MENU_ID:
				if (shareEnabled) {
					Intent shareTrackIntent = null;
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(index);
						if (selectedItem != null) {
							String text = buildNowPlayingText(selectedItem);
							// Falls back to naming the app when the item yields no text.
							if (text.length() == 0) {
								text = getString(R.string.listening_to, ActionBarHelper.getAppName(this, selectedIndex));
							}
							shareTrackIntent = new Intent(Intent.ACTION_SEND);
							shareTrackIntent.setType("text/plain");
							shareTrackIntent.putExtra(Intent.EXTRA_TEXT, text);
						} else {
							Toast toast = Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
							toast.show();
						}
					} else {
						Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
						toast.show();
					}
					if (shareTrackIntent != null) {
						startActivity(shareTrackIntent);
					}
				}
				handled = true;
				break;
			case REMOVE_CACHED_FILE_MENU_ID:
				if (playlist != null && audioCacheService != null) {
					AudioItem downloadItem = playlist.getItem(index);
					if (downloadItem != null) {
						audioCacheService.removeCachedFile(downloadItem.getUri());
					}
				}
				handled = true;
				break;
			case DOWNLOAD_AND_PLAY_MENU_ID:
				if (playlist != null) {
					AudioItem downloadItem = playlist.getItem(index);
					if (downloadItem != null) {
						// Only downloadable, non-live items are fetched. The cache service is
						// called directly when bound and is started with an intent otherwise; the
						// last startDownload argument mirrors the AUTOPLAY extra of the intent
						// path.
						if (downloadItem.isDownloadable() && !downloadItem.getSource().isLive()) {
							if (audioCacheService != null) {
								audioCacheService.startDownload(downloadItem.getUri(), false, true);
							} else {
								//	Serve this up even if not bound to AudioCacheService
								Intent downloadAndPlayIntent = new Intent("com.mivorio.dev456237.app427487.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								downloadAndPlayIntent.putExtra("com.mivorio.dev456237.app427487.extra.FROM_URI", downloadItem.getUri());
								downloadAndPlayIntent.putExtra("com.mivorio.dev456237.app427487.extra.AUTOPLAY", true);
								startService(downloadAndPlayIntent);
							}
						}
					}
				}
				handled = true;
				break;
			case DOWNLOAD_MENU_ID:
				if (playlist != null) {
					AudioItem downloadItem = playlist.getItem(index);
					if (downloadItem != null) {
						if (downloadItem.isDownloadable() && !downloadItem.getSource().isLive()) {
							if (audioCacheService != null) {
								audioCacheService.startDownload(downloadItem.getUri(), false, false);
							} else {
								//	Serve this up even if not bound to AudioCacheService
								Intent downloadIntent = new Intent("com.mivorio.dev456237.app427487.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("com.mivorio.dev456237.app427487.extra.FROM_URI", downloadItem.getUri());
								downloadIntent.putExtra("com.mivorio.dev456237.app427487.extra.AUTOPLAY", false);
								startService(downloadIntent);
							}
						}
					}
				}
				handled = true;
				break;
			case CANCEL_DOWNLOAD_MENU_ID:
				if (playlist != null) {
					AudioItem cancelItem = playlist.getItem(index);
					if (cancelItem != null) {
						if (audioCacheService != null) {
							audioCacheService.cancelDownload(cancelItem.getUri());
						} else {
							//	Serve this up even if not bound to AudioCacheService
							Intent downloadIntent = new Intent("com.mivorio.dev456237.app427487.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							downloadIntent.putExtra("com.mivorio.dev456237.app427487.extra.FROM_URI", cancelItem.getUri());
							startService(downloadIntent);
						}
					}
				}
				handled = true;
				break;
			case PLAY_MENU_ID:				
				playTrack(index);	
				handled = true;
				break;
			case PLAY_RESUME_MENU_ID:
				playTrack(index);	
				handled = true;
				break;
			case PAUSE_RESUME_MENU_ID:
				// Pause and stop act only on the row that is current in the playlist the service
				// is playing; other rows are ignored.
				if (audioService != null && playlist != null) {
					boolean samePlaylist = playlist.matches(audioService.getPlaylist());
					if (samePlaylist && playlist.isCurrentIndex(index)) {
						audioService.refresh();
						audioService.setAutoStart(false);
						startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					}
				}
				handled = true;
				break;
			case STOP_RESUME_MENU_ID:
				if (audioService != null && playlist != null) {
					boolean samePlaylist = playlist.matches(audioService.getPlaylist());
					if (samePlaylist && playlist.isCurrentIndex(index)) {
						audioService.refresh();
						audioService.setAutoStart(false);
						startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
					}
				}
				handled = true;
				break;
			case RESTART_MENU_ID:
				// On the current track of the playing playlist both the service position and the
				// cached progress are reset. On any other row only the cached progress is reset,
				// and that needs a bound cache service. The list is redrawn only when something
				// was reset.
				if (audioService != null && playlist != null) {
					boolean started = false;
					boolean samePlaylist = playlist.matches(audioService.getPlaylist());
					if (samePlaylist && playlist.isCurrentIndex(index)) {
						audioService.refresh();
						audioService.setAutoStart(false);
						audioService.resetPosition();
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUri(index), 0);
						}
						started = true;
					} else if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getUri(index), 0);
						started = true;
					}
					if (started) {	
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				handled = true;
				break;
			default:
				break;
			}
    	}
    	if (!handled) {
    		handled = super.onContextItemSelected(item);
    	}
    	return (handled);
    }
        
    // ANDROID: OnCreate
    /** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	// Order matters here. Views are set up and controls wired first. Saved state is restored
    	// before the playlist decision, because a pending track-info fetch forces a fresh
    	// expansion. The playlist is then either requested from the manager, built at once, or
    	// left to an operation already in progress.
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.audio_list);

		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			// The stub becomes the radio control bar; NO_ID lets the inflated layout keep its own
			// id.
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(View.NO_ID);
			View v = stub.inflate();
			if (v == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView trackTitle = (TextView) v.findViewById(R.id.track_title);
				if (trackTitle != null) {
					try {
						// parseColor throws IllegalArgumentException for a malformed color string.
						trackTitle.setTextColor(Color.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
						// Keep the default text color.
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
            
        // Use the supportActionBar and ActionBarHelper to apply color and select color space theme.
		if (selectedIndex == -1) {
			selectedIndex = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.applyStyle(actionBar, false, listThemeHelper.resolve(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, selectedIndex);
		}

		final ListView listview = getListView();		
		// Long presses on rows now reach onCreateContextMenu.
		registerForContextMenu(listview);
		
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.load(backgroundImage, getResources(), R.drawable.radio84073_background_image);
		}
		// Frost the background with a translucent color.
		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null) {
    		int backgroundColor = 0x7F333333;	// 50% translucent dark gray
        	frostingView.setBackgroundColor(backgroundColor);
		}

		boolean startShowDialog = false;

		// Track info text, dialog flags and the status title come back from the saved bundle, and
		// the title is applied at once.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (trackInfoItem != null) {
				// A saved item means a fetch was under way and the dialog must be restarted.
				startShowDialog = true;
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
			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		
        restoringPlaylist = false;
		// A running load or expansion is left alone, and its result arrives through the playlist
		// manager receiver.
		if (!Radio84073_PlaylistManager.isLoadingOrExpanding(this)) {	
			// Decide whether the playlist is expandable.
			playlistExpandable = Playlist.isExpandable(this, 
					R.array.Radio84073_track_types, 
					R.array.Radio84073_track_files);
			// Expandable playlists get a refresh action and load in the background; a max age of 0
			// is used while track info is showing or pending, otherwise one day.
			if (playlistExpandable) {
				needRefreshAction = true;
				// Load the playlist, refreshing it based on its age (async operation).
				boolean forceExpand = showingTrackInfo || startShowDialog;
				long maxAge = forceExpand ? 0 : FORCE_REFRESH_OLDER_THAN_X_IN_MILLISECONDS;
				loadPlaylist(maxAge);
			} else {
				// Build a non-expandable playlist (synch operation).
				playlist = new PlaylistBuilder(this)
				.setPath(PLAYLIST_PROFILE_NAME)
				.withResources(this, 
						R.array.Radio84073_track_files, 
						R.array.Radio84073_track_titles, 
						R.array.Radio84073_track_descriptions, 
						R.array.Radio84073_track_types)
						.withExpandMode(ExpandMode.AUTOMATIC)
						.withPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF)
						.withOwner(getClass().getName())
						.build();
				// Built synchronously, so the list is filled before onCreate returns.
				refreshList(listview);
			}
		} else {
			// The PlaylistManager is already working with a playlist.
			if (savedInstanceState == null) {
				// Re-establish playlistExpandable if the activity was unloaded while the playlist was still being loaded or expanded.
				playlistExpandable = Playlist.isExpandable(this, 
						R.array.Radio84073_track_types, 
						R.array.Radio84073_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Radio84073_PlaylistManager.isExpanding(this)) {
				// Don't disturb the existing operation, but do show the progress indicator.
				showRefreshProgress();
			}
		}
		
		// Hardware volume keys adjust music volume while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);	
    	
		ActivityHelper.onCreate(this);
		StartupHelper.initialize(this);

		// Remember the current display rotation.
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
	    if (display != null) {
	    	// Display.getRotation gives a Surface rotation constant.
	    	rotationIndex = display.getRotation();
	    }
    }

    // ANDROID: Context Menu
    @Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Entries are added with the raw row position as their id, and onContextItemSelected adds
		// listOffset back. The track-info entry needs a non-null item, and the ringtone entry also
		// needs telephony. An index outside the playlist gives a menu with no entries.
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;	
		int index = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(SHOW_TRACK_INFO_MENU_ID, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);				
			}
			if (ringtoneEnabled && hasTelephony()) {
				menu.add(SHOW_RINGTONE_MENU_ID, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(SHOW_NOTIFICATION_SOUND_MENU_ID, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(SHOW_ALARM_SOUND_MENU_ID, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(SHOW_SHARE_TRACK_MENU_ID, info.position, 0, R.string.audio_context_menu_share);
			}
		}
    }
    
    // ANDROID: Create Dialog
    @Override
    protected Dialog onCreateDialog(int id) {
       // Builds the three dialogs once. The track info dialog keeps trackInfoView so
       // onPrepareDialog can fill it later, and the progress dialog's cancel listener covers the
       // fetch.
       Dialog dialog = null;
       switch(id) {
			case DIALOG_PROGRESS:
				dialog = DialogFactory.create(this);
				break;
			case DIALOG_TRACK_INFO:
				LayoutInflater li = LayoutInflater.from(this);
				trackInfoView = li.inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(Radio84073.this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new TrackInfoOkListener(this))
				.setOnCancelListener(new TrackInfoCancelListener(this))
				.create();
				break;
			case DIALOG_GETTING_TRACK_INFO:
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
	    		progressDialog.setOnCancelListener(new RadioCancelListener(this));
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
       }
       return (dialog);
    }

    
    // ANDROID: Options Menu
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The share provider is set up only when enabled, otherwise the share item is removed. The
		// refresh item is kept only when the playlist is expandable, and a progress request
		// recorded before the menu existed is shown here.
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		if (shareProviderEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				// The share provider keeps its history in share_history.xml and shares the intent.
				ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
				shareActionProvider.setShareHistoryFileName("share_history.xml");
				shareActionProvider.setShareIntent(createShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

    
    // ANDROID: OnDestroy()
	@Override
	protected void onDestroy() {	
		// Cancels any running track-info fetch and drops the service reference and the background
		// drawables. Unbinding and receiver removal happen in onStop.
		ActivityHelper.onDestroy(this);
		super.onDestroy();

		AudioService service = audioService;

		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		
		audioService = null;

		if (backgroundImage != null) {
			// Release the drawables to free memory.
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
		
	}

	// ANDROID: onListItemClick
    @Override
	protected void onListItemClick(ListView lv, View v, int itemPosition, long id) {		
		// Row clicks play the matching playlist index; negative indices are ignored.
		int index = listOffset + itemPosition;
		
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(lv, v, itemPosition, id);
    }
	
	// ANDROID: onOptionsMenuItemSelected
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Shuffle items leave handled false even after changing the mode, so they also reach
		// ActionBarHelper and super. Repeat items count as handled only when a playlist exists.
		boolean handled = false;
	    switch (item.getItemId()) {
		case R.id.refresh:
			// The position is saved first so refreshList can restore it after the expansion
			// finishes.
			saveListPosition();
			expandPlaylist();				
			handled = true;
			break;
		case R.id.share:
			Intent shareIntent = createShareIntent();
			if (shareIntent != null) {
				startActivity(shareIntent);
			}
			handled = true;
			break;
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			handled = true;
			break;
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
		case R.id.goto_current_track:
			Toast toast = Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG);
			toast.show();
			handled = true;
			break;
		default:
			break;			
	    }

		if (!handled) {
			handled = ActionBarHelper.handleMenuItem(this, item);
			if (!handled) {
				handled = super.onOptionsItemSelected(item);
			}
			
		}
		return (handled);		
	}
	
	// ANDROID: OnPause
    @Override
    protected void onPause() {
  		// Saving here keeps the list position and player state even if the activity is not resumed
  		// again.
  		ActivityHelper.onPause(this);
    	super.onPause();
    	saveListPosition();
		retainingConfiguration = false;
   }

    /**
     * Stores the first visible row and its pixel offset so setSelectionFromTop can restore the
     * exact scroll. The player state name and current index are stored too when there is a
     * playlist. With no visible child the offset is 0.
     */
    private void saveListPosition() {
    	int index = getListView().getFirstVisiblePosition();
    	View firstChild = getListView().getChildAt(0);
    	int top = (firstChild == null) ? 0 : firstChild.getTop();
    	SharedPreferences pref = getPreferences(MODE_PRIVATE);
    	if (pref != null) {
    		SharedPreferences.Editor editor = pref.edit();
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
    
	// ANDROID: Prepare Dialog
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// The track info dialog shows title, artist, album, year, shoutcast and description from
		// the fields set earlier. Each optional section's heading, line and text are hidden
		// together when its value is null or empty, and the title falls back to
		// track_has_no_title. The getting-info dialog starts the fetch that will fill those
		// fields.
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
					if (titleText != null) {
						if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
							titleText.setText(trackInfoTitle);
						} else {
							titleText.setText(getString(R.string.track_has_no_title));
						}
					}
					View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
					View artistLine = trackInfoView.findViewById(R.id.artist_line);
					TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (artistHeading != null) {
							artistHeading.setVisibility(View.VISIBLE);
						}
						if (artistLine != null) {
							artistLine.setVisibility(View.VISIBLE);
						}
						if (artistText != null) {
							artistText.setText(trackInfoArtist);
							artistText.setVisibility(View.VISIBLE);
						}
					} else {
						if (artistHeading != null) {
							artistHeading.setVisibility(View.GONE);
						}
						if (artistLine != null) {
							artistLine.setVisibility(View.GONE);
						}
						if (artistText != null) {
							artistText.setVisibility(View.GONE);
						}
					}				
					View albumHeading = trackInfoView.findViewById(R.id.album_heading);
					View albumLine = trackInfoView.findViewById(R.id.album_line);
					TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (albumHeading != null) {
							albumHeading.setVisibility(View.VISIBLE);
						}
						if (albumLine != null) {
							albumLine.setVisibility(View.VISIBLE);
						}
						if (albumText != null) {
							albumText.setText(trackInfoAlbum);
							albumText.setVisibility(View.VISIBLE);
						}
					} else {
						if (albumHeading != null) {
							albumHeading.setVisibility(View.GONE);
						}
						if (albumLine != null) {
							albumLine.setVisibility(View.GONE);
						}
						if (albumText != null) {
							albumText.setVisibility(View.GONE);
						}
					}
					View yearHeading = trackInfoView.findViewById(R.id.year_heading);
					View yearLine = trackInfoView.findViewById(R.id.year_line);
					TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (yearHeading != null) {
							yearHeading.setVisibility(View.VISIBLE);
						}
						if (yearLine != null) {
							yearLine.setVisibility(View.VISIBLE);
						}
						if (yearText != null) {
							yearText.setText(trackInfoYear);
							yearText.setVisibility(View.VISIBLE);
						}
					} else {
						if (yearHeading != null) {
							yearHeading.setVisibility(View.GONE);
						}
						if (yearLine != null) {
							yearLine.setVisibility(View.GONE);
						}
						if (yearText != null) {
							yearText.setVisibility(View.GONE);
						}
					}
					View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if (shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.VISIBLE);
						}
						if (shoutcastLine != null) {
							shoutcastLine.setVisibility(View.VISIBLE);
						}
						if (shoutcastText != null) {
							shoutcastText.setText(trackInfoShoutcast);
							shoutcastText.setVisibility(View.VISIBLE);
						}
					} else {
						if (shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.GONE);
						}
						if (shoutcastLine != null) {
							shoutcastLine.setVisibility(View.GONE);
						}
						if (shoutcastText != null) {
							shoutcastText.setVisibility(View.GONE);
						}
					}
					View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
					View descriptionLine = trackInfoView.findViewById(R.id.description_line);
					TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
						if (descriptionHeading != null) {
							descriptionHeading.setVisibility(View.VISIBLE);
						}
						if (descriptionLine != null) {
							descriptionLine.setVisibility(View.VISIBLE);
						}
						if (descriptionText != null) {
							descriptionText.setText(trackInfoDescription);
							descriptionText.setVisibility(View.VISIBLE);
							ScrollView scroller = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
							if (scroller != null) {
								// The scroll is posted to the scroll view, so it runs after this
								// method returns and the new text is in place.
								scroller.post(new ScrollToOffsetRunnable(this, scroller));
							}
						}
					} else {
						if (descriptionHeading != null) {
							descriptionHeading.setVisibility(View.GONE);
						}
						if (descriptionLine != null) {
							descriptionLine.setVisibility(View.GONE);
						}
						if (descriptionText != null) {
							descriptionText.setVisibility(View.GONE);
						}
					}
				}					
			}
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
			AudioItem item = trackInfoItem;
			if (item != null) {
				// Live items are queried remotely by URI. Assets are read through a file
				// descriptor, with the playlist folder prefixed when set; for example folder
				// "music" and URI "a.mp3" open "music/a.mp3". Any other item is read as a file by
				// URI.
				if (item.getSource().isLive()) {
					trackInfoItem = item;
					TrackInfoRequest request = new TrackInfoRequest(this, item);
					RemoteTrackInfoLoader trackInfoTask = new RemoteTrackInfoLoader(request);
					this.trackInfoTask = trackInfoTask;
					trackInfoTask.execute(item.getUri());
				} else {
					trackInfoItem = item;
					TrackInfoCallback callback = new TrackTagsCallback(this, item);
					if (item.isAsset()) {
						AssetDescriptorLoader loadAsset = new AssetDescriptorLoader(callback);
						trackInfoTask = loadAsset;						
						try {
							AssetManager assets = getAssets();
							String filename = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							if (folder != null && !"".equals(folder)) {
								filename = folder + "/" + filename;
							}
							AssetFileDescriptor assetfd = assets.openFd(filename);
							loadAsset.execute(assetfd);
						} catch (IOException e) {
							e.printStackTrace();
							// Clearing the item stops onSaveInstanceState from restarting a fetch
							// that already failed, and the error is shown through the handler.
							trackInfoTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new ShowTrackInfoErrorRunnable(this, item));
							}
						}
					} else {
						FileTrackInfoTask loadFile = new FileTrackInfoTask(callback);
						trackInfoTask = loadFile;
						loadFile.execute(item.getUri());
					}
				}
			} else {
				if (handler != null) {
					// With no item to query, a no-track message is posted instead.
					handler.post(new ShowNoTrackRunnable(this));
				}
			}
		}
	}

	// ANDROID: OnPrepareOptionsMenu
    @Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

   // ANDROID: OnRestart
    @Override
	protected void onRestart() {		
		// Only expandable playlists are refreshed on return. An EXPANDED status triggers a new
		// expansion, and a SAVED status reloads the file if it is under a day old.
		super.onRestart();
		if (playlistExpandable) {
			ActivityHelper.onRestart();
			PlaylistStatus status = Radio84073_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(FORCE_REFRESH_OLDER_THAN_X_IN_MILLISECONDS);
			}
		}
    }

	// ANDROID: onRestoreInstanceState
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
	    super.onRestoreInstanceState(savedInstanceState);
        // Restore state members from saved instance
        listState = savedInstanceState.getParcelable("listState");
    }

    // ANDROID: OnResume()
    @Override
    protected void onResume() {
        // The saved list state is applied once and then dropped so later resumes keep the user's
        // scroll.
        super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityHelper.onResume(this);
    }
    
	// ANDROID: onRetainNonConfigurationInstance()
    @Override
	public Object onRetainNonConfigurationInstance() {
    	retainingConfiguration = true;
    	return (super.onRetainNonConfigurationInstance());
    }

 	// ANDROID: OnSaveInstanceState()
    @Override
    public void onSaveInstanceState(Bundle outState) {
		// Alongside the list state, everything onCreate reads back is saved, including the
		// track-info fields and the refresh flags. The dialog scroll offset is updated only while
		// the info dialog is showing.
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
    	if (trackInfoItem != null) {
    		outState.putParcelable("GettingTrackInfo", trackInfoItem);
    	}
    	outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
    	if (showingTrackInfo && trackInfoView != null) {
    		View scrollView = trackInfoView.findViewById(R.id.scrollview);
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
    	outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
    	outState.putBoolean("NeedRefreshAction", needRefreshAction);
    	outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
    	outState.putString("StatusText", statusText);

    }

 	// ANDROID: OnStart()
	@Override
	protected void onStart() {
		// Binds the audio service unless a bind is already bound or pending, and sends the same
		// PLAYER_TYPE value the play button sends. Each receiver is registered only when its field
		// is null. onStop unregisters and clears them, so a start and stop pair leaves at most one
		// registration each. The playback UI is refreshed last, once receivers are in place.
		super.onStart();
		ActivityHelper.onStart(this);
		ActionBar actionBar = getSupportActionBar();
		ActionBarHelper.refreshTheme(actionBar, selectedIndex);
		playerType = PodcastPreferences.getDefaultPlayMode(this);		

		if (!serviceBound) {
			if (!bindPending) {
				bindPending = true;
				Intent intent = new Intent("com.mivorio.dev456237.app427487.audio.action.START", null, this, AudioService.class);
				intent.putExtra("com.mivorio.dev456237.app427487.extra.PLAYER_TYPE", 3);
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			}
		}

		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev456237.app427487.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev456237.app427487.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev456237.app427487.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev456237.app427487.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev456237.app427487.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio84073$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev456237.app427487.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev456237.app427487.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio84073$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev456237.app427487.Radio84073.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev456237.app427487.Radio84073.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev456237.app427487.Radio84073.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev456237.app427487.Radio84073.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev456237.app427487.Radio84073.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio84073$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		updatePlaybackUi();
    }
    
    //ANDROID: OnStop()
	@Override
	protected void onStop() {
		// Saves an expandable playlist unless the manager is already saving or expanding. It
		// unbinds the service and unregisters all three receivers. The cached title and seek bar
		// views are dropped so later calls look them up again.
		super.onStop();
		
		if (playlistExpandable && !Radio84073_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		if (serviceBound || bindPending) {
			unbindService(audioConnection);
			serviceBound = false;
			bindPending = false;
		}

		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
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

	// ANDROID: OnUserLeaveHint()
    @Override
    protected void onUserLeaveHint() {
		AudioService service = audioService;
    }
    
    /**
     * Share text comes first from the service's now-playing text, skipped when it is the no-track
     * string, followed by the current item's URI when that item shares it. Without a service track
     * the playlist's current item is described instead, and an empty result falls back to naming
     * the app.
     */
    private Intent createShareIntent() {
		String text = "";
		if (audioService != null && audioService.hasTrack()) {
			String trackText = audioService.getNowPlayingText();
			if (trackText != null && trackText.length() > 0) {
				if (!trackText.equals(getString(R.string.no_track))) {
					text = getString(R.string.listening_to, trackText);
				}
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.shouldShareUri()) {
				if (text.length() > 0) {
					text += " ";
				}
				text += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			text = buildNowPlayingText(playlist.getCurrentItem());
		}
		if (text.length() == 0) {
			text = getString(R.string.listening_to, ActionBarHelper.getAppName(this, selectedIndex));
		}
		Intent shareTrackIntent = new Intent(Intent.ACTION_SEND);
		shareTrackIntent.setType("text/plain");
		shareTrackIntent.putExtra(Intent.EXTRA_TEXT, text);
		return (shareTrackIntent);
	}

    /**
     * If the menu is not built yet the request is only recorded, and onCreateOptionsMenu shows it
     * later.
     */
    private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		} else {
			// The menu is not ready yet; show the progress once it is.
			startProgressWhenReady = true;
		}
	}

	/**
	 * Clears both the spinner and any pending request, so a recorded request is not shown later.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		startProgressWhenReady = false;
	}
	
	/**
	 * Refreshes the title, time and buttons only when the service is playing this activity's
	 * playlist. The title is reloaded only when its view reference was cleared, and a position of
	 * -1 shows 0:00. While playing, the progress runnable is posted one second ahead.
	 */
	final void updatePlaybackUi() {
		if (audioService != null && isPlayingThisPlaylist()) {
			if (audioService.hasTrack()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int position = audioService.getPosition();
				if (position != -1) {					
					String positionString = TimeFormatter.format(position);
					setCurrentTime(positionString);	
				} else {
					setCurrentTime("0:00"); 
				}
				if (audioService.isPlaying()) {
					if (timeCurrentView != null) {
						timeCurrentView.postDelayed(progressRunnable, 1000);
					}
				}
			} else {
				setCurrentTime("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}
	
	/**
	 * The intent carries only the file name; the playlist itself is placed in the manager's static
	 * current playlist before the service is started.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev456237.app427487.Radio84073.PlaylistManager.action.SAVE", null, this, Radio84073_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.FILENAME", PLAYLIST_DEFAULT_FILENAME);		
		Radio84073_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Starts a background expansion into a new, empty playlist built with the profile path and
	 * current playlist mode. The manager is given the track resource array ids and told to save
	 * afterwards, and the spinner is shown until the PLAYLIST_EXPANDED or error broadcast hides
	 * it. If the builder returns null, a toast is shown and the list is refreshed with the
	 * existing playlist.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev456237.app427487.Radio84073.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio84073_PlaylistManager.class);
		Playlist newPlaylist = new PlaylistBuilder(this)
			.setPath(PLAYLIST_PROFILE_NAME)
			.withExpandMode(ExpandMode.AUTOMATIC)
			.withPlaylistMode(getPlaylistMode())
			.setRepeatMode(RepeatMode.OFF)
			.withOwner(getClass().getName())
			.build();
		if (newPlaylist != null) {
			Radio84073_PlaylistManager.setCurrentPlaylist(newPlaylist);
			intent.putExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.FILES_RES_ID", R.array.Radio84073_track_files);
			intent.putExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio84073_track_titles);
			intent.putExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio84073_track_descriptions);
			intent.putExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio84073_track_types);
			intent.putExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.FILENAME", PLAYLIST_DEFAULT_FILENAME);
			intent.putExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast toast = Toast.makeText(this, 
				R.string.unable_to_expand_playlist, 
				Toast.LENGTH_LONG);
			toast.show();
			refreshList(getListView());
		}
	}
	
	/**
	 * Looks first at the activity's playlist, then at the service, then at the stored
	 * PLAYLIST_MODE, which defaults to SEQUENTIAL. valueOf throws if the stored text names no
	 * PlaylistMode constant.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode playlistMode = null;
		if (playlistMode == null) {
			if (playlist != null) {
				playlistMode = playlist.getPlaylistMode();
			} else if (audioService != null) {
				playlistMode = audioService.getPlaylistMode();
			} else {
				playlistMode = PlaylistMode.valueOf(getSharedPreferences(SETTINGS_NAME, MODE_PRIVATE).getString("PLAYLIST_MODE", "SEQUENTIAL"));
			}
		}
		return (playlistMode);
	}

	public Radio84073() {
		super();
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
	
	// ANDROID: OnClick
	@Override
	public void onClick(View view) {
		// Play hands the activity's playlist to the service and starts at its current index, or at
		// 0 when there is no playlist. Previous and next go to the service only while it plays
		// this playlist; otherwise they just move the local current index and redraw. The shuffle
		// box toggles, and the repeat box cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
		if (view != null) {
			switch (view.getId()) {
			case R.id.play:
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
					intent.putExtra("com.mivorio.dev456237.app427487.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.mivorio.dev456237.app427487.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
				break;
			case R.id.pause:
				if (audioService != null) {				
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
				break;
			case R.id.stop:
				if (audioService != null) {				
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				break;
			case R.id.prev:
				if (isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getPrevAction(), null, this, audioService.getClass()));
				} else {
					if (playlist != null) {
						playlist.previous();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
						toast.show();
					}
				}
				break;
			case R.id.next:
				if (isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else {
					if (playlist != null) {
						playlist.advance(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
						toast.show();
					}
				}
				break;
			case R.id.indicator_shuffle_box:
				PlaylistMode playlistMode = getPlaylistMode();
				if (playlistMode == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
				}
				break;
			case R.id.indicator_repeat_box:
				RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
				switch (repeatMode) {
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
				break;
			default:
				break;
			}
		}
    }
	
	/**
	 * statusText is recorded even when the view is missing, so the text survives recreation and
	 * can be shown once the view exists.
	 */
	void setTrackTitle(String trackTitle) {		
		statusText = trackTitle;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
	        trackTitleView.setText(trackTitle);
		}
	}

    final boolean isPlayingThisPlaylist() {
    	// False when either the service or the playlist is absent.
    	return (audioService != null && playlist != null)  && playlist.matches(audioService.getPlaylist());
    }

    private boolean hasTelephony() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// A device without a TelephonyManager is treated as having telephony; otherwise any phone
		// type other than NONE counts.
		return (telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

}
