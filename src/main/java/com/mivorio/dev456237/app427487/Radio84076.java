/*
 * List screen for a fixed radio playlist, with play, pause and stop controls driving AudioService.
 * onCreate either builds the playlist straight from resource arrays or, when the list is
 * expandable, asks Radio84076_PlaylistManager to load a saved copy; the manager's replies reach
 * Radio84076$PlaylistManagerReceiver, which installs the list and syncs it with the service.
 * onStart binds the service and registers the receivers, and onStop unbinds, unregisters and
 * saves. Playback commands go out as service Intents, and service broadcasts come back through
 * Radio84076$AudioServiceReceiver, which calls the package-level static helpers here to update
 * buttons, title and time. Context menu group IDs select ringtone, share, track info, download and
 * cache actions.
 */
package com.mivorio.dev456237.app427487;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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

/**
 * onClick dispatches on the view ID. onCreate registers this activity only on play, pause and
 * stop.
 */
public class Radio84076 extends SherlockListActivity implements View.OnClickListener {
	/** The theme to apply to the action bar */
	int themeColor = -1;
	/**
	 * Shared by all instances. onCreate resolves the "list" style through it for the action bar.
	 */
	private static ThemeHelper themeHelper = new ThemeHelper();
	/** Player type read from the preferences */
	private PlayMode playerType = PlayMode.STREAM;
	/** Reused toast for short messages */
	private Toast toast = null;
	AudioCacheStore audioCacheStore;
	/** True if the activity is bound to the AudioService */
	boolean isBound = false;
	/** Flag saying that a request to bindService has been made */
	private boolean bindRequested = false;
	/** Last status message received from the AudioService */
	String statusText;
	/** The views */
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	private ImageView backgroundImage;
	private TextView trackTitleView;
	/**
	 * Found lazily by setCurrentTime. startPositionTicker does nothing while it is null.
	 */
	TextView timeCurrentView;
	/**
	 * Found lazily by resetPosition and nulled in onStop. The service receiver skips seek bar
	 * updates while it is null.
	 */
	SeekBar seekBar;
	/** The playlist shown in the list */
	Playlist playlist;
	/** Broadcast receiver for AudioService events */
	private Radio84076$AudioServiceReceiver audioServiceReceiver;
	/**
	 * Registered in onStart and unregistered and nulled in onStop; null means not registered.
	 */
	private Radio84076$PlaylistManagerReceiver playlistReceiver;
	/**
	 * Cancelled and nulled in onStop if set.
	 */
	private PlaylistLoadTask loadTask;
	/** Broadcast receiver for ringtone events */
	private Radio84076$SetRingtoneReceiver ringtoneReceiver;
	
	/** A handle to the AudioCacheService, if bound */
	AudioCacheService audioCacheService;
	
	/** The AudioService, if bound */
	AudioService audioService;
	
	/** Display rotation at creation time */
	private int displayRotation = -1;

	/** Flags for context menu actions */
	private boolean alarmAllowed = false;
	private boolean notificationAllowed = false;	
	private boolean ringtoneAllowed = false;	
	/**
	 * The four flags gate both the context menu items offered and the actions taken. Here only
	 * sharing is on, so groups 1 to 3 are neither offered nor acted on.
	 */
	private boolean shareAllowed = true;	
	boolean blinkVisible = false;
	/**
	 * While false, onCreateOptionsMenu removes the share item instead of attaching a
	 * ShareActionProvider.
	 */
	private boolean shareProviderEnabled = false;
	private static boolean playbackAutoStart = true;
	
	/** Posts track info errors to the UI thread */
	private final Handler handler = new Handler();
	boolean audioCacheServiceBound;
	/** Ticker for the position display */
	ProgressTimer positionTicker = new ProgressTimer(new BlinkRunnable2(this));
	/**
	 * Updates just the time display with the current play position.
	 */
	Runnable progressRunnable = new ProgressUpdateRunnable2(this);
	/**
	 * Inflated track info dialog layout
	 */
	private View trackInfoView;
	/**
	 * Item whose track info is being fetched
	 */
	AudioItem pendingTrackItem;
	/** Stream status and track info printed when track info is shown */
	String trackInfoTitle;
	/**
	 * The track info strings are saved in onSaveInstanceState and restored in onCreate.
	 * onPrepareDialog hides every section whose string is null or empty.
	 */
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * This is the scroll offset of the track info dialog. It is saved only while the dialog is
	 * showing, and resetTrackInfoScroll sets it back to 0.
	 */
	int trackInfoScrollY;
	/** True if track info is currently displaying */
	boolean showingTrackInfo;
	/**
	 * The metadata loader started by onPrepareDialog for dialog 3; onDestroy cancels it.
	 */
	TrackInfoTask trackInfoTask;
	/** True if playback should be synced when the list view is updated */
	boolean syncPending;
	/** Remember if a playlist reload is appropriate */
	private boolean playlistExpandable;
	/** The action bar's Refresh menu item */
	private MenuItem refreshMenuItem;
	/** True to show refresh progress when the Refresh menu item appears */
	private boolean showRefreshProgress;
	/** True if the Refresh menu item is needed */
	private boolean needRefreshAction;
	/** Saves the list position and selection */
	private Parcelable listState;
	/** Need the list offset for translating menu ID back to list items */
	private int listOffset;
	/** True while the activity is being recreated for a configuration change */
	private boolean retainingConfig;
	
	/**
	 * Builds the share text for one item: the title, then album, artist and year joined by commas
	 * in parentheses, skipping empty parts. For example title "Song", album "A" and year "1999"
	 * give "Song (A, 1999)", and artist "B" alone gives "Song (B)". The label is always passed
	 * through the listening_to format string, even when it is empty.
	 */
	private String buildTrackLabel(AudioItem item) {
    	String trackLabel;
    	if (item != null)
			{
				String path = item.getTitle();
				if (path != null && path.length() > 0)
				{
					String album = item.getAlbum();
					String artist = item.getArtist();
					String year = item.getYear();
					boolean hasAlbum = album != null && album.length() > 0;
					boolean hasArtist = artist != null && artist.length() > 0;
					boolean hasYear = year != null && year.length() > 0;
					if (hasAlbum || hasArtist || hasYear)
					{
						trackLabel = path + " (";
						if (hasAlbum)
						{
							trackLabel += album;
							if (hasArtist)
							{
								trackLabel += ", " + artist;
							}
							if (hasYear)
							{
								trackLabel += ", " + year;
							}
						}
						else if (hasArtist)
						{
							trackLabel += artist;
							if (hasYear)
							{
								trackLabel += ", " + year;
							}
						}
						else if (hasYear)
						{
							trackLabel += year;
						}
						trackLabel += ")";
					}
					else
					{
						trackLabel = path;
					}
					if (item.shouldShareUri())
					{
						if (trackLabel.length() > 0)
						{
							trackLabel += " ";
						}
						trackLabel += item.getUri();
					}
				}
				else if ((path = item.getUri()) != null && path.length() > 0)
				{
					trackLabel = item.getUri();
				}
				else
				{
					trackLabel = "";
				}
			}
			else
			{
				trackLabel = "";
			}
    	return getString(R.string.listening_to, trackLabel);
    }
    
	/**
	 * Requires mounted external storage and a valid index. It rejects live streams, and it rejects
	 * TYPE_RINGTONE on devices without telephony. Otherwise it starts SetRingtoneService with the
	 * item, the playlist folder and the type; the service's result arrives at
	 * Radio84076$SetRingtoneReceiver. Every rejection shows a long toast.
	 */
	private void setAsRingtone(int position, int ringtoneType)
	{
    	String state = Environment.getExternalStorageState();
    	if (Environment.MEDIA_MOUNTED.equals(state))
    	{
			if (playlist != null)
			{
				// An out-of-range position yields a null item and the could-not-get-item toast
				// rather than an exception.
				AudioItem item = playlist.isValidIndex(position) 
					? playlist.getItem(position) : null;
				if (item != null)
				{
					if (item.getSource().isLive())
					{
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, 
							getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					}
					else
					{
						// Notification and alarm sounds are allowed on any device; only the
						// ringtone type needs a phone radio.
						if (hasTelephony() || ringtoneType != RingtoneManager.TYPE_RINGTONE)
						{
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev456237.app427487.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.mivorio.dev456237.app427487.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.mivorio.dev456237.app427487.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							startService(intent);
						}
						else
						{
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
    	}
    	else
    	{
    		Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, 
    			getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
    	}
	}
    
    /**
     * Maps the three RingtoneManager types to display strings. Any other type throws
     * IllegalArgumentException, so callers must pass one of them.
     */
    private String getRingtoneTypeName(int type) {
 		String desc;
 		switch (type)
 		{
 			case RingtoneManager.TYPE_RINGTONE: desc = getString(R.string.ringtone); break;
 			case RingtoneManager.TYPE_NOTIFICATION: desc = getString(R.string.notification_sound); break;
    		case RingtoneManager.TYPE_ALARM: desc = getString(R.string.alarm_sound); break;
    		default: 
    			throw new IllegalArgumentException("Invalid type: " + type);
 		}
 		return desc;
	}
    
    /**
     * statusText is recorded even when the view is missing, so the receivers' no-track checks and
     * onSaveInstanceState see the latest title. The view lookup stays cached until onStop or
     * playTrack clears it.
     */
    private void setTrackTitle(String title) {
    	statusText = title;
    	if (trackTitleView == null)
    	{
    		trackTitleView = (TextView)findViewById(R.id.track_title);
    	}
    	if (trackTitleView != null)
    	{
    		trackTitleView.setText(title);
    	}
    }

	/**
	 * Builds an empty playlist with this screen's path, the current shuffle mode and repeat OFF,
	 * publishes it as the manager's current playlist and starts the EXPAND action with the
	 * resource array IDs. The spinner then runs until PLAYLIST_EXPANDED or ERROR arrives at the
	 * playlist receiver. If the builder returns null, a toast is shown and the list view is
	 * refreshed with the existing playlist.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev456237.app427487.Radio84076.PlaylistManager.action.EXPAND", null, 
			getApplicationContext(), Radio84076_PlaylistManager.class);
		Playlist newPlaylist = new PlaylistBuilder(this)
		.setPath("Radio84076/radio_playlist_427487_456237_84076")
		.withExpandMode(ExpandMode.AUTOMATIC)
		.withPlaylistMode(getPlaybackMode())
		.setRepeatMode(RepeatMode.OFF)
		.withOwner(getClass().getName())
		.build();
		if (newPlaylist != null)
		{
			// It is published before the service starts, and the receiver later reads the expanded
			// list back through getCurrentPlaylist.
			Radio84076_PlaylistManager.setCurrentPlaylist(newPlaylist);
			intent.putExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.FILES_RES_ID", R.array.Radio84076_track_files);
			intent.putExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio84076_track_titles);
			intent.putExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio84076_track_descriptions);
			intent.putExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio84076_track_types);			
			// loadPlaylist and savePlaylist use this same file name.
			intent.putExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.FILENAME", "Radio84076_playlist.json");
			intent.putExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		    startService(intent);
		    showProgressAction();
		}
		else
		{
	    	Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListView(getListView());
		}
	}
	
    /**
     * The local playlist's mode, else the service's, else the one stored under PLAYLIST_MODE.
     */
    final PlaylistMode getPlaybackMode() {
    	PlaylistMode mode = null;
    	if (mode == null)
    	{
	    	if (playlist != null)
	    	{
	    		mode = playlist.getPlaylistMode();
	    	}
	    	else if (audioService != null)
	    	{
	    		mode = audioService.getPlaylistMode();
	    	}
	    	else
	    	{
	    		// setPlaybackMode writes PLAYLIST_MODE, and SEQUENTIAL is used when nothing is
	    		// stored. valueOf throws if the stored string names no PlaylistMode.
	    		mode = PlaylistMode.valueOf(getSharedPreferences("com.mivorio.dev456237.app427487.AudioActivity", MODE_PRIVATE).getString("PLAYLIST_MODE", "SEQUENTIAL"));
	    	}
    	}
    	return mode;
    }
    
    /**
     * The manager answers with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the latter triggers
     * expandPlaylist. onCreate passes 86400000 ms (24 h), or 0 while track info is shown or
     * pending, and onRestart passes 86400000.
     */
    private void loadPlaylist(long maxAge) {
	    Intent intent = new Intent("com.mivorio.dev456237.app427487.Radio84076.PlaylistManager.action.LOAD", null, 
				this, Radio84076_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.FILENAME", "Radio84076_playlist.json");
		intent.putExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
    }

    /**
     * Creates the adapter on the first call; after that it swaps the current playlist into the
     * existing adapter. It then restores the scroll position saved by savePlaybackPosition. When
     * syncPending is set and the service is bound, it starts track 0 if the service is pending, or
     * is queued with a different list. Example: service queued with another station list →
     * playTrack(0). The flag is cleared after one check either way.
     */
    private void updateListView(ListView listView) {
    	if (listView != null)
    	{
		    if (getListAdapter() == null)
    		{
    			PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio84076);
    			setListAdapter(adapter);
    		}
    		else
    		{
    			PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
    			if (adapter != null)
    			{
    				adapter.setPlaylist(playlist);
    			}
    		}
    		SharedPreferences settings = getPreferences(MODE_PRIVATE);
    		if (settings != null)
    		{
				int index = settings.getInt("listIndex", 0);
    			int top = settings.getInt("listTop", 0);
    			// Both values default to 0, the top of the list, before anything was saved.
    			getListView().setSelectionFromTop(index, top);
    		}
		    if (syncPending && playlist != null && audioService != null)
			{
				boolean listInSync = playlist.matches(audioService.getPlaylist());
				if (audioService.isPending() || (audioService.isQueued() && !listInSync))
				{
	    			playTrack(0);
				}
				syncPending = false;
			}
    	}
    }
    
    /**
     * The mode is set on the local and the service playlist separately, since they can be
     * different objects. The name is stored under PLAYLIST_MODE for getPlaybackMode's fallback,
     * and commit writes synchronously. The menu callers pass a null message, so no toast appears
     * for them.
     */
    private void setPlaybackMode(PlaylistMode mode, String message) {
    	if (playlist != null)
		{
			playlist.setPlaylistMode(mode);
		}
		Playlist serviceList = audioService != null ? audioService.getPlaylist() : null;
		if (serviceList != null)
		{
			serviceList.setPlaylistMode(mode);
		}	
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev456237.app427487.AudioActivity", MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}    	

	    if (message != null && message.length() > 0)
		{
			showToast(message);
		}
    }

    /**
     * Same pattern as setPlaybackMode: service, local playlist, then REPEAT_MODE in the shared
     * preferences, and a toast only for a non-empty message.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
    	if (audioService != null)
    	{
    		audioService.setRepeatMode(mode);
    	}

    	if (playlist != null)
		{
			playlist.setRepeatMode(mode);
		}

		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev456237.app427487.AudioActivity", MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}    	

    	if (message != null && message.length() > 0)
    	{
			showToast(message);
    	}
    }
    
    /**
     * A single Toast is reused, so quick toggles replace its text instead of queueing new toasts.
     */
    private void showToast(String message) {
	    if (message != null && message.length() > 0)
		{
			if (toast == null)
			{
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null)
			{
				toast.setText(message);
				toast.show();
			}
		}
    }
    
    /**
     * Pause shows only while the service is playing this screen's playlist. Example: the service
     * is playing another list, so show is false and Play stays visible.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
    	boolean show = isPlaying && isPlayingPlaylist();
		if (playButton == null)
		{
			playButton = (ImageButton)findViewById(R.id.play);
		}		
		if (playButton != null)
		{
			if (show)
			{
				playButton.setVisibility(View.GONE);
			}
			else
			{
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null)
		{
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null)
		{
			if (show)
			{
				pauseButton.setVisibility(View.VISIBLE);
			}
			else
			{
				pauseButton.setVisibility(View.GONE);
			}
		}
    }
    
    /** Main method to play an audio item in this activity's playlist */
 	private void playTrack(int index) {
 		// The index is marked current before the service receives the playlist, so the refresh
 		// below sees the chosen track.
 		if (playlist != null)
 		{
 			playlist.setCurrentIndex(index);
 		}
 		// Needs the adapter installed by updateListView, since the item is read from it.
 		AudioItem item = (AudioItem)getListAdapter().getItem(index);
		if (item != null)
    	{
    		if (audioService != null)
    		{
				audioService.setPlaylist(playlist);
				audioService.refresh();
    			// Auto start is turned off; playback is then requested explicitly through the play
    			// action with TRACK_INDEX.
    			audioService.setAutoStart(false);
    			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
    			intent.putExtra("com.mivorio.dev456237.app427487.extra.TRACK_INDEX", index);
    			startService(intent);
				// Forces setTrackTitle and updateNowPlaying to look the title view up again.
				trackTitleView = null;
    			// When not yet bound, the same play intent is used to bind, and updateNowPlaying
    			// waits for the connection callback.
    			if (!isBound)
    			{
					bindRequested = true;
					bindService(intent, playbackConnection, BIND_AUTO_CREATE);
				}		
				else
				{
					updateNowPlaying();
				}				
    		}
    	}
 	}

    /**
     * Bound from onStart and playTrack and unbound in onStop; the connection object gets this
     * activity.
     */
    private ServiceConnection playbackConnection = new PlaybackServiceConnection2(this);

	private ServiceConnection cacheConnection = new CacheServiceConnection2(this);

	/**
	 * This is the gate the receivers and prev/next use: true only when the service is bound and
	 * its playlist matches the local one.
	 */
	final boolean isPlayingPlaylist() {
		return audioService != null 
			&& playlist != null 
			&& playlist.matches(audioService.getPlaylist());
	}
	
	/**
	 * A missing TelephonyManager counts as telephony, so only a definite PHONE_TYPE_NONE blocks
	 * ringtones.
	 */
	private boolean hasTelephony() {
		TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}
	
	/**
	 * Picks the share text in order: the service's now-playing text plus the shared URI if the
	 * service has a track, else the local current item through buildTrackLabel, else "listening
	 * to" plus the app name. Example: no service track and no current index (-1) → the app-name
	 * message.
	 */
	private Intent createShareIntent() {
        String shareMessage = "";
        if (audioService != null && audioService.hasTrack())
        {
        	String title = audioService.getNowPlayingText();
        	// The no-track placeholder is never shared as a title.
        	if (title != null && title.length() > 0 
        	&& !title.equals(getString(R.string.no_track)))
        	{
        		shareMessage = getString(R.string.listening_to, title);
        	}
        	AudioItem item = audioService.getCurrentItem();
        	if (item != null && item.shouldShareUri())
        	{
	 			if (shareMessage.length() > 0)
	 			{
	 				shareMessage += " ";
	 			}
	 			shareMessage += item.getUri();
        	}
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1)
        {
        	shareMessage = buildTrackLabel(playlist.getCurrentItem());
        }
        if (shareMessage.length() == 0)
        {
        	shareMessage = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeColor));
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareMessage);
        return intent;
	}
	
    /**
     * If the Refresh menu item does not exist yet, the request is kept in showRefreshProgress and
     * replayed by onCreateOptionsMenu.
     */
    private void showProgressAction() {
		if (refreshMenuItem != null)
	    {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			showRefreshProgress = false;
	    }   
		else
		{
			showRefreshProgress = true;
		}
    }

    /**
     * Also clears any pending request, so a later menu creation does not start the spinner.
     */
    final void hideProgressAction() {
	    if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(null);
		}
		showRefreshProgress = false;
    }
    
    /**
     * Acts only while the service holds this screen's playlist. The title is set only when the
     * title view is not yet cached, and a position of -1 shows 0:00. While playing,
     * progressRunnable is posted to run after 1000 ms.
     */
    final void updateNowPlaying() {
		if (audioService != null 
		&& isPlayingPlaylist())
		{
			if (audioService.hasTrack())
			{
				if (trackTitleView == null)
				{
					setTrackTitle(audioService.getNowPlayingText());
				}
				int position = audioService.getPosition();
				if (position != -1)
				{
					setCurrentTime(TimeFormatter.format(position));
				}
				else
				{
					setCurrentTime("0:00");
				}
				if (audioService.isPlaying() && timeCurrentView != null)
				{
		   		   	timeCurrentView.postDelayed(progressRunnable, 1000);
				}			
			}
			else
			{
				setCurrentTime("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
    }

	/**
	 * Same lazy lookup as setTrackTitle; the text is dropped while the view does not exist.
	 */
	private void setCurrentTime(String time) {
		if (timeCurrentView == null)
		{
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		}
		if (timeCurrentView != null)
		{
			timeCurrentView.setText(time);
		}
	}    
    
	/**
	 * Publishes this screen's playlist as the manager's current one before SAVE, so the manager
	 * saves this list. Its PLAYLIST_SAVED reply is ignored by the receiver.
	 */
	final void savePlaylist() {
	    Intent intent = new Intent("com.mivorio.dev456237.app427487.Radio84076.PlaylistManager.action.SAVE", null, 
				this, Radio84076_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.FILENAME", "Radio84076_playlist.json");
		Radio84076_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

    /**
     * Stores the first visible row and its pixel offset. For example, row 5 scrolled 12 px up
     * gives listIndex 5 and listTop -12, which updateListView feeds to setSelectionFromTop. A
     * child-less list stores top 0. The player state and current track are stored too.
     */
    private void savePlaybackPosition() {
    	int index = getListView().getFirstVisiblePosition();
    	View v = getListView().getChildAt(0);
    	int top = (v == null) ? 0 : v.getTop();
    	SharedPreferences settings = getPreferences(MODE_PRIVATE);
    	if (settings != null)
    	{
    		SharedPreferences.Editor e = settings.edit();
    		if (e != null)
    		{
				e.putInt("listIndex", index);
				e.putInt("listTop", top);
				if (playlist != null)
				{
					e.putString("playerState", playlist.getPlayerState().name());
					e.putInt("currentTrack", playlist.getCurrentIndex());
				}
				e.commit();
    		}
    	}
    }

	/** Helpers used by the broadcast receivers and listeners */
	static String formatTime(int position) {
		return TimeFormatter.format(position);
	}

	/**
	 * Static bridges like this one let the receiver classes reach the private instance methods.
	 */
	static void refreshListView(Radio84076 radio, ListView listView) {
		radio.updateListView(listView);
	}

	static boolean isSeekBarEnabled() {
		return false;
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty and a file exists at the
	 * cache path for it.
	 */
	static boolean isCachedFile(Radio84076 radio, String uri) {
		return radio.audioCacheService != null && uri != null && uri.length() > 0 
			&& new File(radio.audioCacheService.getFilePath(uri)).exists();
	}

	/** Hands the given playlist to the AudioService, keeping its current track */
	static void syncServicePlaylist(Radio84076 radio, Playlist playlist) {
		if (radio.audioService != null && playlist != null)
		{
			Playlist serviceList = radio.audioService.getPlaylist();
			if (serviceList != null)
			{
				Playlist.ensureLoaded();
				// When the service already holds the screen's current list, only the player state
				// is copied below.
				if (!serviceList.sameAs(radio.playlist))
				{
					// A different list that does not match leaves the service untouched and
					// returns early.
					if (!serviceList.matches(playlist))
					{
						return;
					}
					int index = serviceList.getCurrentIndex();
					// The service's own index is kept only when its item there is the service's
					// current item. Otherwise the current item is searched in the new list by
					// equality and then by URI, giving -1 when neither finds it.
					if (index == -1 || !AudioItem.isSameItem(serviceList.getItem(index), radio.audioService.getCurrentItem()))
					{
						AudioItem item = radio.audioService.getCurrentItem();
						if (item != null)
						{
							index = playlist.indexOf(item);
							if (index == -1)
							{
								index = playlist.indexOfUri(item.getUri());
							}
						}
						else
						{
							index = -1;
						}
					}
					// An index of -1 or out of range leaves the new list's current index
					// unchanged.
					if (playlist.isValidIndex(index))
					{
						playlist.setCurrentIndex(index);
					}
				}
				playlist.setPlayerState(radio.audioService.getState());
			}
			// A service with no list receives the new one without any index or state copying.
			radio.audioService.setPlaylist(playlist);
			radio.audioService.refresh();
		}
	}

	static void setPlaying(Radio84076 radio, boolean isPlaying) {
		radio.updatePlayPauseButtons(isPlaying);
	}

	static boolean isTimeDisplayEnabled() {
		return true;
	}

	static boolean isNowPlayingEnabled() {
		return true;
	}

	static AudioItem clearPendingTrackItem(Radio84076 radio) {
		radio.pendingTrackItem = null;
		return null;
	}

	static boolean isCachingEnabled() {
		return false;
	}

	static int resetTrackInfoScroll(Radio84076 radio) {
		radio.trackInfoScrollY = 0;
		return 0;
	}

	/**
	 * Each playlist load or expand resets repeat to OFF through this, whatever REPEAT_MODE holds.
	 */
	static RepeatMode defaultRepeatMode() {
		return RepeatMode.OFF;
	}

	static TrackInfoTask clearTrackInfoTask(Radio84076 radio) {
		radio.trackInfoTask = null;
		return null;
	}

	static void showTrackTitle(Radio84076 radio, String title) {
		radio.setTrackTitle(title);
	}

	static void showCurrentTime(Radio84076 radio, String time) {
		radio.setCurrentTime(time);
	}

	/**
	 * Needs the time view; while it is null the ticker is not started and the label visibility is
	 * unchanged.
	 */
	static void startPositionTicker(Radio84076 radio) {
		if (radio.positionTicker != null && radio.timeCurrentView != null)
		{
			radio.positionTicker.start();
			radio.timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Finds the seek bar if needed, zeros it and sets the time label to 0:00.
	 */
	static void resetPosition(Radio84076 radio) {
		if (radio.seekBar == null)
		{
			radio.seekBar = (SeekBar)radio.findViewById(R.id.seekbar);
		}
		if (radio.seekBar != null)
		{
			radio.seekBar.setProgress(0);
		}
		radio.setCurrentTime("0:00");
	}

	static void stopPositionTicker(Radio84076 radio) {
		if (radio.positionTicker != null)
		{
			radio.positionTicker.stop();
		}
	}

	static void playFirstTrack(Radio84076 radio) {
		radio.playTrack(0);
	}

	static boolean clearSyncPending(Radio84076 radio) {
		radio.syncPending = false;
		return false;
	}

	static AudioCacheStore clearAudioCacheStore(Radio84076 radio) {
		radio.audioCacheStore = null;
		return null;
	}
    
	/**
	 * Override to listen for the completion of activities started with
	 * startActivityForResult().
	 */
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

	@Override
	public void onClick(View v) {
		if (v != null)
		{
			int id = v.getId();
			if (id == R.id.play)
			{
				// The service gets the playlist first, then a play intent for the current index,
				// or 0 without a playlist. PLAYER_TYPE 3 matches the value onStart binds with.
				if (audioService != null)
				{
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.mivorio.dev456237.app427487.extra.TRACK_INDEX", playlist != null ?  playlist.getCurrentIndex() : 0);
	    			intent.putExtra("com.mivorio.dev456237.app427487.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
			}
			else if (id == R.id.pause)
			{
				if (audioService != null)
				{
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.stop)
			{
				if (audioService != null)
				{
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}			
			}
			else if (id == R.id.prev)
			{
				// Prev and next go to the service only when it plays this list. Otherwise they
				// move the local cursor and redraw the rows, without starting playback.
				if (isPlayingPlaylist())
				{
					Intent intent = new Intent(audioService.getPrevAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else if (playlist != null)
				{
					playlist.previous();				
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.next)
			{
				if (isPlayingPlaylist())
				{
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else if (playlist != null)
				{
					playlist.advance(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.indicator_shuffle_box)
			{
				// Any mode other than SEQUENTIAL counts as on, so the first tap from it turns
				// shuffle off.
				if (getPlaybackMode() == PlaylistMode.SEQUENTIAL)
				{
					setPlaybackMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
				}
				else
				{
					setPlaybackMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
				}
			}
			else if (id == R.id.indicator_repeat_box)
			{
				// Cycles OFF → ONE_TRACK → ALL_TRACKS → OFF. Without a playlist the cycle starts
				// from OFF, but setRepeatMode still updates the service and the preferences.
				RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
				switch (repeatMode)
				{
					case OFF: 
						setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
				}
			}
		}
	}		

	/**
	 * The item ID holds the adapter row added by onCreateContextMenu, shifted by listOffset into a
	 * playlist index; the group ID picks the action. Example: listOffset 0 and row 3 → index 3.
	 * Handled groups return true even when a guard skipped the action; unknown groups and ID -1 go
	 * to super.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean flag = false;
		int position = item.getItemId();
		if (position != -1)
		{
			position += listOffset;
			switch (item.getGroupId())
			{
				case 1:
					if (ringtoneAllowed)
					{
						setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
					}
					break;

				case 2:
					if (notificationAllowed)
					{
						setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;

				case 3:
					if (alarmAllowed)
					{
						setAsRingtone(position, RingtoneManager.TYPE_ALARM);
					}
					break;

				case 4:
					if (shareAllowed)
					{
						Intent intent = null;
						if (playlist != null)
						{
							AudioItem audioItem = playlist.getItem(position);
							if (audioItem != null)
							{
					    		String shareMessage = buildTrackLabel(audioItem);
					    		if (shareMessage.length() == 0)
					    		{
					    			shareMessage = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeColor));
					    		}
						        intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
						        intent.putExtra(Intent.EXTRA_TEXT, shareMessage);
							}
							else
							{
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						}
						else
						{
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if (intent != null)
						{
							startActivity(intent);
						}
					}
					break;
					
				// Stores the item and shows dialog 3; its onPrepareDialog starts the matching
				// metadata loader.
				case 6:
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null)
						{
							audioItem.getSource().isLive();
							pendingTrackItem = audioItem;
							showDialog(3);
						}
					}
					break;
					
				// Group 11 downloads with autoplay and group 12 without. Live and non-downloadable
				// items are skipped. A bound cache service is called directly; otherwise a
				// DOWNLOAD intent carries the URI and the autoplay flag.
				case 11:
					if (playlist != null && playlist != null)
					{
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null && audioItem.isDownloadable() && !audioItem.getSource().isLive())
						{
							if (audioCacheService != null)
							{
								audioCacheService.startDownload(audioItem.getUri(), false, true);
							}
							else
							{
								Intent intent = new Intent("com.mivorio.dev456237.app427487.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev456237.app427487.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.mivorio.dev456237.app427487.extra.AUTOPLAY", true);
								startService(intent);
							}
						}
					}
					break;
					
				case 12:
					if (playlist != null && playlist != null)
					{
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null && audioItem.isDownloadable() && !audioItem.getSource().isLive())
						{
							if (audioCacheService != null)
							{
								audioCacheService.startDownload(audioItem.getUri(), false, false);
							}
							else
							{
								Intent intent = new Intent("com.mivorio.dev456237.app427487.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev456237.app427487.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.mivorio.dev456237.app427487.extra.AUTOPLAY", false);
								startService(intent);
							}
				    	}
					}
					break;
					
				// Cancelling needs the bound cache service; without it nothing happens.
				case 13:
					if (playlist != null && audioCacheService != null)
					{
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null)
						{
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
					
				// Pause (16) and stop (17) act only on the current track of the list the service
				// is playing.
				case 16:
					if (audioService != null && playlist != null 
					&& playlist.matches(audioService.getPlaylist())
					&& playlist.isCurrentIndex(position))
					{
						audioService.refresh();
			    		audioService.setAutoStart(false);
						Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(intent);
					}
					break;
					
				case 17:
					if (audioService != null && playlist != null 
					&& playlist.matches(audioService.getPlaylist())
					&& playlist.isCurrentIndex(position))
					{
						audioService.refresh();
			    		audioService.setAutoStart(false);
						Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(intent);
					}
					break;
					
				// Rewinds a track. For the current track of the playing list, the service position
				// and the cached progress are reset. For any other track only the cached progress
				// is reset, and only when the cache service is bound. The rows redraw only if one
				// of these happened.
				case 18:
					{
						if (audioService != null && playlist != null)
						{
							boolean changed = false;
							if (playlist.matches(audioService.getPlaylist())
							&& playlist.isCurrentIndex(position))
							{
								audioService.refresh();
								audioService.setAutoStart(false);
								audioService.resetPosition();
								if (audioCacheService != null)
								{
									audioCacheService.setProgress(playlist.getUri(position), 0);
								}
								changed = true;
							}
							else if (audioCacheService != null)
							{
								audioCacheService.setProgress(playlist.getUri(position), 0);
								changed = true;
							}
							if (changed)
							{
								BaseAdapter adapter = (BaseAdapter)getListAdapter();
								if (adapter != null)
								{
									adapter.notifyDataSetChanged();
								}
							}
						}
					}
					break;
					
				// Deletes the cached copy, directly when the cache service is bound, otherwise
				// through a DELETE intent.
				case 19:
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null)
						{
							if (audioCacheService != null)
							{
								audioCacheService.removeCachedFile(audioItem.getUri());
							}
						    else
						    {
						    	Intent intent = new Intent("com.mivorio.dev456237.app427487.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev456237.app427487.extra.FROM_URI", audioItem.getUri());
		   						startService(intent);
						    }				
						}
					}
					break;

				default:
					return super.onContextItemSelected(item);
			}
			flag = true;
		}
		else
		{
			flag = super.onContextItemSelected(item);
		}
		return flag;
	}

	/**
	 * Override to initialize the activity
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		// The controls are inflated into the stub; if inflate returns null the stub is hidden
		// instead.
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null)
		{
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(View.NO_ID);
			View v = stub.inflate();
			if (v != null)
			{
				TextView trackTitle = (TextView)v.findViewById(R.id.track_title);
				if (trackTitle != null)
				{
					try 
					{
						// parseColor throws IllegalArgumentException for a bad string, and that
						// case keeps the default color.
						int color = Color.parseColor("#bebebe");
						trackTitle.setTextColor(color);
					}
					catch (IllegalArgumentException e) {}	 
				}
			}
			else
			{
				stub.setVisibility(View.GONE);
			}
		}
		if (playButton == null)
		{
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null)
		{
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null)
		{
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null)
		{
			pauseButton.setOnClickListener(this);
		}

		if (stopButton == null)
		{
			stopButton = (ImageButton)findViewById(R.id.stop);
		}
		if (stopButton != null)
		{
			stopButton.setOnClickListener(this);
		}
		
		// The theme is resolved only while still at the -1 default.
		if (themeColor == -1)
		{
			themeColor = ActionBarHelper.getThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
		    ActionBarHelper.applyStyle(actionBar, false, themeHelper.resolve(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeColor);
		}
				
		ListView listView = getListView();
		registerForContextMenu(listView);

		/** Set up the background image */
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null)
		{
			ImageLoader.load(backgroundImage, getResources(), R.drawable.radio84076_background_image);
		}		
		
		/** Set up the background frosting */
		View backgroundFrosting = findViewById(R.id.background_frosting);
		if (backgroundFrosting != null)
		{
			// A semi-transparent dark grey overlay in ARGB form, with alpha 0x7f.
			backgroundFrosting.setBackgroundColor(0x7f333333);
		}		
		
		// Set when a track info fetch was pending at save time; it forces a fresh playlist load
		// below.
		boolean startTrackInfoTask = false;
		if (savedInstanceState != null)
		{
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingTrackItem != null)
			{				
				startTrackInfoTask = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null)
			{
				setTrackTitle(statusText);
			}
			showRefreshProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		
		syncPending = false;
		// If the manager is idle, an expandable list is loaded from its saved copy and a fixed
		// list is built straight from the resource arrays. If it is busy, its pending reply will
		// arrive at the receiver: the expandable flag is recomputed only on a fresh start, and the
		// spinner is shown while it expands.
		if (!Radio84076_PlaylistManager.isLoadingOrExpanding(this))
		{
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio84076_track_types, R.array.Radio84076_track_files);
			if (playlistExpandable)
			{
				needRefreshAction = true;
				// Example: no track info involved → maxAge 86400000 ms (24 h); dialog showing or
				// fetch pending → 0.
				long maxAge = (showingTrackInfo || startTrackInfoTask) ? 0 : 86400000L;
				loadPlaylist(maxAge);
			}
			else
			{
				playlist = new PlaylistBuilder(this)
				.setPath("Radio84076/radio_playlist_427487_456237_84076")
				.withResources(this, R.array.Radio84076_track_files, R.array.Radio84076_track_titles, 
					R.array.Radio84076_track_descriptions, R.array.Radio84076_track_types)
				.withExpandMode(ExpandMode.AUTOMATIC)
				.withPlaylistMode(getPlaybackMode())
				.setRepeatMode(RepeatMode.OFF)
				.withOwner(getClass().getName())
				.build();			
				updateListView(listView);
			}
		}
		else
		{
			if (savedInstanceState == null)
			{
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio84076_track_types, R.array.Radio84076_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Radio84076_PlaylistManager.isExpanding(this))
			{
				showProgressAction();
			}
		}

		// Volume keys control the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityHelper.onCreate(this);
		StartupHelper.initialize(this);
		// The rotation at creation time is stored in displayRotation.
		Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null)
		{
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Items get the unshifted row as their ID, and onContextItemSelected adds listOffset back.
	 * Only groups 1 to 4 and 6 are offered here, and the ringtone item also needs telephony. An
	 * invalid index yields a menu without items.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		// The cast relies on the menu coming from the ListView registered in onCreate.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int position = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(position))
		{
			AudioItem item = playlist.getItem(position);			
			if (item != null)
			{
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneAllowed && hasTelephony())
			{
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationAllowed)
			{
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmAllowed)
			{
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareAllowed)
			{
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);			
			}
		}
	}

	/**
	 * Dialog 2 shows the track info and dialog 3 is the progress shown while it loads. Managed
	 * dialogs are created once and then reused, and onPrepareDialog fills them on every show.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id)
    	{    
    		case 0:
    			dialog = DialogFactory.create(this);
    			break;

    		case 2:
    			trackInfoView = LayoutInflater.from(this)
    				.inflate(R.layout.audio_track_info, null);
    			AlertDialog.Builder builder = new AlertDialog.Builder(this)
    			.setTitle(R.string.track_info_dialog_title)
    			.setView(trackInfoView)
    			.setPositiveButton(android.R.string.ok, new StreamOkFlagListener(this))
    			.setOnCancelListener(new StreamCancelFlagListener(this));
    			dialog = builder.create();
    			break;
    			
    		case 3:
    			ProgressDialog progressDialog = new ProgressDialog(this);
    			progressDialog.setMessage(getString(R.string.getting_track_info));
    			progressDialog.setIndeterminate(true);
    			progressDialog.setOnCancelListener(new StreamCancelLoadListener(this));
    			dialog = progressDialog;
    			break;
    			
    		default:
    			dialog = super.onCreateDialog(id);
    			break;
    	}
		return dialog;	
	}

	/**
	 * The share provider is attached only when enabled. The Refresh item is kept only when
	 * needRefreshAction is set, and a spinner request made before the menu existed is replayed
	 * here.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
	    inflater.inflate(R.menu.radio_list_options_menu, menu);

	    if (shareProviderEnabled)
		{
			MenuItem item = menu.findItem(R.id.share);
			if (item != null)
			{
		        ShareActionProvider shareProvider = (ShareActionProvider)item.getActionProvider();
		        shareProvider.setShareHistoryFileName("share_history.xml");
		        shareProvider.setShareIntent(createShareIntent());
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);
		
	    if (needRefreshAction)
	    {
			refreshMenuItem = menu.findItem(R.id.refresh);
		    if (showRefreshProgress)
			{
				showProgressAction();
			}

	    }		    
	    else
	    {
			refreshMenuItem = null;
	    	menu.removeItem(R.id.refresh);
	    }
	    
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// The helper runs before super. The track info task is then cancelled, the service
		// reference dropped and the background drawables released.
		ActivityHelper.onDestroy(this);
        super.onDestroy();
        AudioService audioService = this.audioService;
        if (trackInfoTask != null)
		{
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackItem = null;
		this.audioService = null;

		if (backgroundImage != null)
		{
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		// The row is shifted by listOffset, and negative results are ignored.
		int index = position + listOffset;
		if (index >= 0)
		{
			playTrack(index);
		}
		super.onListItemClick(list, view, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
	    // Handle item selection
	    switch (item.getItemId())
	    {
		case R.id.refresh:
			// The scroll position is saved first, so updateListView can restore the same rows
			// after the expanded list arrives.
			savePlaybackPosition();
			expandPlaylist();
			handled = true;
			break;
			
		case R.id.stop:
			if (audioService != null)
			{
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
			handled = true;
			break;

		// The shuffle items leave handled false, so they also pass on to ActionBarHelper and
		// super.
		case R.id.shuffle_mode_on:
			setPlaybackMode(PlaylistMode.SHUFFLE, null);
			break;
			
		case R.id.shuffle_mode_off:
			setPlaybackMode(PlaylistMode.SEQUENTIAL, null);
			break;

		case R.id.share:
		    Intent sendIntent = createShareIntent();
		    if (sendIntent != null)
		    {
		    	startActivity(sendIntent);
		    	handled = true;
		    }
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
			if (playlist != null)
			{
				AudioService audioService = this.audioService;
			}
		  	Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;			
			break;
	    }
	    
	    // Unhandled items try ActionBarHelper first, then super.
	    if (!handled)
	    {
			handled = ActionBarHelper.handleMenuItem(this, item);
			if (!handled)
			{
				handled = super.onOptionsItemSelected(item);
			}
	    }
	    return handled;
	}

    @Override
    protected void onPause() {
    	ActivityHelper.onPause(this);
    	super.onPause();
    	// Persists the scroll position and player state each time the screen leaves the
    	// foreground.
    	savePlaybackPosition();
    	retainingConfig = false;
   }

    /**
     * For dialog 2, each section (artist, album, year, shoutcast, description) is shown with its
     * text when the string is non-empty and hidden otherwise; the title falls back to
     * track_has_no_title. For dialog 3, a loader is chosen by source: live items use a remote
     * metadata loader on the URI, assets a descriptor opened from the playlist folder, and
     * anything else a file task on the URI. With no pending item, an error runnable is posted
     * instead.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
    	super.onPrepareDialog(id, dialog);
    	if (id == 2)
    	{
    		if (showingTrackInfo)
    		{
				if (trackInfoView != null)
				{

					TextView title = (TextView)trackInfoView.findViewById(R.id.title_text);
					if (title != null)
					{
						if (trackInfoTitle != null && trackInfoTitle.length() > 0)
						{
							title.setText(trackInfoTitle);
						}
						else
						{
							title.setText(getString(R.string.track_has_no_title));
						}
					}
					
					View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
					View artistLine = trackInfoView.findViewById(R.id.artist_line);
					TextView artist = (TextView)trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist != null && trackInfoArtist.length() > 0)
					{
						if (artistHeading != null)
						{
							artistHeading.setVisibility(View.VISIBLE);
						}
						if (artistLine != null)
						{
							artistLine.setVisibility(View.VISIBLE);
						}
						if (artist != null)
						{
							artist.setText(trackInfoArtist);
							artist.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (artistHeading != null)
						{
							artistHeading.setVisibility(View.GONE);
						}
						if (artistLine != null)
						{
							artistLine.setVisibility(View.GONE);
						}
						if (artist != null)
						{
							artist.setVisibility(View.GONE);
						}
					}
	
					View albumHeading = trackInfoView.findViewById(R.id.album_heading);
					View albumLine = trackInfoView.findViewById(R.id.album_line);
					TextView album = (TextView)trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
					{
						if (albumHeading != null)
						{
							albumHeading.setVisibility(View.VISIBLE);
						}
						if (albumLine != null)
						{
							albumLine.setVisibility(View.VISIBLE);
						}
						if (album != null)
						{
							album.setText(trackInfoAlbum);
							album.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (albumHeading != null)
						{
							albumHeading.setVisibility(View.GONE);
						}
						if (albumLine != null)
						{
							albumLine.setVisibility(View.GONE);
						}
						if (album != null)
						{
							album.setVisibility(View.GONE);
						}
					}
	
					View yearHeading = trackInfoView.findViewById(R.id.year_heading);
					View yearLine = trackInfoView.findViewById(R.id.year_line);
					TextView year = (TextView)trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0)
					{
						if (yearHeading != null)
						{
							yearHeading.setVisibility(View.VISIBLE);
						}
						if (yearLine != null)
						{
							yearLine.setVisibility(View.VISIBLE);
						}
						if (year != null)
						{
							year.setText(trackInfoYear);
							year.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (yearHeading != null)
						{
							yearHeading.setVisibility(View.GONE);
						}
						if (yearLine != null)
						{
							yearLine.setVisibility(View.GONE);
						}
						if (year != null)
						{
							year.setVisibility(View.GONE);
						}
					}
	
					View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcast = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
					{
						if (shoutcastHeading != null)
						{
							shoutcastHeading.setVisibility(View.VISIBLE);
						}
						if (shoutcastLine != null)
						{
							shoutcastLine.setVisibility(View.VISIBLE);
						}
						if (shoutcast != null)
						{
							shoutcast.setText(trackInfoShoutcast);
							shoutcast.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (shoutcastHeading != null)
						{
							shoutcastHeading.setVisibility(View.GONE);
						}
						if (shoutcastLine != null)
						{
							shoutcastLine.setVisibility(View.GONE);
						}
						if (shoutcast != null)
						{
							shoutcast.setVisibility(View.GONE);
						}
					}
	
					View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
					View descriptionLine = trackInfoView.findViewById(R.id.description_line);
					TextView description = (TextView)trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0)
					{
						if (descriptionHeading != null)
						{
							descriptionHeading.setVisibility(View.VISIBLE);
						}
						if (descriptionLine != null)
						{
							descriptionLine.setVisibility(View.VISIBLE);
						}
						if (description != null)
						{
							description.setText(trackInfoDescription);
							description.setVisibility(View.VISIBLE);
							ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview); 
							if (scrollView != null)
							{
								// The scroll restore is posted so that it runs after the
								// description has been laid out.
								scrollView.post(new DescriptionScrollRunnable(this, scrollView));
							}
						}
					}
					else
					{
						if (descriptionHeading != null)
						{
							descriptionHeading.setVisibility(View.GONE);
						}
						if (descriptionLine != null)
						{
							descriptionLine.setVisibility(View.GONE);
						}
						if (description != null)
						{
							description.setVisibility(View.GONE);
						}
					}
				}
    		}
    	}
    	else if (id == 3)
    	{
    		AudioItem item = pendingTrackItem;
			if (item != null)
			{
				if (item.getSource().isLive())
				{
					pendingTrackItem = item;
		            MetadataResultListener listener = new MetadataResultListener(this, item);
		            RemoteTrackInfoLoader loader = new RemoteTrackInfoLoader(listener);
		            trackInfoTask = loader;
		            loader.execute(new String[] {item.getUri()});
	            }
    		    else
    		    {
					pendingTrackItem = item;
					FileResultListener listener = new FileResultListener(this, item);
					if (item.isAsset())
					{
						AssetDescriptorLoader loader = new AssetDescriptorLoader(listener);
						trackInfoTask = loader;
						try 
						{
							String fileName = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							// Example: folder "audio" and file "x.mp3" → "audio/x.mp3"; a null or
							// empty folder leaves the file name alone.
							String path = folder != null && !"".equals(folder) ? folder + "/" + fileName : fileName;
							loader.execute(new AssetFileDescriptor[] {getAssets().openFd(path)});
						} 
						catch (IOException e) 
						{
							// When opening the asset fails, the task and pending item are cleared
							// before the fallback runnable is posted.
							e.printStackTrace();
							trackInfoTask = null;
							pendingTrackItem = null;
							if (handler != null)
							{
								handler.post(new StreamInfoFallbackRunnable(this, item));
							}
						}
					}
					else
					{
						FileTrackInfoTask loader = new FileTrackInfoTask(listener);
						trackInfoTask = loader;
						loader.execute(new String[] {item.getUri()});
					}
    		    }
			}
			else if (handler != null)
			{
				handler.post(new StreamErrorRunnable(this));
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
		// Only expandable lists react. EXPANDED re-runs expandPlaylist, SAVED reloads with a 24 h
		// age, and any other status does nothing.
		if (playlistExpandable)
		{
			ActivityHelper.onRestart();
			PlaylistStatus status = Radio84076_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED)
			{
				loadPlaylist(86400000L);
			}
		}

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The state is kept here and applied to the list in onResume.
		listState = savedInstanceState.getParcelable("listState");
    }

	@Override
	protected void onResume() {
		super.onResume();
        /* Restore list state */
        if (listState != null)
        {
        	// The state is applied once and then dropped, so later resumes keep the user's scroll.
        	getListView().onRestoreInstanceState(listState);
        	listState = null;
        }
        ActivityHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Set while the activity is being recreated; onPause clears it.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
    	// These keys match the ones read in onCreate and onRestoreInstanceState. The dialog scroll
    	// offset is saved only while track info is showing.
    	super.onSaveInstanceState(outState);
        /* Save list state */
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (pendingTrackItem != null)
        {
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);        	
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo)
        {
			if (trackInfoView != null)
			{
				View scrollView = trackInfoView.findViewById(R.id.scrollview);
				if (scrollView != null)
				{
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
        outState.putBoolean("StartProgressWhenActionReady", showRefreshProgress);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

	@Override
    protected void onStart() {
    	super.onStart();
    	ActivityHelper.onStart(this);
    	ActionBarHelper.refreshTheme(getSupportActionBar(), themeColor);
		playerType = PodcastPreferences.getDefaultPlayMode(this);

        // bindRequested blocks a second bind while a connection is still pending.
        if (!isBound && !bindRequested)
		{
			bindRequested = true;
            Intent intent = new Intent("com.mivorio.dev456237.app427487.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev456237.app427487.extra.PLAYER_TYPE", 3);
            bindService(intent, playbackConnection, BIND_AUTO_CREATE);
        }


        /** Hook up the AudioService broadcast listener */
		if (audioServiceReceiver == null)
		{
			IntentFilter audioServiceFilter = new IntentFilter("com.mivorio.dev456237.app427487.broadcast.STATE_CHANGED");
			audioServiceFilter.addAction("com.mivorio.dev456237.app427487.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioServiceFilter.addAction("com.mivorio.dev456237.app427487.broadcast.POSITION_CHANGED");
			audioServiceFilter.addAction("com.mivorio.dev456237.app427487.broadcast.TRACK_CHANGED");
			audioServiceFilter.addAction("com.mivorio.dev456237.app427487.broadcast.ERROR");
			audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio84076$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
			{
				registerReceiver(audioServiceReceiver, audioServiceFilter);
		}
		}

        /** Hook up the ringtone event handler */
		if (ringtoneReceiver == null)
		{
			IntentFilter ringtoneFilter = new IntentFilter("com.mivorio.dev456237.app427487.SetRingtoneService.RINGTONE_SET");
			ringtoneFilter.addAction("com.mivorio.dev456237.app427487.SetRingtoneService.ERROR");
			ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio84076$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
			{
				registerReceiver(ringtoneReceiver, ringtoneFilter);
			}
		}

		if (playlistReceiver == null)
		{
	        /** Hook up the playlist loaded event handler */
			IntentFilter playlistFilter = new IntentFilter("com.mivorio.dev456237.app427487.Radio84076.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistFilter.addAction("com.mivorio.dev456237.app427487.Radio84076.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistFilter.addAction("com.mivorio.dev456237.app427487.Radio84076.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistFilter.addAction("com.mivorio.dev456237.app427487.Radio84076.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistFilter.addAction("com.mivorio.dev456237.app427487.Radio84076.PlaylistManager.broadcast.ERROR");
			playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Radio84076$PlaylistManagerReceiver(this);
		    if (playlistReceiver != null)
		    {
			    registerReceiver(playlistReceiver, playlistFilter);
	    	}
		}
		
		// Does nothing until the service is bound and holds this playlist.
		updateNowPlaying();
    }

	@Override
    protected void onStop() {
    	super.onStop();
		// The playlist is saved unless the manager is already saving or expanding.
		if (playlistExpandable && !Radio84076_PlaylistManager.isSavingOrExpanding(this))
		{
			savePlaylist();
		}    		
		if (loadTask != null)
		{
			loadTask.cancel(true);
			loadTask = null;
		}
    	// Unbinding also covers a request still in flight, and both flags are reset so onStart
    	// binds again.
    	if (isBound || bindRequested)
		{
			unbindService(playbackConnection);
    		isBound = false;
			bindRequested = false;
    	}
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
		if (playlistReceiver != null)
		{
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		// The cached views are dropped so that the next start looks them up again.
		trackTitleView = null;
		seekBar = null;
		hideProgressAction();
		ActivityHelper.onStop(this);
	}

	/* Triggered when the user navigates away from this Activity, for example if they 
	 * press the home or app switch button. */
    @Override
    protected void onUserLeaveHint() {
        AudioService audioService = this.audioService;
    }
	/** Whether the service should start playing by itself once it holds this screen's playlist. */
	static boolean isAutoStart() {
		return playbackAutoStart;
	}
}
