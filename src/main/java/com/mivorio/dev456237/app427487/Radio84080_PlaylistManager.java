/*
 * Handles load, expand and save actions for playlists on a single IntentService worker thread, one
 * intent at a time. Loading goes through PlaylistStore with an age limit, and expanding feeds the
 * current playlist's ads, bumpers and sweepers plus resource-listed tracks into PlaylistBuilder.
 * Saving writes the current playlist to a named file. Outcomes reach other code through the static
 * currentPlaylist, a status name stored in this class's own preferences file, and broadcasts.
 * CANCEL is intercepted in onStartCommand on the main thread, where it flags the running store or
 * builder.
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

public class Radio84080_PlaylistManager extends IntentService {

	public Radio84080_PlaylistManager() {
		super("Radio84080_PlaylistManager");
		
	}
	
	/**
	 * Static, so it survives the service instance that filled it; getCurrentPlaylist returns it,
	 * LOAD and EXPAND overwrite it on success, and EXPAND and SAVE start from it.
	 */
	private static Playlist currentPlaylist = null;
	
	/**
	 * The in-memory copy feeds the STATUS extra of error and not-loaded broadcasts and the SAVING
	 * check in onDestroy.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Volatile because main-thread callbacks read store and expander while the worker thread in
	 * onHandleIntent assigns them.
	 */
	private volatile PlaylistStore store;
	
	private volatile PlaylistBuilder expander;

	/**
	 * Once a CANCEL sets this it stays set, so each later LOAD in this instance, and each EXPAND
	 * with a current playlist, ends as cancelled.
	 */
	private volatile boolean cancelled;
	
	/**
	 * Gives back a playlist only for a completed, uncancelled load whose data passes the age test,
	 * otherwise null; a store that reports failure or cancel without throwing leaves the status
	 * unchanged.
	 */
	private Playlist loadPlaylist(String fileName, long maxAge) {
		Playlist playlist = null;
		store = new PlaylistStore();
		if (store != null ) {
			try {
				// Measured before loading, so load time is not added to the age.
				long timeNow = System.currentTimeMillis();
				store.load (this, fileName);
				if (!store.isCancelled() && !store.isFailed()) {
					long age = timeNow - store.timestamp;
					// maxAge at or below zero disables the limit, and a timestamp in the future
					// gives a negative age and counts as stale. For example, maxAge 86400000 and
					// age 100000000 give STALE and a null result.
					if ( (maxAge > 0) && ((age < 0) || (age > maxAge))) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = store.toPlaylist(this);
						setStatus(playlist != null ? PlaylistStatus.FRESH : PlaylistStatus.ERROR_LOADING);
					}
				}
			} catch (FileNotFoundException e) {
				// NOT_FOUND is kept apart from ERROR_LOADING, so the not-loaded broadcast shows
				// which one happened.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Returns UNKNOWN until setStatus has stored something in this class's preferences file; an
	 * unrecognized stored name makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus getStatus(ContextWrapper ctxt) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = ctxt.getSharedPreferences(
				"com.mivorio.dev456237.app427487.Radio84080.PlaylistManager", Context.MODE_PRIVATE);
		if ( (prefs != null) && (prefs.contains("STATUS")) ) {
			result = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return result;
	}

	static boolean isExpanding(ContextWrapper ctxt) {
		return (getStatus(ctxt) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper ctxt) {
		PlaylistStatus currentStatus = getStatus(ctxt);
		return ( (currentStatus == PlaylistStatus.LOADING) || ( currentStatus == PlaylistStatus.EXPANDING));
	}

	static boolean isSavingOrExpanding(ContextWrapper ctxt) {
		PlaylistStatus currentStatus = getStatus(ctxt);
		return ( (currentStatus == PlaylistStatus.SAVING) || ( currentStatus == PlaylistStatus.EXPANDING));
	}

	/**
	 * Replaces the shared playlist that EXPAND and SAVE read next.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist  = playlist;
	}

	/**
	 * Needs a non-null playlist and a non-empty file name. A successful write ends with SAVED, a
	 * PLAYLIST_SAVED broadcast and an early return; anything else ends with ERROR_SAVING and an
	 * error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String fileName) {
		if ( (playlist != null) && (fileName != null) && (!"".equals(fileName))) {
			setStatus(PlaylistStatus.SAVING);
			store = new PlaylistStore(playlist);
			if (store != null) {
				try {
					store.save(this, fileName);
					setStatus(PlaylistStatus.SAVED);
					
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction("com.mivorio.dev456237.app427487.Radio84080.PlaylistManager.broadcast.PLAYLIST_SAVED");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.FILENAME", fileName);
					sendBroadcast(broadcastIntent);

					// Without this return, a successful save would also fall through to the error
					// status and broadcast.
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(fileName, null);
	}
	
	/**
	 * Uses commit rather than apply, so the write to disk finishes before the job continues.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		// Save the status in shared preferences - this is read back by getStatus().
		SharedPreferences prefs = getSharedPreferences(
				"com.mivorio.dev456237.app427487.Radio84080.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null ) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", newStatus.name());
				editor.commit();
			}
		}
	}

	/**
	 * Reads the status field, so callers set the status first; the file name and ID extras are
	 * skipped when null.
	 */
	private void broadcastError(String fileName, String playlistID) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.mivorio.dev456237.app427487.Radio84080.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.STATUS", status.name());
		if (fileName != null) {
			broadcastIntent.putExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.FILENAME", fileName);
		}
		if (playlistID != null) {
			broadcastIntent.putExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.PLAYLIST_ID", playlistID);
		}
		sendBroadcast(broadcastIntent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// Running on the main thread, this can flag a job the worker is still busy with; the
		// cancel intent is still queued by super, and onHandleIntent ignores it.
		if (intent != null) {
			// Check the first action (before we get into onHandleIntent()) to see if we have been asked to cancel.
			String action = intent.getAction();
			if ("com.mivorio.dev456237.app427487.Radio84080.PlaylistManager.action.CANCEL".equals(action)) {
				// Make sure the service knows we had a request to cancel...
				cancelled = true;
				
				// Tell the store and/or builder to cancel.
				if (store != null) {
					store.cancelReason = CancelReason.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				
				// Stop the service.
				stopSelf();
			}
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
		if (status != PlaylistStatus.SAVING) {
			if ( (store != null) && (store.isPending() || store.isRunning())) {
				// Tell the store to cancel. (Ignore this if we're saving, because we don't want to cancel that.)
				store.cancelReason = CancelReason.CANCELLED;
			}
		}
		// Tell the builder to cancel...
		if (expander != null && (expander.isPending() || expander.isRunning()) ) {
			expander.cancel();
		}
		
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			
			String action = intent.getAction();
			Playlist playlist = null;

			// On LOAD, a returned playlist gives PLAYLIST_LOADED, a null result gives
			// PLAYLIST_NOT_LOADED with the status, and a missing name or a seen cancel gives an
			// error broadcast.
			if ("com.mivorio.dev456237.app427487.Radio84080.PlaylistManager.action.LOAD".equals(action)) {
				// Load the playlist back from storage
				setStatus(PlaylistStatus.LOADING);
				String fileName = intent.getStringExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.FILENAME");
				// The default limit, 86400000 ms, is one day.
				long maxAge = intent.getLongExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				if ((fileName == null) || ("".equals(fileName))) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
				} else {
					
					playlist = loadPlaylist(fileName, maxAge);
					// Check that we haven't cancelled in this or any other thread.
					if ( cancelled || (store != null && store.isCancelled()) || 
							(expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fileName, null);
					} else {
						if (playlist != null) {
							if (playlist != null ) {
								// Broadcast that we have a playlist.
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction("com.mivorio.dev456237.app427487.Radio84080.PlaylistManager.broadcast.PLAYLIST_LOADED");
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

								// Set before broadcasting, so receivers reading getCurrentPlaylist
								// get this playlist.
								currentPlaylist = playlist;
								
								// Put the file name in an extra
								broadcastIntent.putExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.FILENAME", fileName);
								
								sendBroadcast(broadcastIntent);
							}
						} else {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.mivorio.dev456237.app427487.Radio84080.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Here the status is STALE, NOT_FOUND or ERROR_LOADING, or still
							// LOADING when the store failed without throwing.
							broadcastIntent.putExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.STATUS", status.name());
							// Put the file name in an extra
							broadcastIntent.putExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.FILENAME", fileName);
							sendBroadcast(broadcastIntent);
						}
					}
				}
			} else if ("com.mivorio.dev456237.app427487.Radio84080.PlaylistManager.action.EXPAND".equals(action)) {

				// EXPAND rebuilds the current playlist with tracks from resource arrays, publishes
				// the result and saves it if asked; with no current playlist it reports
				// ERROR_EXPANDING.
				setStatus(PlaylistStatus.EXPANDING);
				
				// Captured early so later error broadcasts can carry the ID after playlist becomes
				// null.
				String id = null;
				playlist = currentPlaylist;
				if (playlist != null) {
					id = playlist.getId();
				
					int fileListResourceID = intent.getIntExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.FILES_RES_ID", 0);
					int titleListResourceID = intent.getIntExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descListResourceID = intent.getIntExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int typeListResourceID = intent.getIntExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String playlistFileName = intent.getStringExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.FILENAME");
					boolean saveAfter = false;
					// A null file name passes this test, so the save flag is read anyway and
					// savePlaylist then fails with ERROR_SAVING.
					if (!"".equals(playlistFileName)) {
						saveAfter = intent.getBooleanExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					}

					// A cancel that arrived before expansion starts sends its error here and ends
					// the request.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						playlist = null;
						return;
					} else if (playlist == null) {
						playlist = null;
					} else {
						
						// Expand the playlist.
						
						Resources r = getResources();
						if (r == null) {
							playlist = null;
						} else {
							expander = new PlaylistBuilder(playlist.getId(), playlist.getTitle());	
							if (expander == null) {
								playlist = null;
							} else {
								// Absent resource ID extras are 0; the four arrays reach addTracks
								// after the ads, bumpers and sweepers are added.
								String[] fileList = r.getStringArray(fileListResourceID);
								String[] titleList = r.getStringArray(titleListResourceID);
								String[] descList = r.getStringArray(descListResourceID);
								String[] typeList = r.getStringArray(typeListResourceID);

								// Build the bare expanded playlist...
								playlist = expander
										// Make the playlist continuous...
										.setContinuous(playlist.isContinuous())
										// Add all of the ads...
										.addAll(playlist.getAds())
										// Add all of the bumpers...
										.addAll(playlist.getBumpers())
										// Add all of the sweepers...
										.addAll(playlist.getSweepers())
										// Add the files specified...
										.addTracks(fileList, titleList, descList, typeList)
										.build();
							}
						}
					}
					
					// Checking cancel first means a cancelled build is reported as cancelled even
					// when build returned a playlist.
					if ((expander != null) && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, id);
					} else if (playlist == null) {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, id);
					} else {
						// Status goes to EXPANDED before the broadcast, and a following save moves
						// it to SAVING and then SAVED or ERROR_SAVING.
						setStatus(PlaylistStatus.EXPANDED);

						if (playlist != null) {
							// Broadcast that we have a playlist.
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.mivorio.dev456237.app427487.Radio84080.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

							// The expanded playlist becomes the shared one, so later EXPAND or
							// SAVE requests use it.
							currentPlaylist = playlist;
							
							// Put the ID in an extra
							broadcastIntent.putExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());

							sendBroadcast(broadcastIntent);
						}
						
						if (saveAfter) {
							// Save it for next time...
							savePlaylist(playlist, playlistFileName);
						}
						
					}
				} else {
					// Without a current playlist, the error broadcast has no ID or file name to
					// include.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("com.mivorio.dev456237.app427487.Radio84080.PlaylistManager.action.SAVE".equals(action)) {
				// SAVE takes currentPlaylist as it stands; savePlaylist repeats SAVING and fails
				// with ERROR_SAVING on a null playlist or a missing or empty name.
				setStatus(PlaylistStatus.SAVING);
				playlist = currentPlaylist;
				String fileName = intent.getStringExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.FILENAME");
				savePlaylist(playlist, fileName);
			}
		}
	}

}
