/*
 * Radio playlist screen that shows a track list and drives a bound AudioService with play, pause,
 * stop, previous and next. It also offers per-track actions such as track info, caching, ringtone
 * and sharing. The playlist is built from resource arrays, or, when those are expandable, comes
 * from the Radio84080_PlaylistManager service through Radio84080$PlaylistManagerReceiver. Player
 * updates arrive through Radio84080$AudioServiceReceiver. Both receivers use this class's
 * package-private fields directly. onStart binds the service and registers the receivers, and
 * onStop saves, unbinds and unregisters them, so every callback depends on that pairing.
 */
package com.mivorio.dev456237.app427487;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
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
import android.widget.ListAdapter;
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

public class Radio84080 extends SherlockListActivity implements View.OnClickListener {
    private static boolean DBG = true;

    /**
     * Dialog IDs given to showDialog and matched again in onCreateDialog and onPrepareDialog.
     */
    private static final int DIALOG_ABOUT = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;
    
	private static ThemeHelper themeHelper = new ThemeHelper();
	
    /**
     * Scroll offset of the track info dialog. It is written to the saved state only while that
     * dialog is showing and is read back in onCreate.
     */
    int savedScrollY;
    /**
     * Values the track info dialog shows; a null or empty one hides its heading, line and text.
     * They survive recreation through the saved instance state.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * True while the track info dialog is meant to be open; its OK button clears it, and
     * onPrepareDialog fills the dialog only when it is set.
     */
    boolean showingTrackInfo;
    
    /**
     * Track info loader started in onPrepareDialog, kept so onDestroy can cancel it.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Item whose info is being fetched, saved as GettingTrackInfo so a recreated screen knows a
     * lookup was under way.
     */
    AudioItem pendingTrackInfoItem;
    AudioCacheStore audioCacheStore;
    /**
     * Local playlist behind the list. It can differ from the service's playlist, which
     * isPlayingThisPlaylist compares, and the playlist manager receiver replaces it after a load
     * or expand.
     */
    Playlist playlist;
    int themeId = -1;
    boolean blinkVisible = false;
    /**
     * When set, updateListView starts track 0 once both playlist and service exist, then clears
     * it.
     */
    boolean refreshNeeded;
    boolean audioCacheServiceBound;
    private TrackLoaderTaskPlayer loadTask;
    private boolean playlistExpandable;
    /**
     * serviceBound and bindRequested together stop bindService from being called twice; onStop
     * unbinds when either is set, which also covers a bind still in progress.
     */
    boolean serviceBound = false;
	private boolean bindRequested = false;
    private View trackInfoView;
    
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareProviderEnabled = false;

    private final Handler handler = new Handler();
    /**
     * True when the playlist is expandable, so the options menu keeps its refresh item.
     */
    private boolean needRefreshAction;
    /**
     * Refresh item, set only when the menu keeps it; the progress indicator is shown and hidden as
     * this item's action view.
     */
    private MenuItem refreshMenuItem;
    /**
     * Set when the spinner is requested before the menu exists; onCreateOptionsMenu shows it
     * later. It survives recreation as StartProgressWhenActionReady.
     */
    private boolean progressPending;
	private int lastRotation = -1;
    /**
     * List scroll state from onRestoreInstanceState, applied once in onResume and then dropped.
     */
    private Parcelable listState;
    /**
     * Added to a list position to get the playlist index in onListItemClick and the context menu
     * handlers.
     */
    private int trackIndexOffset;
    private boolean retainingConfig;
    
    /**
     * Last title passed to setTrackTitle; the receivers compare it with the no_track string, and
     * it is saved as StatusText.
     */
    String statusText;
    private TextView trackTitleView;
    SeekBar seekBar;
    TextView currentTimeView;
    
    private ImageView backgroundImage;
    
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    
    /**
     * Single Toast reused by showToast.
     */
    private Toast toast = null;
    
    private PlayMode sourceType = PlayMode.STREAM;
    
    private ServiceConnection audioConnection = new PlayerServiceConnectionPlayer(this);
    AudioService audioService;
    private Radio84080$AudioServiceReceiver audioServiceReceiver;
    
    AudioCacheService audioCacheService;
    private ServiceConnection audioCacheConnection = new CacheServiceConnectionPlayer(this);
	
    private Radio84080$SetRingtoneReceiver setRingtoneReceiver;
    private Radio84080$PlaylistManagerReceiver playlistManagerReceiver;
    
    /**
     * Timer the audio service receiver starts and stops as the player state changes.
     */
    ProgressTimer progressUpdater = new ProgressTimer(new ProgressTimerCallback(this));
    
    /**
     * Posted by updateProgress one second after each update while the service is playing.
     */
    Runnable progressRunnable = new ProgressRunnablePlayer(this);

    /**
     * Builds the "listening to" text for an item: title, then album, artist and year in
     * parentheses with empty parts left out, then the URI when the item asks for it to be shared.
     * For example, title Song, no album, artist Band and year 1999 give Song (Band, 1999). With no
     * title the URI alone is used, and a null item gives an empty description.
     */
    private String describeTrack(AudioItem audioItem) {
    	String trackDescription = "";
    	if (audioItem != null) {
    		trackDescription = audioItem.getTitle();
	    	if (trackDescription != null && trackDescription.length() > 0) {
		    	String album = audioItem.getAlbum();
		    	String artist = audioItem.getArtist();
		    	String year = audioItem.getYear();
		    	
				boolean hasAlbum = album != null ? album.length() > 0 : false;
				boolean hasArtist = artist != null ? artist.length() > 0 : false;
				boolean hasYear = year != null ? year.length() > 0 : false;
				// Parentheses are added only when at least one of album, artist or year is
				// present.
				if (hasAlbum || hasArtist || hasYear) {
					StringBuilder sb = new StringBuilder();
					sb.append(trackDescription);
					sb.append(" (");
					if (hasAlbum) {
						sb.append(album);
						if (hasArtist) {
							sb.append(", ");
							sb.append(artist);
						}
						if (hasYear) {
							sb.append(", ");
							sb.append(year);
						}
					} else {
						if (hasArtist) {
							sb.append(artist);
							if (hasYear) {
								sb.append(", ");
								sb.append(year);
							}
						} else {
							// Reached only when the year is the one extra present, since the outer
							// test needs at least one of the three.
							sb.append(year);
						}
					}
					sb.append(")");
					trackDescription = sb.toString();
				}
				// The URI follows the text after a single space.
				if (audioItem.shouldShareUri()) {
					if (trackDescription.length() > 0) {
						trackDescription += " ";
					}
					trackDescription += audioItem.getUri();
				}
	    	} else {
	        	String trackTitle = audioItem.getUri();
	        	if (trackTitle == null || trackTitle.length() <= 0) {
	        		trackDescription = "";
	        	} else {
	        		trackDescription = audioItem.getUri();
	        	}
	    	}
    	} else {
    		trackDescription = "";
    	}
        // Every path ends in the listening_to format string, so even an empty description gets
        // that wording.
        return getString(R.string.listening_to, trackDescription);
	}

	/**
	 * Checks, in order, that external storage is mounted, a playlist exists, the index is valid,
	 * the item is not a live stream, and for a ringtone that the device has a phone. The first
	 * failed check shows a toast. Otherwise it starts SetRingtoneService with the item, the
	 * playlist folder and the sound type, and the result comes back as a broadcast to
	 * Radio84080$SetRingtoneReceiver.
	 */
	private void setAsSound(int trackIndex, int soundType) {
    	String state = Environment.getExternalStorageState();
    	
    	if (Environment.MEDIA_MOUNTED.equals(state)) {
        	if (playlist != null) {
        		AudioItem audioItem = null;
        		if (playlist.isValidIndex(trackIndex)) {
        			audioItem = playlist.getItem(trackIndex);
        		}
        		if (audioItem != null) {
        			if (audioItem.getSource().isLive()) {
        				// ringtoneTypeLabel throws for any type other than ringtone, notification
        				// or alarm, so callers must pass one of those three.
        				String msg = getString(R.string.unable_to_set_live_stream, ringtoneTypeLabel(soundType));
        				Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        			} else {
        				// A ringtone can only be set on a device with phone support
        				if (!isPhoneAvailable() && soundType == RingtoneManager.TYPE_RINGTONE) {
            				String msg = getString(R.string.unable_to_set_ringtone_on_wifi);
            				Toast.makeText(this, msg, Toast.LENGTH_LONG).show();        					
        				} else {
            				Intent intent = new Intent(this, SetRingtoneService.class);
            				intent.putExtra("com.mivorio.dev456237.app427487.SetRingtoneService.AUDIO_ITEM", audioItem);
            				intent.putExtra("com.mivorio.dev456237.app427487.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
            				intent.putExtra("com.mivorio.dev456237.app427487.SetRingtoneService.RINGTONE_TYPE", soundType);
            				startService(intent);        					
        				}
        			}
        		} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
        		}
        	} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        	}
    	} else {
    		String msg = getString(R.string.unable_to_set_no_external_storage, ringtoneTypeLabel(soundType));
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    	}
	}

	/**
	 * Asks the playlist manager service to load the saved playlist file, passing deadline as its
	 * maximum age in milliseconds. onCreate passes 86400000, which is one day, or 0 while track
	 * info is shown or being restored. The result returns as PLAYLIST_LOADED or
	 * PLAYLIST_NOT_LOADED.
	 */
	private void refreshPlaylist(long deadline) {
        Intent loadIntent = new Intent("com.mivorio.dev456237.app427487.Radio84080.PlaylistManager.action.LOAD",
                null, this, Radio84080_PlaylistManager.class);
            loadIntent.putExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.FILENAME", "Radio84080_playlist.json");
            loadIntent.putExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.MAX_AGE_MILLISECS", deadline);
        startService(loadIntent);
    }
    
	void updateListView(ListView listView) {
		if (listView != null) {
			int index = -1;
			int top = -1;

			// The adapter is created on the first call only; later calls swap the new playlist
			// into the same adapter so the list keeps it.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_radio84080));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			
            // Restores the scroll saved by savePlaybackState; missing keys put position 0 at the
            // top.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
                index = prefs.getInt("listIndex", 0); // If index not found, start at 0, the first position
                top = prefs.getInt("listTop", 0); // If offset not found, start at the view top
                getListView().setSelectionFromTop(index, top);
			}

			if (refreshNeeded && playlist != null && audioService != null) {
				boolean playlistIsCorrect = playlist.matches(audioService.getPlaylist());
				// Start this playlist if the player is idle or busy with another playlist
				if (audioService.isIdle() || audioService.isBusy() && !playlistIsCorrect) {
					playTrack(0);
				}
				refreshNeeded = false;
			}
		}
	}
	
    /**
     * Sets the mode on the local playlist and on the service's playlist, then stores its name
     * under PLAYLIST_MODE, which getPlaylistMode falls back to. A null or empty message, as the
     * options menu passes, shows no toast.
     */
    private void setPlaylistMode(PlaylistMode mode, String message) {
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

        // Save mode for future playlists
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev456237.app427487.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString("PLAYLIST_MODE", mode.name());
                edit.commit();
            }
        }
        
    	if (message != null && message.length() > 0) {
    		showToast(message);
    	}
    }
    
    /**
     * Same pattern as setPlaylistMode, but the service gets the mode through setRepeatMode rather
     * than through its playlist, and the name is stored under REPEAT_MODE.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
    	if (audioService != null) {
    		audioService.setRepeatMode(mode);
    	}
    	if (playlist != null) {
    		playlist.setRepeatMode(mode);
    	}

        // Save mode for future playlists
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev456237.app427487.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString("REPEAT_MODE", mode.name());
                edit.commit();
            }
        }
        
    	if (message != null && message.length() > 0) {
			showToast(message);
    	}
    }
    
    private void showToast(String message) {
    	if (message != null && message.length() > 0) {
        	// The toast is created once and only its text is replaced, so quick repeated calls
        	// update one toast instead of queueing several.
        	if (toast == null) {
        		toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        	}
        	if (toast != null) {
            	toast.setText(message);
            	toast.show();
        	}
    	}
    }

    void updatePlayPauseButtons(boolean isPlaying) {
    	// Pause is shown and play hidden only when isPlaying is true and the service is on the
    	// local playlist; in every other case the reverse applies. Views are looked up on first
    	// use.
    	boolean playingThisPlaylist = isPlaying && isPlayingThisPlaylist();

    	if (playButton == null) {
    		playButton = (ImageButton) findViewById(R.id.play);
    	}
    	if (playButton != null) {
    		if (playingThisPlaylist) {
    			playButton.setVisibility(View.GONE);
    		} else {
    			playButton.setVisibility(View.VISIBLE);
    		}
    	}
    	if (pauseButton == null) {
    		pauseButton = (ImageButton) findViewById(R.id.pause);
    	}
    	if (pauseButton != null) {
    		if (playingThisPlaylist) {
    			pauseButton.setVisibility(View.VISIBLE);
    		} else {
    			pauseButton.setVisibility(View.GONE);
    		}
    	}
	}

    /**
     * True only when the cache service is bound, the URI is non-empty and a file exists at the
     * path the cache service gives for it.
     */
    boolean isCached(String uri) {
    	return audioCacheService != null && uri != null && uri.length() > 0
    			&& new File(audioCacheService.getFilePath(uri)).exists();
    }

	/**
	 * Marks trackIndex as current, hands the local playlist to the service and starts playback
	 * with TRACK_INDEX. The list adapter must already be set, because the item is read from it.
	 * With a null item or no bound service, only the index changes.
	 */
	void playTrack(int trackIndex) {
    	if (playlist != null) {
    		playlist.setCurrentIndex(trackIndex);
    	}
		ListAdapter adapter = getListAdapter();
		AudioItem audioItem = (AudioItem) adapter.getItem(trackIndex);
		if (audioItem != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refresh();
				audioService.setAutoStart(false);

				Intent serviceIntent = new Intent(audioService.getPlayAction(), null,
						this, audioService.getClass());
				serviceIntent.putExtra("com.mivorio.dev456237.app427487.extra.TRACK_INDEX", trackIndex);
				startService(serviceIntent);
                // updateProgress sets the title only while this cached view is null, so clearing
                // it makes the next update show the service's now playing text.
                trackTitleView = null;
                
                // The first play binds with the same intent; once bound, progress is refreshed at
                // once instead.
                if (!serviceBound) {     
                    bindRequested = true;
                    bindService(serviceIntent, audioConnection, BIND_AUTO_CREATE);
                } else {
                	updateProgress();
                }
			}
		}
	}

	/**
	 * Moves the player over to the given playlist, keeping the current track where it can.
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist currentPlaylist = audioService.getPlaylist();
			if (currentPlaylist != null) {
				Playlist.ensureLoaded();
				// Reindexing happens only when the service is not already on the local playlist.
				// If the service's playlist also fails to match the new one, the service is left
				// untouched.
				if (!currentPlaylist.sameAs(playlist)) {
					if (!currentPlaylist.matches(newPlaylist)) {
						return;
					}
					// Keeps the service's index while the item there is still the one playing;
					// otherwise the item is searched in the new playlist, first as an item and
					// then by URI. For example, item X playing at index 3 and found at 5 in the
					// new playlist makes 5 current. A miss gives -1, which isValidIndex rejects,
					// so the index stays as it was.
					int newIndex = currentPlaylist.getCurrentIndex();
					if (newIndex == -1 || !AudioItem.isSameItem(currentPlaylist.getItem(newIndex),
							audioService.getCurrentItem())) {
						// Look up the playing item in the new playlist
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							newIndex = newPlaylist.indexOf(currentItem);
							if (newIndex == -1) {
								newIndex = newPlaylist.indexOfUri(currentItem.getUri());
							}
						} else {
							newIndex = -1;
						}
					}
					if (newPlaylist.isValidIndex(newIndex)) {
						newPlaylist.setCurrentIndex(newIndex);
					}
				}
				// The new playlist takes the service's state so it can reflect whether it is
				// playing.
				newPlaylist.setPlayerState(audioService.getState());
			}
			// When the service had no playlist, the new one is set without any reindexing.
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	void setCurrentTime(String currentTime) {
		// Looked up on first use; caching the view also lets the receivers test currentTimeView
		// before starting the timer.
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(currentTime);
		}
	}

	/**
	 * Maps the three RingtoneManager types to their label strings; any other value throws
	 * IllegalArgumentException.
	 */
	private String ringtoneTypeLabel(int ringtoneType) {
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			return getString(R.string.ringtone);
		case RingtoneManager.TYPE_NOTIFICATION:
			return getString(R.string.notification_sound);
		case RingtoneManager.TYPE_ALARM:
			return getString(R.string.alarm_sound);
		}
		throw new IllegalArgumentException("Invalid type: " + ringtoneType);
	}


    void setTrackTitle(String title) {
    	// Recorded even if the view is missing, so the title is still saved and compared by the
    	// receivers.
    	statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
        	trackTitleView.setText(title);
        }
    }

	/**
	 * Publishes a freshly built playlist as the manager's current playlist before starting EXPAND,
	 * so the service works on that instance. The intent also carries the resource array IDs, the
	 * file name and a request to save afterwards. The spinner stays until the receiver gets
	 * PLAYLIST_EXPANDED or an expansion ERROR.
	 */
	final void expandPlaylist() {
        Intent expandIntent = new Intent("com.mivorio.dev456237.app427487.Radio84080.PlaylistManager.action.EXPAND", null,
        		getApplicationContext(), Radio84080_PlaylistManager.class);
        Playlist expandedPlaylist = new PlaylistBuilder(this)
        		.setPath("Radio84080/radio_playlist_427487_456237_84080")
        		.withExpandMode(ExpandMode.AUTOMATIC)
        		.withPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .withOwner(getClass().getName())
        		.build();
        if (expandedPlaylist != null) {
        	Radio84080_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
        	expandIntent.putExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.FILES_RES_ID", R.array.Radio84080_track_files);
			expandIntent.putExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio84080_track_titles);
			expandIntent.putExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio84080_track_descriptions);
			expandIntent.putExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio84080_track_types);
        	expandIntent.putExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.FILENAME", "Radio84080_playlist.json");
        	expandIntent.putExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
       		startService(expandIntent);
       		showProgressIndicator();
        } else {
            // When the build yields nothing, the list is refilled from the current playlist
            // instead.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListView(getListView());
        }
	}

	/**
	 * The local playlist's mode, else the service's, else the one stored under PLAYLIST_MODE.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode mode = null;
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlaylistMode();
			} else if (audioService != null) {
				mode = audioService.getPlaylistMode();
			} else {
				// The stored name defaults to SEQUENTIAL; a stored string that is not a
				// PlaylistMode constant makes valueOf throw.
				mode = PlaylistMode.valueOf(getSharedPreferences("com.mivorio.dev456237.app427487.AudioActivity", MODE_PRIVATE).getString("PLAYLIST_MODE", "SEQUENTIAL"));
			}
		}
		return mode;
	}

	/**
	 * Saves the first visible row and its top pixel offset under listIndex and listTop for
	 * updateListView; an empty list gives offset 0. When a playlist exists, its player state and
	 * current index are saved as well.
	 */
	private void savePlaybackState() {
        int index = getListView().getFirstVisiblePosition(); // Save first visible index
        
        // Offset of the first visible element of the listview
        View view = getListView().getChildAt(0);
        int top = view == null ? 0 : view.getTop();

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
                edit.putInt("listIndex", index);
				edit.putInt("listTop", top);
				if (playlist != null) {
					edit.putString("playerState", playlist.getPlayerState().name());
                    edit.putInt("currentTrack", playlist.getCurrentIndex()); // Save current track
				}
                edit.commit();
			}
		}
	}

	final boolean isPlayingThisPlaylist() {
		// False whenever either the service or the local playlist is missing; otherwise matches
		// decides.
		if (audioService != null && playlist != null) {
			Playlist currentPlaylist = audioService.getPlaylist();
			if (playlist.matches(currentPlaylist)) {
				return true;
			}
		}
		return false;
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {

        // The helper runs before the default back handling, which may finish the screen.
        ActivityHelper.onBackPressed(this);
    	super.onBackPressed();
    }

	/**
	 * Returns false only when the telephony manager reports no phone radio; a missing manager
	 * counts as a phone.
	 */
	private boolean isPhoneAvailable() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * With a service track, shares its now playing text (unless empty or equal to no_track), plus
	 * the URI when the item asks for it. Otherwise it describes the local playlist's current item,
	 * if one is set. If the text is still empty, it falls back to the app name, such as "listening
	 * to" followed by the app name when nothing is playing and no index is set.
	 */
	private Intent createShareIntent() {
    	String text = "";
    	if (audioService != null && audioService.hasTrack()) {
			String trackName = audioService.getNowPlayingText();
	    	if (trackName != null && trackName.length() > 0 && !trackName.equals(getString(R.string.no_track))) {
	    		text = getString(R.string.listening_to, trackName);
	    	}
			
			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null) {
				if (audioItem.shouldShareUri()) {
					if (text.length() > 0) {
						text += " ";
					}
					text += audioItem.getUri();
				}
			}
    	} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			AudioItem audioItem = playlist.getCurrentItem();
			text = describeTrack(audioItem);
    	}
    	if (text.length() == 0) {
    		text = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId));
    	}

    	Intent shareIntent = new Intent(Intent.ACTION_SEND);
	    shareIntent.setType("text/plain");
	    shareIntent.putExtra(Intent.EXTRA_TEXT, text);
		return shareIntent;
	}

	private void showProgressIndicator() {
		// Before the menu exists, the request is kept in progressPending for onCreateOptionsMenu.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	final void hideProgressIndicator() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		// Also clears the pending flag so a later menu creation does not bring the spinner back.
		progressPending = false;
	}

	final void updateProgress() {
		// Does nothing unless the service is on this playlist. A position of -1 shows 0:00.
		if (audioService != null && isPlayingThisPlaylist()) {
			if (audioService.hasTrack()) {
			   	if (trackTitleView == null) {
			   		setTrackTitle(audioService.getNowPlayingText());
			   	}
		        int position = audioService.getPosition();
	        	if (position != -1) {
	        		setCurrentTime(TimeFormatter.format(position));
	        	} else {
	        		setCurrentTime("0:00");
	        	}
		        if (audioService.isPlaying()) {
		        	if (currentTimeView != null) {
			            // The next update is scheduled through the time view, so no repeat is
			            // posted when that view is missing.
			            currentTimeView.postDelayed(progressRunnable, 1000);
		        	}
		        }
			} else {
        		setCurrentTime("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * The playlist is published to the manager before SAVE starts, so the service saves this
	 * instance; its PLAYLIST_SAVED broadcast changes nothing on screen.
	 */
	final void savePlaylist() {
        Intent saveIntent = new Intent("com.mivorio.dev456237.app427487.Radio84080.PlaylistManager.action.SAVE", null,
    		this, Radio84080_PlaylistManager.class);
        saveIntent.putExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.FILENAME", "Radio84080_playlist.json");
        Radio84080_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
	}
	
	@Override
	public void onClick(View v) {
		if (v != null) {
			switch (v.getId()) {
			case R.id.play:
				// The local playlist goes to the service first, so the index sent refers to it:
				// its current index, or 0 without a playlist.
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent serviceIntent = new Intent(audioService.getPlayAction(), null,
							this, audioService.getClass());
					serviceIntent.putExtra("com.mivorio.dev456237.app427487.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					serviceIntent.putExtra("com.mivorio.dev456237.app427487.extra.PLAYER_TYPE", 3);
					startService(serviceIntent);
				}
				break;
			case R.id.pause:
				if (audioService != null) {
					Intent serviceIntent = new Intent(audioService.getPauseAction(), null,
							this, audioService.getClass());
					startService(serviceIntent);
				}
				break;
			case R.id.stop:
				if (audioService != null) {
					Intent serviceIntent = new Intent(audioService.getStopAction(), null,
							this, audioService.getClass());
					startService(serviceIntent);
				}
				break;
			case R.id.prev:
				// Previous and next go to the service only when it is on this playlist; otherwise
				// only the local cursor moves and the list redraws to show it.
				if (isPlayingThisPlaylist()) {
					Intent serviceIntent = new Intent(audioService.getPrevAction(), null,
							this, audioService.getClass());
					startService(serviceIntent);
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.next:
				if (isPlayingThisPlaylist()) {
					Intent serviceIntent = new Intent(audioService.getNextAction(), null,
							this, audioService.getClass());
					startService(serviceIntent);
				} else if (playlist != null) {
					playlist.advance(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.indicator_shuffle_box:
				// Any mode other than SEQUENTIAL counts as shuffle on, so a tap returns it to
				// SEQUENTIAL.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
				}
				break;
			case R.id.indicator_repeat_box:
				// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF; without a playlist the
				// mode counts as OFF, so the first tap gives ONE_TRACK.
				RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
				switch (repeatMode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK,
							getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS,
							getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				}
				break;
			}
		}
	}

	/**
	 * The item ID holds the list position set in onCreateContextMenu, and the group ID picks the
	 * action. Groups 1 to 3 set sounds, 4 shares, 6 opens track info, 11 and 12 cache with and
	 * without autoplay, and 13 cancels a download. Groups 14 and 15 play, 16 and 17 pause or stop
	 * the current track, 18 resets progress and 19 deletes the cached file. Unknown groups and
	 * position -1 go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		int position = item.getItemId();
        if (position != -1) {
        	position += trackIndexOffset;
			switch (item.getGroupId()) {
				case 1:
					if (ringtoneEnabled) {
						setAsSound(position, RingtoneManager.TYPE_RINGTONE);
					}
				break;
				case 2:
					if (notificationEnabled) {
						setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
					}
				break;
				case 3:
					if (alarmEnabled) {
						setAsSound(position, RingtoneManager.TYPE_ALARM);
					}
				break;
				case 4:
					if (shareEnabled) {
				    	Intent shareIntent = null;
						if (playlist != null) {
							AudioItem audioItem = playlist.getItem(position);
							if (audioItem != null) {
						    	String text = describeTrack(audioItem);
						    	if (text.length() == 0) {
						    		text = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId));
						    	}

						    	shareIntent = new Intent(Intent.ACTION_SEND);
					    	    shareIntent.setType("text/plain");
							    shareIntent.putExtra(Intent.EXTRA_TEXT, text);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if (shareIntent != null) {
						    startActivity(shareIntent);
						}
					}
				break;
				case 6:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							audioItem.getSource().isLive();
							// onPrepareDialog reads this item when the progress dialog appears and
							// starts the lookup for it.
							pendingTrackInfoItem = audioItem;
							showDialog(DIALOG_GETTING_TRACK_INFO);
						}
					}
				break;
				case 11:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null && audioItem.isDownloadable()
								&& !audioItem.getSource().isLive()) {
							// A bound cache service is called directly; otherwise the DOWNLOAD
							// intent starts the service with the URI and AUTOPLAY.
							if (audioCacheService != null) {
								audioCacheService.startDownload(audioItem.getUri(), false, true);
							} else {
								Intent cacheIntent = new Intent("com.mivorio.dev456237.app427487.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(), AudioCacheService.class);
								cacheIntent.putExtra("com.mivorio.dev456237.app427487.extra.FROM_URI", audioItem.getUri());
								cacheIntent.putExtra("com.mivorio.dev456237.app427487.extra.AUTOPLAY", true);
								startService(cacheIntent);
							}
						}
					}
				break;
				case 12:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null && audioItem.isDownloadable()
								&& !audioItem.getSource().isLive()) {
							if (audioCacheService != null) {
								audioCacheService.startDownload(audioItem.getUri(), false, false);
							} else {
								Intent cacheIntent = new Intent("com.mivorio.dev456237.app427487.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(), AudioCacheService.class);
								cacheIntent.putExtra("com.mivorio.dev456237.app427487.extra.FROM_URI", audioItem.getUri());
								cacheIntent.putExtra("com.mivorio.dev456237.app427487.extra.AUTOPLAY", false);
								startService(cacheIntent);
							}
						}
					}
				break;
				case 13:
					if (playlist != null && audioCacheService != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							audioCacheService.cancelDownload(audioItem.getUri());
						}
					}
				break;
	        	case 14:
	        		playTrack(position);
				break;
				case 15:
	        		playTrack(position);
				break;
				case 16:
					if (audioService != null && playlist != null) {
						Playlist currentPlaylist = audioService.getPlaylist();
						boolean isCurrentPlaylist = playlist.matches(currentPlaylist);
						if (isCurrentPlaylist) {
							// Pause and stop act only when the position is the current index of
							// the playlist the service is on.
							if (playlist.isCurrentIndex(position)) {
								audioService.refresh();
								audioService.setAutoStart(false);
								Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
								startService(serviceIntent);
							}
						}
					}
				break;
				case 17:
					if (audioService != null && playlist != null) {
						Playlist currentPlaylist = audioService.getPlaylist();
						boolean isCurrentPlaylist = playlist.matches(currentPlaylist);
						if (isCurrentPlaylist) {
							if (playlist.isCurrentIndex(position)) {
								audioService.refresh();
								audioService.setAutoStart(false);
								Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
								startService(serviceIntent);
							}
						}
					}
				break;
				case 18:
					if (audioService != null && playlist != null) {
						boolean modified = false;
						Playlist currentPlaylist = audioService.getPlaylist();
						boolean isCurrentPlaylist = playlist.matches(currentPlaylist);
						// For the service's current track, both the playback position and the
						// cached progress are reset. For any other track, only the cached progress
						// is reset, and that needs a bound cache service.
						if (isCurrentPlaylist && playlist.isCurrentIndex(position)) {
							audioService.refresh();
							audioService.setAutoStart(false);
							audioService.resetPosition();
							if (audioCacheService != null) {
								audioCacheService.setProgress(playlist.getUri(position), 0);
							}
							modified = true;
						} else if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUri(position), 0);
							modified = true;
						}
						if (modified) {
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
				break;
				case 19:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							if (audioCacheService != null) {
								// Same bound-or-intent split as downloads, using the DELETE
								// action.
								audioCacheService.removeCachedFile(audioItem.getUri());
							} else {
								Intent cacheIntent = new Intent("com.mivorio.dev456237.app427487.AudioCache.action.DELETE",
										null, getApplicationContext(), AudioCacheService.class);
								cacheIntent.putExtra("com.mivorio.dev456237.app427487.extra.FROM_URI", audioItem.getUri());
								startService(cacheIntent);
							}
						}
					}
				break;
				default:
					return super.onContextItemSelected(item);
			}
	        // Every listed group ends here; unknown groups already returned through the default
	        // case.
	        handled = true;
        }
        if (!handled) {
        	handled = super.onContextItemSelected(item);
        }
        return handled;
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);
        
        ViewStub musicControls = (ViewStub) findViewById(R.id.music_controls);
		if (musicControls != null) {
			musicControls.setLayoutResource(R.layout.radio_controls);
			// NO_ID keeps the inflated layout's own root ID instead of replacing it.
			musicControls.setInflatedId(View.NO_ID);
			View musicControlsView = musicControls.inflate();
			if (musicControlsView == null) {
				musicControls.setVisibility(View.GONE);
			} else {
				TextView trackTitle = (TextView) musicControlsView.findViewById(R.id.track_title);
				if (trackTitle != null) {
					try {
						trackTitle.setTextColor(Color.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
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

        // Worked out once, then reused by the theme and share-text helpers.
        if (themeId == -1) {
        	themeId = ActionBarHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
        	ActionBarHelper.applyStyle(actionBar, false, themeHelper.resolve(this, "list"));

        	ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

        ListView listView = getListView();
        registerForContextMenu(listView);
        
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.load(backgroundImage, getResources(), R.drawable.radio84080_background_image);
        }
        View background = findViewById(R.id.background_frosting);
        if (background != null) {
        	// ARGB colour with alpha 0x7f, so a grey layer at about half opacity lies over the
        	// background image.
        	background.setBackgroundColor(0x7f333333);
        }
        
        boolean restoringTrackInfo;

        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            // Track info counts as being restored when a lookup was pending or the dialog was
            // open; the refresh below then passes a max age of 0.
            restoringTrackInfo = pendingTrackInfoItem != null ? true : showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            savedScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
            	setTrackTitle(statusText);
            }
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
    		needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
    		playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
        	restoringTrackInfo = false;
        }
		refreshNeeded = false;

        // While the manager is idle, an expandable playlist is loaded through it and any other
        // playlist is built here from the resource arrays. If the manager is already busy, its
        // result will reach the receiver. On a fresh start the expandable flag is still worked out
        // so the refresh action appears, and the spinner shows if an expansion is running.
        if (!Radio84080_PlaylistManager.isLoadingOrExpanding(this)) {
        	playlistExpandable = Playlist.isExpandable(this, R.array.Radio84080_track_types, R.array.Radio84080_track_files);
            if (playlistExpandable) {
        		needRefreshAction = true;
            	refreshPlaylist(!showingTrackInfo && !restoringTrackInfo ? 86400000 : 0);
            } else {
            	playlist = new PlaylistBuilder(this)
            			.setPath("Radio84080/radio_playlist_427487_456237_84080")
            			.withResources(this, R.array.Radio84080_track_files, R.array.Radio84080_track_titles,
            					R.array.Radio84080_track_descriptions, R.array.Radio84080_track_types)
            			.withExpandMode(ExpandMode.AUTOMATIC)
            			.withPlaylistMode(getPlaylistMode())
            			.setRepeatMode(RepeatMode.OFF)
            			.withOwner(getClass().getName())
            			.build();
                updateListView(listView);
            }
    	} else {
        	if (savedInstanceState == null) {
        		playlistExpandable = Playlist.isExpandable(this, R.array.Radio84080_track_types, R.array.Radio84080_track_files);
        		needRefreshAction = playlistExpandable;
        	}
            if (Radio84080_PlaylistManager.isExpanding(this)) {
                showProgressIndicator();
            }
    	}
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        ActivityHelper.onCreate(this);

        StartupHelper.initialize(this);

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    	if (display != null) {
    		// Rotation at creation time, kept in lastRotation.
    		lastRotation = display.getRotation();
    	}
    }

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// The item ID of each entry is the list position and the group ID the action, which
		// onContextItemSelected reads back. Entries are added only for a valid playlist index, and
		// track info only when the item exists.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		int itemId = info.position + trackIndexOffset;
		
		if (playlist != null) {
			if (playlist.isValidIndex(itemId)) {
				AudioItem audioItem = playlist.getItem(itemId);
				if (audioItem != null) {
			        menu.setHeaderTitle(audioItem.getTitle());
					menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
				} else {
			        menu.setHeaderTitle(R.string.audio_context_menu_title);
				}
				// Ringtone is offered only on devices with a phone, matching the check in
				// setAsSound.
				if (ringtoneEnabled && isPhoneAvailable()) {
					menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
				}
				if (notificationEnabled) {
					menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
				}
				if (alarmEnabled) {
					menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
				}
				if (shareEnabled) {
					menu.add(4, info.position, 0, R.string.audio_context_menu_share);
				}
			}
		}
	}

    @Override
    protected Dialog onCreateDialog(int id) {
    	// The framework creates each dialog once per ID; onPrepareDialog fills it each time it is
    	// shown.
    	Dialog dialog = null;
    	switch (id) {
	    	case DIALOG_ABOUT: {
	    		dialog = DialogFactory.create(this);
	    		break;
	    	}
	    	case DIALOG_GETTING_TRACK_INFO: {
	    		ProgressDialog progressDialog = new ProgressDialog(this);
	    		progressDialog.setMessage(getString(R.string.getting_track_info));
	    		progressDialog.setIndeterminate(true);
	    		progressDialog.setOnCancelListener(new GettingTrackInfoCancelListener(this));
	    		dialog = progressDialog;
	    		break;
	    	}
	    	case DIALOG_TRACK_INFO: {
	    		LayoutInflater inflater = LayoutInflater.from(this);
	    		// Kept so onPrepareDialog and onSaveInstanceState can reach its child views.
	    		trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
	    		dialog = new AlertDialog.Builder(this)
	    			.setTitle(R.string.track_info_dialog_title)
	    			.setView(trackInfoView)
	            	.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {		                
	                    public void onClick(DialogInterface dialog, int whichButton) {
	                    	// Clearing the flag means a saved state will not reopen the dialog.
	                    	showingTrackInfo = false;
				        }
	            	})
	    			.setOnCancelListener(new TrackInfoClosedListener(this))
	            	.create();
    			break;
	    	}
    		default: {
    			dialog = super.onCreateDialog(id);
    		}
    	}
    	return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
    	
        // The share provider is kept only when shareProviderEnabled is set; otherwise the share
        // item is removed.
        if (shareProviderEnabled) {
	        MenuItem iconMenuItem = menu.findItem(R.id.share);
	        if (iconMenuItem != null) {
		   		ShareActionProvider shareActionProvider = (ShareActionProvider) iconMenuItem.getActionProvider();
		   		shareActionProvider.setShareHistoryFileName("share_history.xml");
		   		shareActionProvider.setShareIntent(createShareIntent());
	        }
        } else {
        	menu.removeItem(R.id.share);
        }
        
        inflater.inflate(R.menu.default_options_menu, menu);

        // The refresh item exists only for expandable playlists; once it is found, a spinner
        // requested earlier can be shown on it.
        if (needRefreshAction) {
	        refreshMenuItem = menu.findItem(R.id.refresh);
	        if (progressPending) {
	        	showProgressIndicator();
	        }
        } else {
        	refreshMenuItem = null;
        	menu.removeItem(R.id.refresh);
        }
        
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        ActivityHelper.onDestroy(this);
        
    	super.onDestroy();

    	AudioService audioService = this.audioService;
    	
    	// Shut down track info task if needed
    	if (trackInfoTask != null) {
    		// Cancelled so a lookup still running does not report to a destroyed screen.
    		trackInfoTask.cancel(true);
    		trackInfoTask = null;
    	}
    	pendingTrackInfoItem = null;
    	
    	// Clearing the service reference makes later service checks in this class skip their work.
    	this.audioService = null;
         
        // Drawables are released so the large background image is not held after destroy.
        if (backgroundImage != null) {
        	backgroundImage.setImageDrawable(null);
        	backgroundImage.setBackgroundDrawable(null);
        	backgroundImage = null;
        }
    }
    
    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
    	int trackIndex = trackIndexOffset + position;
        // The offset maps list rows to playlist indexes; a negative index is ignored.
        if (trackIndex >= 0) {
            playTrack(trackIndex);
        }
        super.onListItemClick(listView, view, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
        	case R.id.stop:
        		if (audioService != null) {
        	        Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
        			startService(serviceIntent);        			
        		}
        		handled = true;
        		break;
	        case R.id.refresh:
	            // The scroll position is saved first so updateListView can restore it after the
	            // re-expansion.
	            savePlaybackState();
			    expandPlaylist();
	            handled = true;
	            break;
			case R.id.share:
				startActivity(createShareIntent());
				handled = true;
				break;
			// The shuffle items leave handled false, so ActionBarHelper and the superclass still
			// receive them.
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
				if (playlist != null) {
					AudioService audioService = this.audioService;
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();					
				handled = true;
			break;
        }
        // Unhandled items go to ActionBarHelper first, then to the superclass.
        if (!handled) {
        	handled = ActionBarHelper.handleMenuItem(this, item);
        }
        if (!handled) {
        	handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onPause() {
        ActivityHelper.onPause(this);
    	
    	super.onPause();
        
    	// Saves the scroll position and current track each time the screen leaves the foreground.
    	savePlaybackState();
    	
    	retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
        	// Fields are filled only while the dialog should show and its view exists; a missing
        	// title shows track_has_no_title.
        	if (showingTrackInfo && trackInfoView != null) {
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
	        	// Each optional field shows its heading, line and text together when it has text,
	        	// and hides all three otherwise.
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
	        			
	        			ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
			        	if (scrollView != null) {
			        		// Posted to the scroll view's queue rather than run at once.
			        		scrollView.post(new ScrollPositionRestorer(this, scrollView));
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
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            // Starts the lookup for the pending item: a live stream uses the remote loader on its
            // URI, an asset uses a file descriptor and any other item uses FileTrackInfoTask on
            // its URI. Each task is kept in trackInfoTask so it can be cancelled.
            AudioItem audioItem = pendingTrackInfoItem;
            if (audioItem != null) {
	        	if (audioItem.getSource().isLive()) {
		            pendingTrackInfoItem = audioItem;
            		StreamInfoCallback callback = new StreamInfoCallback(this, audioItem);
        			RemoteTrackInfoLoader stationInfoLoader = new RemoteTrackInfoLoader(callback);
        			trackInfoTask = stationInfoLoader;
       				stationInfoLoader.execute(audioItem.getUri());
        		} else {
        			pendingTrackInfoItem = audioItem;
	        		TrackInfoCallback callback = new LocalTrackInfoCallbackPlayer(this, audioItem);
        			if (audioItem.isAsset()) {
        				AssetDescriptorLoader trackInfoTask = new AssetDescriptorLoader(callback);
        				this.trackInfoTask = trackInfoTask;
        				try {
        					String uri = audioItem.getUri();
	        				String audioFolder = playlist != null ? playlist.getFolder() : null;
	        				// Asset paths are prefixed with the playlist folder; for example,
	        				// folder radio and URI a.mp3 give radio/a.mp3, while a null or empty
	        				// folder leaves the URI unchanged.
	        				if (audioFolder != null && !"".equals(audioFolder)) {
	        					uri = audioFolder + "/" + uri;
	        				}
	        				trackInfoTask.execute(getAssets().openFd(uri));
        				} catch (IOException e) {
        					// If the asset cannot be opened, the task and pending item are cleared
        					// and ShowTrackDialogRunnablePlayer is posted with the item.
        					e.printStackTrace();
        					this.trackInfoTask = null;
        					pendingTrackInfoItem = null;
        					if (handler != null) {
        						Runnable r = new ShowTrackDialogRunnablePlayer(this, audioItem);
        						handler.post(r);
        					}
        				}
        			} else {
		    			FileTrackInfoTask trackInfoTask = new FileTrackInfoTask(callback);
		    			this.trackInfoTask = trackInfoTask;
		    			trackInfoTask.execute(audioItem.getUri());
        			}
	        	}
            } else {
            	// Without a pending item there is nothing to look up, so NoTrackInfoRunnable is
            	// posted.
            	if (handler != null) {
            		Runnable r = new NoTrackInfoRunnable(this);
            		handler.post(r);
            	}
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
        
	   	// Applies only to expandable playlists: status EXPANDED expands again, SAVED reloads with
	   	// a one-day max age, and any other status does nothing.
	   	if (playlistExpandable) {
	   		ActivityHelper.onRestart();
	   		PlaylistStatus status = Radio84080_PlaylistManager.getStatus(this);
	   		if (status == PlaylistStatus.EXPANDED) {
			    expandPlaylist();
	   		} else if (status == PlaylistStatus.SAVED) {
			    refreshPlaylist(86400000);
	   		}
	   	}
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
   		// Stored for now and applied in onResume, then dropped.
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
    	// Set here and cleared in onPause.
    	retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The keys written here are the ones onCreate reads back; the list state is read in
        // onRestoreInstanceState.
        super.onSaveInstanceState(outState);

        ListView listView = getListView();
	    listState = listView.onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (pendingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The dialog's scroll offset is saved only while the dialog is showing.
        if (showingTrackInfo && trackInfoView != null) {
        	View scrollView = trackInfoView.findViewById(R.id.scrollview);
        	if (scrollView != null) {
        		savedScrollY = scrollView.getScrollY();
        		outState.putInt("TrackInfoScrollY", savedScrollY);
        	}
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();

        ActivityHelper.onStart(this);
    	
        ActionBarHelper.refreshTheme(getSupportActionBar(), themeId);
        
		// Refreshed from preferences each time the screen starts.
		sourceType = PodcastPreferences.getDefaultPlayMode(this);
		
    	// Binds at most once per start; playTrack also sets bindRequested, so a bind it began is
    	// not repeated.
    	if (!serviceBound && !bindRequested) {
		   	bindRequested = true;
        	Intent bindIntent = new Intent("com.mivorio.dev456237.app427487.audio.action.START",
    			null, this, AudioService.class);
        	bindIntent.putExtra("com.mivorio.dev456237.app427487.extra.PLAYER_TYPE", 3);
        	bindService(bindIntent, audioConnection, BIND_AUTO_CREATE);
    	}
        // Each receiver is registered only while its field is null, and onStop unregisters and
        // clears it, so each start and stop pair registers it once.
        if (audioServiceReceiver == null) {
	        final IntentFilter statusFilter = new IntentFilter("com.mivorio.dev456237.app427487.broadcast.STATE_CHANGED");
	        statusFilter.addAction("com.mivorio.dev456237.app427487.broadcast.NOW_PLAYING_TEXT_CHANGED");
	        statusFilter.addAction("com.mivorio.dev456237.app427487.broadcast.POSITION_CHANGED");
	        statusFilter.addAction("com.mivorio.dev456237.app427487.broadcast.TRACK_CHANGED");
	        statusFilter.addAction("com.mivorio.dev456237.app427487.broadcast.ERROR");
	        statusFilter.addCategory(Intent.CATEGORY_DEFAULT);
		    audioServiceReceiver = new Radio84080$AudioServiceReceiver(this);
	        if (audioServiceReceiver != null) {
	        	registerReceiver(audioServiceReceiver, statusFilter);
	        }
        }
        
       	if (setRingtoneReceiver == null) {
	        final IntentFilter statusFilter = new IntentFilter("com.mivorio.dev456237.app427487.SetRingtoneService.RINGTONE_SET");
	        statusFilter.addAction("com.mivorio.dev456237.app427487.SetRingtoneService.ERROR");
	        statusFilter.addCategory(Intent.CATEGORY_DEFAULT);
		    setRingtoneReceiver = new Radio84080$SetRingtoneReceiver(this);
	        if (setRingtoneReceiver != null) {
	        	registerReceiver(setRingtoneReceiver, statusFilter);
	        }
	    }
       	if (playlistManagerReceiver == null) {
	        final IntentFilter statusFilter = new IntentFilter(
	        		"com.mivorio.dev456237.app427487.Radio84080.PlaylistManager.broadcast.PLAYLIST_LOADED");
	        statusFilter.addAction("com.mivorio.dev456237.app427487.Radio84080.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	        statusFilter.addAction("com.mivorio.dev456237.app427487.Radio84080.PlaylistManager.broadcast.PLAYLIST_SAVED");
	        statusFilter.addAction("com.mivorio.dev456237.app427487.Radio84080.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	        statusFilter.addAction("com.mivorio.dev456237.app427487.Radio84080.PlaylistManager.broadcast.ERROR");
	        statusFilter.addCategory(Intent.CATEGORY_DEFAULT);
		    playlistManagerReceiver = new Radio84080$PlaylistManagerReceiver(this);
	        if (playlistManagerReceiver != null) {
	        	registerReceiver(playlistManagerReceiver, statusFilter);
	        }
	    }
		
        // Brings the controls in line with a service that is already bound.
        updateProgress();
    }

    @Override
    protected void onStop() {
        super.onStop();

    	// The playlist is saved unless the manager is already saving or expanding it.
    	if (playlistExpandable && !Radio84080_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
    	}
        
    	if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

    	// Unbinding when either flag is set also covers a bind still pending; clearing both lets
    	// onStart bind again.
    	if (serviceBound || bindRequested) {
            unbindService(audioConnection);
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
        
        // Cached views are cleared so they are looked up again after a restart; the Stopped branch
        // of the receiver finds the seek bar itself.
        trackTitleView = null;
        seekBar = null;
        
        hideProgressIndicator();
        
        ActivityHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    	AudioService audioService = this.audioService;
    }
    

    /** The screen's fixed default playlist mode. */
    static PlaylistMode getCurrentPlaylistMode() {
        // Unlike getPlaylistMode, ignores the playlists and the stored preference.
        return PlaylistMode.SEQUENTIAL;
    }
}
