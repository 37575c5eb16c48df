/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome with a broadcast. Load reads a stored playlist through PlaylistStore
 * and rejects it as stale when its timestamp falls outside the allowed age. Expand rebuilds the
 * current playlist with tracks taken from four string-array resources through PlaylistBuilder, and
 * can then save the result. Save writes the current playlist to a named file. The static
 * currentPlaylist is the shared state: load and expand replace it, while expand and save read it,
 * so those two need an earlier load or setCurrentPlaylist call. Every status change is also
 * written to private SharedPreferences, so the static status helpers can check progress from any
 * context.
 */
package com.mivorio.dev456237.app427487;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio84078_PlaylistManager extends IntentService {
	/**
	 * An intent with one of these actions picks a branch in onHandleIntent, except CANCEL, which
	 * takes effect in onStartCommand.
	 */
	public static final String ACTION_LOAD = "com.mivorio.dev456237.app427487.Radio84078.PlaylistManager.action.LOAD";
	public static final String ACTION_SAVE = "com.mivorio.dev456237.app427487.Radio84078.PlaylistManager.action.SAVE";
	public static final String ACTION_EXPAND = "com.mivorio.dev456237.app427487.Radio84078.PlaylistManager.action.EXPAND";
	public static final String ACTION_CANCEL = "com.mivorio.dev456237.app427487.Radio84078.PlaylistManager.action.CANCEL";

	/**
	 * All broadcasts use CATEGORY_DEFAULT; LOADED and SAVED carry the filename, EXPANDED carries
	 * the playlist id, and NOT_LOADED and ERROR carry the status name.
	 */
	public static final String BROADCAST_PREFIX = "com.mivorio.dev456237.app427487.Radio84078.PlaylistManager.broadcast.";
	public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";

	/**
	 * Unlike the action and broadcast prefixes, this prefix has no per-station segment.
	 */
	public static final String EXTRA_PREFIX = "com.mivorio.dev456237.app427487.PlaylistManager.extra.";
	public static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	public static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";

	/**
	 * Name of the private SharedPreferences file; the SETTINGS_STATUS key holds a PlaylistStatus
	 * constant name.
	 */
	private static final String SETTINGS_FILENAME = "com.mivorio.dev456237.app427487.Radio84078.PlaylistManager";
	private static final String SETTINGS_STATUS = "STATUS";

	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day, used when a LOAD intent has no max-age extra.
	 */
	private static final long DEFAULT_MAX_AGE_MILLISECS = 24L * 60L * 60L * 1000L;

	/**
	 * Static, so it outlives a single service instance; IntentService stops itself once its queue
	 * is empty, and the playlist is kept for later requests in the same process.
	 */
	private static Playlist currentPlaylist = null;

	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
	 * runs on the worker thread.
	 */
	private volatile boolean cancelled;
	private volatile PlaylistStore fileStore;
	private volatile PlaylistBuilder expander;
	/**
	 * Holds the last status set; broadcastError and the NOT_LOADED broadcast report it.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	public Radio84078_PlaylistManager() {
		super("Radio84078_PlaylistManager");
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Returns null for a missing file, an IO error, a stale file or a failed conversion, and sets
	 * a matching status in each case. If the store reports cancelled or failed, the status is not
	 * changed here.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist loaded_playlist = null;

		fileStore = new PlaylistStore();
		if (fileStore != null) {
			try {
				// The time is taken before the read, so age is measured from the start of the
				// load.
				long now = System.currentTimeMillis();
				fileStore.load(this, filename);
				if (!fileStore.isCancelled() && !fileStore.isFailed()) {
					long age = now - fileStore.timestamp;
					// maxAge of 0 or less turns off the age check. Example: maxAge 86,400,000 and
					// a timestamp written 90,000,000 ms ago gives age 90,000,000 > maxAge, so the
					// status is STALE and null is returned.
					if (maxAge > 0 && (age < 0 || age > maxAge)) {
						// timestamp is in the future, or is too old
						setStatus(PlaylistStatus.STALE);
					} else {
						loaded_playlist = fileStore.toPlaylist(this);
						setStatus(loaded_playlist != null ? PlaylistStatus.FRESH : PlaylistStatus.ERROR_LOADING);
					}
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return loaded_playlist;
	}

	/**
	 * Returns UNKNOWN when the key has never been written; Enum.valueOf throws
	 * IllegalArgumentException if the stored string is not a constant name.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences settings = context.getSharedPreferences(SETTINGS_FILENAME, Context.MODE_PRIVATE);
		if (settings != null && settings.contains(SETTINGS_STATUS)) {
			status = PlaylistStatus.valueOf(settings.getString(SETTINGS_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Needs a non-null playlist and a non-empty filename. Bad input or an IOException leads to
	 * ERROR_SAVING and an error broadcast; the return after success skips that tail.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// Stored in the field so onDestroy and a cancel see the store doing the save;
			// onDestroy leaves it alone while the status is SAVING.
			fileStore = new PlaylistStore(playlist);
			if (fileStore != null) {
				try {
					fileStore.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					Intent broadcast_intent = new Intent();
					broadcast_intent.setAction(BROADCAST_PLAYLIST_SAVED);
					broadcast_intent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcast_intent.putExtra(EXTRA_FILENAME, filename);
					sendBroadcast(broadcast_intent);
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * The field is set first so a following broadcastError reports the new status; commit writes
	 * synchronously, so readStatus on another thread sees the value once this returns.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences settings = getSharedPreferences(SETTINGS_FILENAME, Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(SETTINGS_STATUS, status.name());
				editor.commit();
			}
		}
	}

	/**
	 * Sends whatever status is current, so callers set the status before calling this.
	 */
	private void broadcastError(String filename, String playlist_id) {
		Intent broadcast_intent = new Intent();
		broadcast_intent.setAction(BROADCAST_ERROR);
		broadcast_intent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast_intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			broadcast_intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlist_id != null) {
			broadcast_intent.putExtra(EXTRA_PLAYLIST_ID, playlist_id);
		}
		sendBroadcast(broadcast_intent);
	}

	/**
	 * These helpers read the persisted status rather than the field, so they work without a
	 * running service instance.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// A running or pending store is flagged cancelled only when no save is in progress, so
		// destroying the service does not cut a save short.
		if (status != PlaylistStatus.SAVING && fileStore != null) {
			if (fileStore.isRunning() || fileStore.isPending()) {
				fileStore.cancelReason = CancelReason.CANCELLED;
			}
		}
		if (expander != null && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// A missing extra gives one day; an extra of 0 turns off the age check in
				// loadPlaylist.
				final long max_age = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					Playlist loaded_playlist = loadPlaylist(filename, max_age);
					// Cancellation is checked before the result, so a cancel wins even when a
					// playlist came back; expander may still hold a builder from an earlier expand
					// in this instance.
					if (cancelled || (fileStore != null && fileStore.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (loaded_playlist != null) {
						if (loaded_playlist != null) {
							Intent broadcast_intent = new Intent();
							broadcast_intent.setAction(BROADCAST_PLAYLIST_LOADED);
							broadcast_intent.addCategory(Intent.CATEGORY_DEFAULT);
							// Replaced before the broadcast, so a receiver calling
							// getCurrentPlaylist sees the new playlist.
							currentPlaylist = loaded_playlist;
							broadcast_intent.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(broadcast_intent);
						}
					} else {
						Intent broadcast_intent = new Intent();
						broadcast_intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						broadcast_intent.addCategory(Intent.CATEGORY_DEFAULT);
						// The status here is whatever loadPlaylist left, such as STALE, NOT_FOUND
						// or ERROR_LOADING, or LOADING if the store failed.
						broadcast_intent.putExtra(EXTRA_STATUS, status.name());
						broadcast_intent.putExtra(EXTRA_FILENAME, filename);
						sendBroadcast(broadcast_intent);
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Local copy, so a setCurrentPlaylist call during the build does not change the
				// playlist being expanded.
				final Playlist temp_playlist = currentPlaylist;
				Playlist expanded_playlist = null;
				if (temp_playlist != null) {
					final String playlist_id = temp_playlist.getId();
					// Missing ids default to 0, which is never a valid resource id, so
					// getStringArray throws Resources.NotFoundException for it.
					final int files_res_id = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titles_res_id = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptions_res_id = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int track_types_res_id = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// Saves only when the extra is true and the filename is not empty; a null
					// filename passes this test, and savePlaylist then reports ERROR_SAVING.
					final boolean save_after_expanding = !"".equals(filename)
							&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					// Set by a CANCEL intent in onStartCommand; the return skips the result checks
					// below.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, temp_playlist.getId());
						expanded_playlist = null;
						return;
					} else {
						if (temp_playlist != null) {
							final Resources resources = getResources();
							if (resources != null) {
								expander = new PlaylistBuilder(temp_playlist.getId(), temp_playlist.getTitle());
								if (expander != null) {
									final String[] files = resources.getStringArray(files_res_id);
									final String[] titles = resources.getStringArray(titles_res_id);
									final String[] descriptions = resources.getStringArray(descriptions_res_id);
									final String[] track_types = resources.getStringArray(track_types_res_id);
									// Keeps the id and title passed to the builder, copies
									// description, repeat mode, playlist mode and start position,
									// then adds tracks from the four arrays.
									expanded_playlist = expander.setDescription(temp_playlist.getDescription())
											.setRepeatMode(temp_playlist.getRepeatMode())
											.withPlaylistMode(temp_playlist.getPlaylistMode())
											.setStartPosition(temp_playlist.getStartPosition())
											.addTracks(files, titles, descriptions, track_types).build();
								}
							}
						}
					}
					// A builder cancelled during build wins over any playlist it returned.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist_id);
					} else if (expanded_playlist != null) {
						// EXPANDED is set and broadcast before the optional save, so listeners get
						// EXPANDED even if the save then ends in ERROR_SAVING.
						setStatus(PlaylistStatus.EXPANDED);
						if (expanded_playlist != null) {
							Intent broadcast_intent = new Intent();
							broadcast_intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcast_intent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = expanded_playlist;
							broadcast_intent.putExtra(EXTRA_PLAYLIST_ID, expanded_playlist.getId());
							sendBroadcast(broadcast_intent);
						}
						if (save_after_expanding) {
							savePlaylist(expanded_playlist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlist_id);
					}
				} else {
					// No current playlist, so the error broadcast carries neither id nor filename.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// savePlaylist sets SAVING again when its inputs are valid, and ERROR_SAVING when
				// they are not.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
			}
		}
	}

	/**
	 * Runs on the main thread before the intent is queued, so a cancel can reach a store or
	 * builder the worker is using. The cancel intent is still passed to super and queued, and its
	 * branch in onHandleIntent does nothing. cancelled stays true for the rest of this instance.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (fileStore != null) {
					fileStore.cancelReason = CancelReason.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}

		return super.onStartCommand(intent, flags, startId);

	}
}
