/*
 * The activity shows a radio playlist as a list, binds to the audio service for playback, and asks
 * a playlist manager service to load, expand and save the playlist file. onCreate inflates the
 * controls and either requests a load for an expandable playlist or builds one directly from
 * resource arrays. onStart binds the service and registers three receivers, and onStop undoes
 * both. Those receivers call back into package-visible fields and methods here, so playlist,
 * audioService, seekBar, progressTimer and the title state are shared between them and the
 * activity. Playback commands go as intents to the class of the bound service, and track-info and
 * refresh state round-trip through the saved instance Bundle.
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

public class Radio84081 extends SherlockListActivity implements View.OnClickListener {

    /**
     * -1 means not yet resolved; onCreate fills it once from ActionBarHelper, and it is reused for
     * theming and the share fallback text.
     */
    private int themeId = -1;
	private PlayMode playerType = PlayMode.STREAM;
	private Toast			statusToast = null;
	/**
	 * Together with bindRequested, this prevents onStart and playTrack from binding twice; onStop
	 * clears both after unbinding.
	 */
	boolean			serviceConnected = false;
	/**
	 * Set before bindService is called, so a bind still in flight counts as bound for onStart and
	 * onStop.
	 */
	private boolean			bindRequested = false;
	/**
	 * These flags gate both the context menu entries and their handlers, so an entry hidden here
	 * is also refused if its id arrives anyway.
	 */
	private boolean			ringtoneAllowed = false;
    private boolean			notificationAllowed = false;
	private boolean			alarmAllowed = false;
	private boolean			shareAllowed = true;
	/**
	 * When false, onCreateOptionsMenu removes the share action item entirely.
	 */
	private boolean			shareMenuEnabled = false;
	boolean			blinkVisible = false;
	private final Handler	mainHandler = new Handler();
	private Parcelable		listState;
	private Radio84081$AudioServiceReceiver		audioServiceReceiver;
	private LoadTask				loadTask;
	private Radio84081$PlaylistManagerReceiver	playlistManagerReceiver;
	/**
	 * Display rotation read in onCreate.
	 */
	private int				displayRotation = -1;
	private Radio84081$SetRingtoneReceiver		ringtoneReceiver;
	private static ThemeHelper	actionBarStyler = new ThemeHelper();

	private static boolean enabled = true;

	private MenuItem refreshMenuItem;
	/**
	 * A context menu item id of -1 means no track; every other id is a list position.
	 */
	private static final int INFO_ID_NONE = -1;
	/**
	 * Records a spinner request made before the refresh menu item exists; onCreateOptionsMenu
	 * shows it once the item is created.
	 */
	private boolean refreshProgressPending;
	/**
	 * Keeps the refresh menu item; it is true only for playlists that can be expanded from
	 * resources.
	 */
	private boolean needRefresh;
	/**
	 * True when the playlist is rebuilt and saved by the manager service rather than built
	 * directly from resource arrays.
	 */
	private boolean playlistExpandable;
	/**
	 * When true, refreshList may start track 0 once a playlist and the service are both present,
	 * then clears the flag.
	 */
	boolean selectionPending;
	/**
	 * Added to a list position to get a playlist index; it is 0 unless changed elsewhere.
	 */
	private int positionOffset;
    boolean audioCacheServiceBound;
    /**
     * Whether the track info dialog is up; saved in the Bundle so a recreated activity can refill
     * it.
     */
    boolean showingTrackInfo;
    private View trackInfoView;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoShoutcast;
    /**
     * Set by onRetainNonConfigurationInstance and cleared in every onPause.
     */
    private boolean configRetained;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * The last title passed to setTrackTitle, kept even when no title view exists so it can be
     * saved and restored.
     */
    String statusText;
    private TextView trackTitleView;
    String trackInfoYear;
    String trackInfoDescription;
    /**
     * Scroll offset of the track info description, captured in onSaveInstanceState and restored
     * from the Bundle in onCreate.
     */
    int trackInfoScrollY;
    /**
     * Item whose info is being fetched for dialog 3; a non-null value in the Bundle means a fetch
     * was interrupted.
     */
    AudioItem pendingTrackInfoItem;
    TrackInfoTask trackInfoTask;
    Playlist playlist;
    SeekBar seekBar;
    TextView currentTimeView;
    AudioCacheService cacheService;
    AudioService audioService;
    /**
     * Posted by updateProgress one second after each refresh while the service is playing.
     */
    Runnable progressRunnable = new PlaybackTimeRunnable(this);
    AudioCacheStore audioCacheStore;
    private ServiceConnection playerConnection = new PlayerConnection(this);
    private ServiceConnection cacheConnection = new CacheConnection(this);
    /**
     * Started and stopped by the audio service receiver as playback state changes.
     */
    ProgressTimer progressTimer = new ProgressTimer(new ProgressCallback(this));

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	    // True only when the saved state holds an item whose info fetch had not finished; it
	    // chooses the playlist age limit below.
	    boolean trackInfoPending = false;
	    setContentView(R.layout.audio_list);
	    // The controls layout is inflated into the stub. With NO_ID the inflated root keeps its
	    // own id, so later findViewById lookups still work.
	    ViewStub musicControls = (ViewStub)findViewById(R.id.music_controls);
	    if (musicControls != null) {
	        musicControls.setLayoutResource(R.layout.radio_controls);
	        musicControls.setInflatedId(ViewStub.NO_ID);
	        View controlView = musicControls.inflate();
	        if (controlView != null) {
	            TextView trackTitle = (TextView)controlView.findViewById(R.id.track_title);
	            if (trackTitle != null) {
	                // parseColor throws IllegalArgumentException for an unparsable string, in
	                // which case the title keeps its layout color.
	                try {
	                    trackTitle.setTextColor(Color.parseColor("#bebebe"));
	                }
	                catch (IllegalArgumentException e) {
	                }
	            }
	        }
	        else {
	            musicControls.setVisibility(View.GONE);
	        }
	    }
	    // Buttons are cached in fields; updatePlayPauseButtons repeats the same lookup if they are
	    // still null.
	    if (playButton == null)
	        playButton = (ImageButton)findViewById(R.id.play);
	    if (playButton != null)
	        playButton.setOnClickListener(this);
	    if (pauseButton == null)
	        pauseButton = (ImageButton)findViewById(R.id.pause);
	    if (pauseButton != null)
	        pauseButton.setOnClickListener(this);
	    if (stopButton == null)
	        stopButton = (ImageButton)findViewById(R.id.stop);
	    if (stopButton != null)
	        stopButton.setOnClickListener(this);
	    if (themeId == -1) {
	        themeId = ActionBarHelper.getThemeId(this);
	    }
	    ActionBar actionBar = getSupportActionBar();
	    if (actionBar != null) {
	        ActionBarHelper.applyStyle(actionBar, false, actionBarStyler.resolve(this, "list"));
	        ActionBarHelper.applyTheme(this, actionBar, themeId);
	    }
	    ListView listView = getListView();
	    registerForContextMenu(listView);
	    backgroundImage = (ImageView)findViewById(R.id.background_image);
	    if (backgroundImage != null) {
	        ImageLoader.load(backgroundImage, getResources(), R.drawable.radio84081_background_image);
	    }
	    View frostingView = findViewById(R.id.background_frosting);
	    if (frostingView != null) {
	        // ARGB colour: alpha 0x7f (127 of 255) over gray 0x333333, a half-transparent dark
	        // layer above the background image.
	        frostingView.setBackgroundColor(0x7f333333);
	    }

		// Restores track info, title and refresh flags; onSaveInstanceState writes every key read
		// here.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingTrackInfoItem != null)
				trackInfoPending = true;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			// The restored title is re-applied to the view because the inflated layout starts
			// without it.
			if (statusText != null)
				setTrackTitle(statusText);
			refreshProgressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		else {
			trackInfoPending = false;
		}

		selectionPending = false;

		// When the manager is already loading or expanding, no new request is sent; its broadcast
		// will deliver the playlist.
		boolean loadOrExpand = Radio84081_PlaylistManager.isLoadingOrExpanding(this);
		if (!loadOrExpand) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Radio84081_track_types, R.array.Radio84081_track_files);
			if (playlistExpandable) {
				needRefresh = true;
				// An age limit of 0 is used when the track info dialog is showing or its fetch was
				// pending; otherwise 86400000 ms (24 hours). The value is sent as
				// MAX_AGE_MILLISECS.
				long stalenessLimit = (showingTrackInfo || trackInfoPending) ? 0L
						: 86400000L;
				loadPlaylist(stalenessLimit);
			}
			else {
				// A non-expandable playlist is built synchronously from the resource arrays and
				// shown at once, without the manager.
				playlist = new PlaylistBuilder(this)
					.setPath("Radio84081/radio_playlist_427487_456237_84081")
					.withResources(this,
							R.array.Radio84081_track_files,
							R.array.Radio84081_track_titles,
							R.array.Radio84081_track_descriptions,
							R.array.Radio84081_track_types)
					.withExpandMode(ExpandMode.AUTOMATIC)
					.withPlaylistMode(getPlaylistMode())
					.setRepeatMode(RepeatMode.OFF)
					.withOwner(getClass().getName())
					.build();
				refreshList(listView);
		}
		}
		else {
			// After a restore the Bundle already supplied these flags, so they are recomputed only
			// on a fresh start.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Radio84081_track_types, R.array.Radio84081_track_files);
					needRefresh = playlistExpandable;
			}
			// If the menu does not exist yet, this only sets refreshProgressPending, and
			// onCreateOptionsMenu shows the spinner later.
			if (Radio84081_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		// Makes the hardware volume keys adjust media volume while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityHelper.onCreate(this);
		StartupHelper.initialize(this);

		// Reads the display rotation and stores it in displayRotation.
		WindowManager  wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.radio_list_options_menu, menu);
		// The share item is configured only when enabled; otherwise it is removed before the
		// default menu is added.
		if (shareMenuEnabled) {
			MenuItem shareMenuItem;
			shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null) {
				ShareActionProvider provider = (ShareActionProvider)shareMenuItem.getActionProvider();
				provider.setShareHistoryFileName("share_history.xml");
				Intent shareIntent = createShareIntent();
				provider.setShareIntent(shareIntent);
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
		menuInflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item exists only when needRefresh is true; a spinner requested earlier is
		// shown now that the item can hold it.
		if (needRefresh) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshProgressPending)
				showRefreshProgress();
		}
		else {
			// With refreshMenuItem null, showRefreshProgress and hideRefreshProgress only update
			// the pending flag.
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Builds the share text for one item, passed as the argument of the listening_to string. A
     * title with metadata becomes "title (artist, album, year)", leaving out empty parts. Without
     * a title, the URI is used, or an empty string if there is none.
     */
    private String buildNowPlayingLabel(AudioItem trackItem) {
        String artistText = "";
        String titleText = "";
        String albumText = "";
        String yearText = "";
        if (trackItem != null) {
            titleText = trackItem.getTitle();
            if (titleText != null && titleText.length() > 0) {
                artistText = trackItem.getArtist();
                albumText = trackItem.getAlbum();
                yearText = trackItem.getYear();
                boolean includeArtist = false;
                if (artistText != null && artistText.length() > 0) {
                    includeArtist = true;
                }
                boolean includeAlbum = false;
                if (albumText != null && albumText.length() > 0) {
                    includeAlbum = true;
                }
                boolean includeYear = false;
                if (yearText != null && yearText.length() > 0) {
                    includeYear = true;
                }
                // Example: title "Song", artist "A", empty album, year "1999" gives "Song (A,
                // 1999)"; with only the album "B" it gives "Song (B)".
                if (includeArtist || includeAlbum || includeYear) {
                    titleText += " (";
                    if (includeArtist) {
                        titleText += artistText;
                        if (includeAlbum) {
                            titleText += ", " + albumText;
                        }
                        if (includeYear) {
                            titleText += ", " + yearText;
                        }
                    }
                    else if (includeAlbum) {
                        titleText += albumText;
                        if (includeYear) {
                            titleText += ", " + yearText;
                        }
                    }
                    else if (includeYear) {
                        titleText += yearText;
                    }
                    titleText += ")";
                }
                // Items marked to share their URI get it appended after a space, for example "Song
                // (A) " followed by the URI.
                if (trackItem.shouldShareUri()) {
                    String description = trackItem.getUri();
                    if (titleText.length() > 0)
                        titleText += " ";
                    titleText += description;
                }
            }
            else {
                // A null item leaves titleText as "", so the resource string is formatted with an
                // empty argument.
                String description = trackItem.getUri();
                if (description == null || description.length() == 0) {
                    titleText = "";
                }
                else {
                    titleText = trackItem.getUri();
                }
            }
        }
        return getString(R.string.listening_to, titleText);
    }

    @Override
	public void onBackPressed() {
		ActivityHelper.onBackPressed(this);
		super.onBackPressed();
	}

    /**
     * Asks the manager to read the saved playlist file if it is no older than maxAge. The outcome
     * arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast, which the receivers
     * registered in onStart handle.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent("com.mivorio.dev456237.app427487.Radio84081.PlaylistManager.action.LOAD", null,
            this, Radio84081_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.FILENAME", "Radio84081_playlist.json");
        intent.putExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

	/**
	 * Shows the current playlist, creating the adapter once and then only swapping its playlist,
	 * and restores the scroll position saved by savePlaybackState.
	 */
	void refreshList(ListView listView) {
		if (listView != null) {
			// The adapter's playlist is replaced rather than the adapter rebuilt, so the list
			// keeps its adapter across reloads.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this,
						playlist,
						R.layout.audio_list_row_radio84081));
			}
			else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null)
					adapter.setPlaylist(playlist);
			}
			// The position is restored through getListView(), not the listView argument, from the
			// same preferences that savePlaybackState writes.
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			// A pending selection starts track 0 when the service asks for auto-play, or when it
			// is idle and playing a different playlist; the flag is then cleared.
			if (selectionPending && playlist != null && audioService != null) {
				Playlist servicePlaylist = audioService.getPlaylist();
				boolean b = playlist.matches(servicePlaylist);
				boolean play = audioService.shouldAutoPlay();
				if (play || (audioService.isIdle() && !b)) {
					playTrack(0);
				}
				selectionPending = false;
			}
		}
	}

	/**
	 * Sends one item to SetRingtoneService as a ringtone, notification or alarm sound. The request
	 * is refused with a toast when external storage is not mounted, there is no playlist, the
	 * index is invalid, the item is a live stream, or a ringtone is requested on a device without
	 * telephony.
	 */
	private void setAudioAs(int itemNumber, int type) {
		if ("mounted".equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(itemNumber))
					item = playlist.getItem(itemNumber);
				if (item != null) {
					boolean live = false;
					// Live streams have no fixed file to install, so they are rejected here before
					// any service request is made.
					if (item.getSource().isLive()) {
						live = true;
					}
					if (live) {
						Toast.makeText(this,
								getString(R.string.unable_to_set_live_stream,
										getTypeLabel(type)),
								Toast.LENGTH_LONG)
								.show();
						return;
					}
					else {
						// Only the ringtone type needs telephony; notification and alarm sounds
						// are sent regardless.
						boolean telephonyAvailable = isTelephonyAvailable();
						if (telephonyAvailable || type != RingtoneManager.TYPE_RINGTONE) {
							Intent intent = new Intent(Radio84081.this,
									SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev456237.app427487.SetRingtoneService.AUDIO_ITEM",
									item);
							intent.putExtra("com.mivorio.dev456237.app427487.SetRingtoneService.AUDIO_FOLDER",
									playlist.getFolder());
							intent.putExtra("com.mivorio.dev456237.app427487.SetRingtoneService.RINGTONE_TYPE",
									type);
							startService(intent);
						}
						else {
							Toast.makeText(this,
									R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG)
									.show();
							return;
						}
					}
				}
				else {
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG)
							.show();
				}
			}
			else {
				Toast.makeText(this,
						R.string.error_no_playlist,
						Toast.LENGTH_LONG)
						.show();
			}
		}
		else {
			Toast.makeText(this,
					getString(R.string.unable_to_set_no_external_storage,
							getTypeLabel(type)),
					Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Applies the mode both to the activity's playlist and to the service's playlist, which may be
	 * separate objects, and persists it under PLAYLIST_MODE for getPlaylistMode's last fallback.
	 */
	private void setPlaylistMode(PlaylistMode mode, String statusText) {
		if (playlist != null)
			playlist.setPlaylistMode(mode);
		Playlist servicePlaylist = (audioService != null) ? audioService.getPlaylist() : null;
		if (servicePlaylist != null)
			servicePlaylist.setPlaylistMode(mode);
		// commit writes synchronously, so the new mode is stored before the toast is shown.
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev456237.app427487.AudioActivity",
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString("PLAYLIST_MODE", mode.name());
				prefsEditor.commit();
			}
		}
		if (statusText != null && statusText.length() > 0)
			showToast(statusText);
	}

	/**
	 * Sets the repeat mode on the service, on the activity's playlist and in the REPEAT_MODE
	 * preference; playlists installed by the manager receiver are reset to OFF.
	 */
	private void setRepeatMode(RepeatMode mode, String statusText) {
		Playlist currentPlaylist;
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		currentPlaylist = playlist;
		if (currentPlaylist != null)
			currentPlaylist.setRepeatMode(mode);
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev456237.app427487.AudioActivity",
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString("REPEAT_MODE", mode.name());
				prefsEditor.commit();
			}
		}
		if (statusText != null && statusText.length() > 0)
			showToast(statusText);
	}

	/**
	 * A single Toast is reused so quick repeated toggles replace its text instead of queueing
	 * several toasts; empty or null text shows nothing.
	 */
	private void showToast(String text) {
		if (text != null && text.length() > 0) {
			if (statusToast == null)
				statusToast = Toast.makeText(Radio84081.this,
						"",
						Toast.LENGTH_SHORT);
			if (statusToast != null) {
				statusToast.setText(text);
				statusToast.show();
			}
		}
	}

	/**
	 * Shows pause only while playing this activity's own playlist; otherwise play shows. For
	 * example, playing=true while the service plays another playlist still shows play.
	 */
	void updatePlayPauseButtons(boolean playing) {
		boolean activePlaylist = false;
		if (playing && isPlaylistActive())
			activePlaylist = true;
		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null) {
			if (activePlaylist)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		}
		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null) {
			if (activePlaylist) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	// True when the cache service holds a downloaded file for the given URI.
	boolean isCached(String uri) {
		return cacheService != null && uri != null && uri.length() > 0
				&& new File(cacheService.getFilePath(uri)).exists();
	}

	/**
	 * Starts playback at trackIndex. The list adapter must already be set, or getListAdapter()
	 * returns null here.
	 */
	void playTrack(int trackIndex) {
		if (playlist != null)
			playlist.setCurrentIndex(trackIndex);

		// Only the adapter row is checked; a valid row with audioService still null changes only
		// the playlist's current index.
		if (getListAdapter().getItem(trackIndex) != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refresh();
				// The playlist is pushed to the service and auto-start is switched off before the
				// play intent is sent, so the service plays exactly the requested index.
				audioService.setAutoStart(false);

				Intent intent = new Intent(audioService.getPlayAction(), null,
						Radio84081.this, audioService.getClass());
				intent.putExtra("com.mivorio.dev456237.app427487.extra.TRACK_INDEX", trackIndex);
				startService(intent);
				// Clearing the cached title view makes the next updateProgress re-read the
				// now-playing text from the service.
				trackTitleView = null;
				// The same play intent is used to bind when no connection exists yet; otherwise
				// the display is refreshed right away.
				if (!serviceConnected) {
					bindRequested = true;
					bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
				}
				else
					updateProgress();
			}
		}
	}

	// Hands a newly loaded playlist to the audio service, keeping its current track when it is the same playlist.
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				// Called before any playlist comparison below.
				Playlist.ensureLoaded();
				// This compares against the activity's current playlist, not newPlaylist. When the
				// service holds a different playlist that does not match the new one, the method
				// returns and the service keeps its own.
				if (!servicePlaylist.sameAs(playlist)) {
					if (!servicePlaylist.matches(newPlaylist))
						return;
					// The service's index is kept when it still points at the item being played.
					// Otherwise the item is looked up in the new list by identity, then by URI.
					// Example: index 3, but the playing item sits at 5 in the new list, so 5 is
					// used.
					int trackIndex = servicePlaylist.getCurrentIndex();
					if (trackIndex == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
						AudioItem audioItem = audioService.getCurrentItem();
						if (audioItem != null) {
							trackIndex = newPlaylist.indexOf(audioItem);
							if (trackIndex == -1)
								trackIndex = newPlaylist.indexOfUri(audioItem.getUri());
						} else
							trackIndex = -1;
					}
					// -1 or an out-of-range index leaves the new playlist's current index
					// unchanged.
					if (newPlaylist.isValidIndex(trackIndex))
						newPlaylist.setCurrentIndex(trackIndex);
				}
				// Copies the service's player state so the new list shows the same playing or
				// paused marker.
				newPlaylist.setPlayerState(audioService.getState());
			}
			// Reached both when the service had no playlist and after the index transfer.
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = false;
		int trackIndex = -1;
		Intent intent;

		// Item ids are list positions set in onCreateContextMenu, and group ids choose the action.
		int button = item.getItemId();
		if (button != INFO_ID_NONE) {
			result = true;
			// Example: position 2 with positionOffset 0 gives track 2.
			trackIndex = button + positionOffset;
				switch (item.getGroupId()) {
				// Each permission flag is checked again here, so an item id that arrives without
				// its menu entry does nothing.
				case 1:		// ringtone
					if (ringtoneAllowed) {
						setAudioAs(trackIndex, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case 2:		// notification sound
					if (notificationAllowed) {
						setAudioAs(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case 3:		// alarm sound
					if (alarmAllowed) {
						setAudioAs(trackIndex, RingtoneManager.TYPE_ALARM);
					}
					break;
				case 4:		// share
					if (shareAllowed) {
						// Share sends the item's label as plain text, or "listening to" plus the
						// app name when the label is empty.
						intent = null;
						if (playlist != null) {
							AudioItem shareItem = playlist.getItem(trackIndex);
							if (shareItem != null) {
								String text = buildNowPlayingLabel(shareItem);
								if (text.length() == 0)
									text = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId));
								intent = new Intent(android.content.Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
							}
							else {
								Toast.makeText(this,
										R.string.error_could_not_get_selected_item,
										Toast.LENGTH_LONG).show();
							}
						}
						else {
							Toast.makeText(this,
									R.string.error_no_playlist,
									Toast.LENGTH_LONG)
									.show();
						}
						if (intent != null)
							startActivity(intent);
					}
					break;
				// Stores the item and opens progress dialog 3; the info fetch itself starts in
				// onPrepareDialog.
				case 6:		// track info
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(trackIndex);
						if (audioItem != null) {
							audioItem.getSource().isLive();
							pendingTrackInfoItem = audioItem;
							showDialog(3);
						}
					}
					break;
				// Groups 11 and 12 both download a downloadable, non-live item; they differ only
				// in the autoplay flag. A bound cache service is called directly, otherwise the
				// request goes out as a DOWNLOAD intent.
				case 11:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(trackIndex);
						if (audioItem != null && audioItem.isDownloadable() && !audioItem.getSource().isLive()) {
							if (cacheService != null) {
								cacheService.startDownload(audioItem.getUri(),
										false, true);
							}
							else {
								intent = new Intent(
										"com.mivorio.dev456237.app427487.AudioCache.action.DOWNLOAD",
										null,
										getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev456237.app427487.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.mivorio.dev456237.app427487.extra.AUTOPLAY", true);
								startService(intent);
							}
						}
					}
					break;
				case 12:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(trackIndex);
						if (audioItem != null && audioItem.isDownloadable() && !audioItem.getSource().isLive()) {
							if (cacheService != null) {
								cacheService.startDownload(audioItem.getUri(),
										false, false);
							}
							else {
								intent = new Intent(
										"com.mivorio.dev456237.app427487.AudioCache.action.DOWNLOAD",
										null,
										getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev456237.app427487.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.mivorio.dev456237.app427487.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
					break;
				// Cancel only works through a bound cache service; no intent fallback exists here.
				case 13:
					if (playlist != null && cacheService != null) {
						AudioItem audioItem = playlist.getItem(trackIndex);
						if (audioItem != null) {
							cacheService.cancelDownload(audioItem.getUri());
						}
					}
					break;
				// Groups 14 and 15 both play the chosen track.
				case 14:
					playTrack(trackIndex);
					break;
				case 15:
					playTrack(trackIndex);
					break;
				// Pause and stop are sent only when the row is the current track of the playlist
				// the service is playing; other rows are ignored.
				case 16:
					if (audioService != null && playlist != null) {
						Playlist servicePlaylist = audioService.getPlaylist();
						boolean isCurrentPlaylist = playlist.matches(servicePlaylist);
						boolean currentTrackItem = false;
						if (isCurrentPlaylist) {
							currentTrackItem = playlist.isCurrentIndex(trackIndex);
						}
						if (currentTrackItem) {
							audioService.refresh();
							audioService.setAutoStart(false);
							intent = new Intent(audioService.getPauseAction(), null,
									Radio84081.this, audioService.getClass());
							startService(intent);
						}
					}
					break;
				case 17:
					if (audioService != null && playlist != null) {
						Playlist servicePlaylist = audioService.getPlaylist();
						boolean isCurrentPlaylist = playlist.matches(servicePlaylist);
						boolean currentTrackItem = false;
						if (isCurrentPlaylist) {
							currentTrackItem = playlist.isCurrentIndex(trackIndex);
						}
						if (currentTrackItem) {
							audioService.refresh();
							audioService.setAutoStart(false);
							intent = new Intent(audioService.getStopAction(), null,
									Radio84081.this, audioService.getClass());
							startService(intent);
						}
					}
					break;
				// Restarts a track from 0. For the current track, the service position and the
				// cached progress are both reset. For any other row, only the cached progress is
				// reset, which needs a bound cache service. The list is redrawn when something
				// changed.
				case 18:
					if (audioService != null && playlist != null) {
						Playlist servicePlaylist = audioService.getPlaylist();
						boolean isCurrentPlaylist = playlist.matches(servicePlaylist);
						boolean currentTrackItem = false;
						if (isCurrentPlaylist) {
							currentTrackItem = playlist.isCurrentIndex(trackIndex);
						}
						boolean updated = false;
						if (currentTrackItem) {
							audioService.refresh();
							audioService.setAutoStart(false);
							audioService.resetPosition();
							if (cacheService != null) {
								cacheService.setProgress(playlist.getUri(trackIndex), 0);
							}
							updated = true;
						}
						else if (cacheService != null) {
							cacheService.setProgress(playlist.getUri(trackIndex), 0);
							updated = true;
						}
						if (updated) {
							BaseAdapter adapter =
									(BaseAdapter)getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				// Removes the item's cached file through the bound service, or through a DELETE
				// intent when the service is not bound.
				case 19:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(trackIndex);
						if (audioItem != null) {
							if (cacheService != null) {
								cacheService.removeCachedFile(audioItem.getUri());
							} else {
								intent = new Intent(
										"com.mivorio.dev456237.app427487.AudioCache.action.DELETE",
										null,
										getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev456237.app427487.extra.FROM_URI", audioItem.getUri());
								startService(intent);
							}
						}
					}
					break;
				// Unknown groups go straight to the superclass and return its result.
				default:
					return super.onContextItemSelected(item);
				}
		}
		// result is still false only for item id -1, which is also passed to the superclass.
		if (!result)
			result = super.onContextItemSelected(item) || result;
		return result;
	}

	@Override
	public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The list was registered for context menus in onCreate, so menuInfo is the adapter
		// variant carrying the row position.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Menu ids store info.position without the offset; onContextItemSelected adds
		// positionOffset again.
		int itemNumber = info.position + positionOffset;
		if (playlist != null && playlist.isValidIndex(itemNumber)) {
				AudioItem currentTrackItem = playlist.getItem(itemNumber);
				if (currentTrackItem != null) {
					menu.setHeaderTitle(currentTrackItem.getTitle());
					menu.add(6, info.position,
							0, R.string.audio_context_menu_track_info);
				}
				else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}
				// The ringtone entry also needs telephony, matching the check in setAudioAs.
				if (ringtoneAllowed) {
					boolean telephonyAvailable = isTelephonyAvailable();
					if (telephonyAvailable) {
						menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
					}
				}
				if (notificationAllowed)
					menu.add(2, info.position, 0,
							R.string.audio_context_menu_notification_sound);
				if (alarmAllowed)
					menu.add(3, info.position, 0,
							R.string.audio_context_menu_alarm_sound);
				if (shareAllowed)
					menu.add(4, info.position, 0,
							R.string.audio_context_menu_share);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		// Dialog 0 comes from DialogFactory, 2 shows track info, and 3 is the spinner shown while
		// that info is fetched.
		case 0:
			dialog = DialogFactory.create(this);
			break;
		// The inflated view is kept in trackInfoView because onPrepareDialog fills it and
		// onSaveInstanceState reads its scroll position.
		case 2:
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new InfoOkListener(this))
					.setOnCancelListener(new InfoCancelListener(this))
					.create();
			break;
		// Indeterminate spinner with a cancel listener; onPrepareDialog starts the actual fetch.
		case 3: {
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new TrackInfoProgressCancelListener(this));
			break;
		}
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Fills the info dialog from the trackInfo fields. Each optional section (artist, album,
		// year, shoutcast, description) hides its heading, divider and text together when the
		// value is empty, and a missing title shows the no-title string.
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleView = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (titleView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0)
						titleView.setText(trackInfoTitle);
					else
						titleView.setText(getString(R.string.track_has_no_title));
				}

				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistView = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null)
						artistHeading.setVisibility(View.VISIBLE);
					if (artistLine != null)
						artistLine.setVisibility(View.VISIBLE);
					if (artistView != null) {
						artistView.setText(trackInfoArtist);
						artistView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (artistHeading != null)
						artistHeading.setVisibility(View.GONE);
					if (artistLine != null)
						artistLine.setVisibility(View.GONE);
					if (artistView != null)
						artistView.setVisibility(View.GONE);
				}

				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumView = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null)
						albumHeading.setVisibility(View.VISIBLE);
					if (albumLine != null)
						albumLine.setVisibility(View.VISIBLE);
					if (albumView != null) {
						albumView.setText(trackInfoAlbum);
						albumView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (albumHeading != null)
						albumHeading.setVisibility(View.GONE);
					if (albumLine != null)
						albumLine.setVisibility(View.GONE);
					if (albumView != null)
						albumView.setVisibility(View.GONE);
				}

				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearView = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null)
						yearHeading.setVisibility(View.VISIBLE);
					if (yearLine != null)
						yearLine.setVisibility(View.VISIBLE);
					if (yearView != null) {
						yearView.setText(trackInfoYear);
						yearView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (yearHeading != null)
						yearHeading.setVisibility(View.GONE);
					if (yearLine != null)
						yearLine.setVisibility(View.GONE);
					if (yearView != null)
						yearView.setVisibility(View.GONE);
				}

				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null)
						shoutcastHeading.setVisibility(View.VISIBLE);
					if (shoutcastLine != null)
						shoutcastLine.setVisibility(View.VISIBLE);
					if (shoutcastView != null) {
						shoutcastView.setText(trackInfoShoutcast);
						shoutcastView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (shoutcastHeading != null)
						shoutcastHeading.setVisibility(View.GONE);
					if (shoutcastLine != null)
						shoutcastLine.setVisibility(View.GONE);
					if (shoutcastView != null)
						shoutcastView.setVisibility(View.GONE);
				}

				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionView = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null)
						descriptionHeading.setVisibility(View.VISIBLE);
					if (descriptionLine != null)
						descriptionLine.setVisibility(View.VISIBLE);
					if (descriptionView != null) {
						descriptionView.setText(trackInfoDescription);
						descriptionView.setVisibility(View.VISIBLE);
						// Posted to the scroll view's queue, so it runs after the description text
						// has been set and laid out.
						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null)
							scrollView.post(new ScrollRestoreRunnable(this, scrollView));
					}
				}
				else {
					if (descriptionHeading != null)
						descriptionHeading.setVisibility(View.GONE);
					if (descriptionLine != null)
						descriptionLine.setVisibility(View.GONE);
					if (descriptionView != null)
						descriptionView.setVisibility(View.GONE);
				}
			}
		}
		else if (id == 3) {
			// Chooses a fetch task for the pending item: a remote loader for live streams, an
			// asset descriptor for bundled assets, or a file task otherwise. The task is kept in
			// trackInfoTask so onDestroy can cancel it.
			AudioItem item = pendingTrackInfoItem;
			if (item != null) {
				if (item.getSource().isLive()) {
					pendingTrackInfoItem = item;
					StreamInfoListener listener = new StreamInfoListener(this, item);
					RemoteTrackInfoLoader task = new RemoteTrackInfoLoader(listener);
					trackInfoTask = task;
					task.execute(new String[] { item.getUri() });
				}
				else {
					pendingTrackInfoItem = item;
					FileInfoListener listener = new FileInfoListener(this, item);
					if (item.isAsset()) {
						AssetDescriptorLoader task = new AssetDescriptorLoader(listener);
						trackInfoTask = task;
						try {
							String path = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							// The asset path is prefixed with the playlist folder when one is set.
							// Example: folder "music" and URI "a.mp3" give "music/a.mp3"; a null
							// or empty folder leaves "a.mp3".
							String assetPath = folder != null && !"".equals(folder) ? folder + "/" + path : path;
							task.execute(new AssetFileDescriptor[] { getAssets().openFd(assetPath) });
						}
						catch (IOException e) {
							// If the asset cannot be opened, the fetch state is cleared and the
							// error runnable is posted, so it runs after onPrepareDialog returns.
							e.printStackTrace();
							trackInfoTask = null;
							pendingTrackInfoItem = null;
							if (mainHandler != null)
								mainHandler.post(new PostErrorRunnable(this, item));
						}
					}
					else {
						FileTrackInfoTask task = new FileTrackInfoTask(listener);
						trackInfoTask = task;
						task.execute(new String[] { item.getUri() });
					}
				}
			}
			else if (mainHandler != null) {
				// Without a pending item, for example after a restore that had none,
				// NoTrackRunnable is posted instead of a fetch.
				mainHandler.post(new NoTrackRunnable(this));
			}
		}
	}

	private void savePlaybackState() {
		int listItem = -1;
		int listTop = 0;
		View view;
		// Saves the first visible row and its top offset for refreshList's setSelectionFromTop.
		// Example: row 7 scrolled 12 px above the top stores listIndex 7 and listTop -12.
		listItem = getListView().getFirstVisiblePosition();
		view = getListView().getChildAt(0);
		if (view != null)
			listTop = view.getTop();
		else
			listTop = 0;
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putInt("listIndex", listItem);
				prefsEditor.putInt("listTop", listTop);
				// The player state and current track are stored only when a playlist exists; the
				// list position is always written.
				if (playlist != null) {
					prefsEditor.putString("playerState", playlist.getPlayerState().name());
					prefsEditor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				prefsEditor.commit();
			}
		}
	}

    final boolean isPlaylistActive() {
		boolean result = false;
		// True only when both the service and the playlist exist and the service's playlist
		// matches this one.
		if (audioService != null && playlist != null) {
			result = playlist.matches(audioService.getPlaylist());
		}
		return result;
	}

	@Override
	protected void onPause() {
		ActivityHelper.onPause(this);

		super.onPause();
		
		// Runs on every pause, so the scroll position is on disk before the activity can be
		// stopped or killed.
		savePlaybackState();
		configRetained = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list state captured by onRestoreInstanceState is applied once and then dropped, so
		// later resumes keep the user's scrolling.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityHelper.onResume(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// On return to an expandable playlist, the manager's stored status decides the action:
		// EXPANDED expands again, and SAVED reloads with the 24-hour limit. Any other status does
		// nothing.
		if (playlistExpandable) {
			ActivityHelper.onRestart();
			PlaylistStatus status = Radio84081_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityHelper.onStart(this);
		ActionBarHelper.refreshTheme(getSupportActionBar(), themeId);
		playerType = PodcastPreferences.getDefaultPlayMode(this);
		// bindRequested is set first, so a second onStart before the connection completes does not
		// bind again.
		if (!serviceConnected && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent("com.mivorio.dev456237.app427487.audio.action.START", null,
					this, AudioService.class);
			// The same PLAYER_TYPE value 3 is sent by the play button in onClick.
			intent.putExtra("com.mivorio.dev456237.app427487.extra.PLAYER_TYPE", 3);
			bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
		}
		// Receivers are created only when null; onStop unregisters them and sets them back to
		// null, so each start registers a fresh set.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev456237.app427487.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev456237.app427487.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev456237.app427487.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev456237.app427487.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev456237.app427487.broadcast.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			audioServiceReceiver = new Radio84081$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
				registerReceiver(audioServiceReceiver, filter);
		}
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev456237.app427487.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev456237.app427487.SetRingtoneService.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			ringtoneReceiver = new Radio84081$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
				registerReceiver(ringtoneReceiver, filter);
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev456237.app427487.Radio84081.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev456237.app427487.Radio84081.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev456237.app427487.Radio84081.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev456237.app427487.Radio84081.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev456237.app427487.Radio84081.PlaylistManager.broadcast.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			playlistManagerReceiver = new Radio84081$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null)
				registerReceiver(playlistManagerReceiver, filter);
		}
		// Refreshes the title and time if the service is already known to play this playlist.
		updateProgress();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The playlist is saved unless the manager is already saving or expanding, since an expand
		// request already asks the manager to save afterwards.
		if (playlistExpandable && !Radio84081_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		// Unbinds even if the connection never completed, because bindService was already called.
		if (serviceConnected || bindRequested) {
			unbindService(playerConnection);
			serviceConnected = false;
			bindRequested = false;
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
		// Cached views are dropped so they are looked up again after the next start.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		ActivityHelper.onStop(this);
	}

	@Override
	protected void onDestroy() {
		ActivityHelper.onDestroy(this);
		super.onDestroy();
		// Cancels any running info fetch so it does not deliver to a destroyed activity.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackInfoItem = null;
		audioService = null;
		// Both drawables are cleared so the background image's bitmap is no longer held by this
		// view.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onUserLeaveHint() {
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		// positionOffset plus position gives the track; a negative result is ignored.
		int trackIndex = positionOffset + position;
		if (trackIndex >= 0)
			playTrack(trackIndex);
		super.onListItemClick(listView, view, position, id);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        // Keys written here must match those read in onCreate and onRestoreInstanceState.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
		if (pendingTrackInfoItem != null)
			outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is captured only while the info dialog is up; otherwise the last
		// stored value is saved.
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
		outState.putBoolean("StartProgressWhenActionReady", refreshProgressPending);
		outState.putBoolean("NeedRefreshAction", needRefresh);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks a configuration change; onPause sets it back to false.
		configRetained = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Kept until onResume, because the list has no content to scroll yet at this point.
		listState = savedInstanceState.getParcelable("listState");
	}

	/**
	 * Accepts only the RingtoneManager types RINGTONE, NOTIFICATION and ALARM; any other type throws IllegalArgumentException.
	 */
	private String getTypeLabel(int type) {
		String result;
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			result = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			result = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			result = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return result;
	}

	private Intent createShareIntent() {
		String text = "";
		// Prefers the service's now-playing text unless it equals the no-track string, then
		// appends the URI for items that allow it.
		if (audioService != null && audioService.hasTrack()) {
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				text = getString(R.string.listening_to, title);
			}
			AudioItem trackItem = audioService.getCurrentItem();
			if (trackItem != null && trackItem.shouldShareUri()) {
				String description = trackItem.getUri();
				if (text.length() > 0)
					text += " ";
				text += description;
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1) {
			// Without a playing service track, the playlist's current item is described with
			// buildNowPlayingLabel.
			AudioItem trackItem = playlist.getCurrentItem();
			String trackName = buildNowPlayingLabel(trackItem);
			if (trackName.length() > 0)
				text = trackName;
		}
		// Falls back to "listening to" plus the app name when nothing produced text.
		if (text.length() == 0)
			text = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId));
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
		return intent;
	}

	private void showRefreshProgress() {
		// Shows the spinner in place of the refresh item, or records the request in
		// refreshProgressPending until the menu is built.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshProgressPending = false;
		}
		else {
			refreshProgressPending = true;
		}
	}

	final void hideRefreshProgress() {
		// Clears the pending flag as well, so a menu created later does not show a finished
		// spinner.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshProgressPending = false;
	}

	final void updateProgress() {
		// Does nothing unless the service is playing this playlist.
		if (audioService != null && isPlaylistActive()) {
			boolean playing = audioService.isPlaying();
			if (audioService.hasTrack()) {
				// A null title view, for example after playTrack or onStop, means the title must
				// be re-read from the service.
				if (trackTitleView == null)
					setTrackTitle(audioService.getNowPlayingText());
				int position = audioService.getPosition();
				// A position of -1 means the service has no position, and it is shown as 0:00.
				if (position != -1) {
					setTimeText(TimeFormatter.format(position));
				}
				else {
					setTimeText("0:00");
				}
				// The next tick is scheduled only while playing and once the time view exists.
				if (playing) {
					if (currentTimeView != null) {
						currentTimeView.postDelayed(progressRunnable, 1000);
					}
				}
			} else
				setTimeText("0:00");
			updatePlayPauseButtons(playing);
		}
	}

	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev456237.app427487.Radio84081.PlaylistManager.action.SAVE", null,
				this, Radio84081_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.FILENAME", "Radio84081_playlist.json");
		// The playlist is published through the manager's static slot, because the SAVE intent
		// carries only the filename.
		Radio84081_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	final PlaylistMode getPlaylistMode() {
		PlaylistMode mode = null;
		if (mode == null) {
			// Mode precedence: the activity's playlist, then the service, then the stored
			// PLAYLIST_MODE defaulting to SEQUENTIAL; valueOf throws on a stored name that is not
			// a constant.
			if (playlist != null) {
				mode = playlist.getPlaylistMode();
			} else if (audioService != null)
				mode = audioService.getPlaylistMode();
			else
				mode = PlaylistMode.valueOf(getSharedPreferences("com.mivorio.dev456237.app427487.AudioActivity", MODE_PRIVATE).getString("PLAYLIST_MODE", "SEQUENTIAL"));
		}
		return mode;
	}

	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev456237.app427487.Radio84081.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Radio84081_PlaylistManager.class);
		// Builds a playlist with path, modes and owner but no tracks; the manager fills it from
		// the resource arrays passed in the intent.
		PlaylistBuilder builder = new PlaylistBuilder(this);
		Playlist newPlaylist = builder
				.setPath("Radio84081/radio_playlist_427487_456237_84081")
				.withExpandMode(ExpandMode.AUTOMATIC)
				.withPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.withOwner(getClass().getName())
				.build();
		if (newPlaylist != null) {
			// Published before startService, so the manager finds it when it handles EXPAND. The
			// spinner stays until PLAYLIST_EXPANDED or ERROR_EXPANDING.
			Radio84081_PlaylistManager.setCurrentPlaylist(newPlaylist);
			intent.putExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.FILES_RES_ID", R.array.Radio84081_track_files);
					intent.putExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio84081_track_titles);
					intent.putExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio84081_track_descriptions);
					intent.putExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio84081_track_types);
			intent.putExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.FILENAME", "Radio84081_playlist.json");
			intent.putExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		}
		else {
			// If the builder returns null, nothing is sent and the existing playlist is redrawn.
			Toast.makeText(this,
					R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG)
					.show();
			refreshList(getListView());
		}
	}

	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(), null,
							Radio84081.this, audioService.getClass());
					// Play starts the playlist's current index, or 0 when there is no playlist.
					int trackIndex = 0;
					if (playlist != null)
						trackIndex = playlist.getCurrentIndex();
					intent.putExtra("com.mivorio.dev456237.app427487.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.mivorio.dev456237.app427487.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
			}
			else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.prev) {
				// isPlaylistActive is true only with a non-null audioService, and this dereference
				// relies on that.
				if (isPlaylistActive()) {
					Intent intent = new Intent(audioService.getPrevAction(), null,
							this, audioService.getClass());
					startService(intent);
				}
				else if (playlist != null) {
					// When the service is not on this playlist, prev and next only move the local
					// selection and redraw the list.
					playlist.previous();
					BaseAdapter trackAdapter = (BaseAdapter)getListAdapter();
					if (trackAdapter != null)
						trackAdapter.notifyDataSetChanged();
				}
				else {
					Toast.makeText(this,
							R.string.error_no_playlist,
							Toast.LENGTH_LONG)
							.show();
				}
			}
			else if (id == R.id.next) {
				if (isPlaylistActive()) {
					Intent intent = new Intent(audioService.getNextAction(), null,
							this, audioService.getClass());
					startService(intent);
				}
				else if (playlist != null) {
					playlist.advance(AdvanceReason.MANUAL);
					BaseAdapter trackAdapter = (BaseAdapter)getListAdapter();
					if (trackAdapter != null)
						trackAdapter.notifyDataSetChanged();
				}
				else {
					Toast.makeText(this,
							R.string.error_no_playlist,
							Toast.LENGTH_LONG)
							.show();
				}
			}
			else if (id == R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL is switched back to SEQUENTIAL.
				PlaylistMode mode = getPlaylistMode();
				if (mode == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
				}
				else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
				}
			}
			else if (id == R.id.indicator_repeat_box) {
				// Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF; with no playlist
				// it starts from OFF.
				RepeatMode mode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
				switch (mode) {
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		Intent shareIntent;

		switch (item.getItemId()) {
			case R.id.goto_current_track:
				Toast.makeText(Radio84081.this,
						R.string.no_current_track,
						Toast.LENGTH_LONG)
						.show();
				break;
			case R.id.share:
				shareIntent = createShareIntent();
				if (shareIntent != null)
					startActivity(shareIntent);
				break;
			// Shuffle items and repeat items without a playlist return false, so the helper and
			// the superclass still see them.
			case R.id.shuffle_mode_on:
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				result = false;
				break;
			case R.id.shuffle_mode_off:
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				result = false;
				break;
			case R.id.repeat_mode_off:
				if ((playlist != null)) {
					setRepeatMode(RepeatMode.OFF, null);
				}
				else
					result = false;
				break;
			case R.id.repeat_mode_single:
				if ((playlist != null)) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
				}
				else
					result = false;
				break;
			case R.id.repeat_mode_all:
				if ((playlist != null)) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
				}
				else
					result = false;
				break;
			case R.id.stop:
				if (audioService != null) {
					Intent stopIntent = new Intent(audioService.getStopAction(), null,
							this, audioService.getClass());
					startService(stopIntent);
				}
				break;
			case R.id.refresh:
				// The list position is saved first, so refreshList can restore it after the
				// expanded playlist arrives.
				savePlaybackState();
				expandPlaylist();
				break;
			default:
				result = false;
				break;
		}
		// Items handled above return true at once; others go to ActionBarHelper and then to the
		// superclass.
		return result || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

	void setTrackTitle(String title) {
		// statusText is stored even if the view is missing, so the title survives in the Bundle.
		statusText = title;

		if (trackTitleView == null)
			trackTitleView = (TextView)findViewById(R.id.track_title);
		if (trackTitleView != null)
			trackTitleView.setText(title);
	}

    private boolean isTelephonyAvailable() {
		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as telephony being available.
		return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	void setTimeText(String text) {
		// The time view is looked up lazily and cached; the audio service receiver also checks
		// this field before starting the timer.
		if (currentTimeView == null)
			currentTimeView = (TextView)findViewById(R.id.time_current);
		if (currentTimeView != null)
			currentTimeView.setText(text);
	}
}
