/*
 * Runs playlist load, expand and save requests one at a time on a worker thread, and hands results
 * back through broadcasts and a static current playlist. onHandleIntent dispatches on the action.
 * LOAD reads a saved file through PlaylistStore and rejects it if it is too old. EXPAND rebuilds
 * the current playlist with PlaylistBuilder, adding tracks from string-array resources, and may
 * then save it. SAVE writes the current playlist to a file. Each step records a PlaylistStatus
 * both in a field and in private shared preferences. A CANCEL request is caught in onStartCommand
 * on the main thread; it flags the work in progress and stops the service.
 */
package com.mivorio.dev456237.app427487;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.IOException;

/**
* Service to handle long-running, asynchronous tasks delegated by an Activity
* in a separate thread.
*/
public class Radio84074_PlaylistManager extends IntentService {

	/**
	 * Last status passed to setStatus. broadcastError and the PLAYLIST_NOT_LOADED broadcast send
	 * its name, so it must be set before they run. It is volatile because onDestroy reads it on
	 * the main thread while the worker thread writes it.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Store used by the most recent load or save. It is replaced on each call and read from the
	 * main thread so it can be cancelled.
	 */
	private volatile PlaylistStore playlistStore;
	
	/**
	 * Builder used by the most recent expansion, kept so a cancel request or onDestroy can stop
	 * it.
	 */
	private volatile PlaylistBuilder playlistExpander;

	/**
	 * Static, so the playlist outlives this service instance and is shared with callers through
	 * getCurrentPlaylist and setCurrentPlaylist. EXPAND and SAVE work on whatever it holds.
	 */
	private static Playlist currentPlaylist;

	/**
	 * Set only in onStartCommand and never cleared. Once a cancel arrives, every later LOAD or
	 * EXPAND handled by this instance ends as cancelled.
	 */
	private volatile boolean cancelRequested;

    public Radio84074_PlaylistManager() {
        super("Radio84074_PlaylistManager");
    }
    
    @Override
    public void onCreate() {
    	super.onCreate();
    }
    
    @Override
    public void onDestroy() {
    	// A store that is still pending or running is marked cancelled, unless the status is
    	// SAVING, so a save under way is not marked cancelled.
    	if (status != PlaylistStatus.SAVING && playlistStore != null && (playlistStore.isPending() || playlistStore.isRunning())) {
    		playlistStore.cancelReason = CancelReason.CANCELLED;
    	}
    	
    	if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
    		playlistExpander.cancel();
    	}
    	
    	super.onDestroy();
    }

    /**
     * @return The current playlist.
     */
    static Playlist getCurrentPlaylist() {
    	return currentPlaylist;
    }
    
    /**
     * Returns the playlist read from the file, or null, and sets the status to NOT_FOUND,
     * ERROR_LOADING, STALE or FRESH to explain the outcome. When the store ends cancelled or
     * failed without throwing, it returns null and leaves the status as it was.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
    	Playlist playlist = null;
    	playlistStore = new PlaylistStore();
    	
    	if (playlistStore != null) {
    		try {
    			// now is read before load, so time spent loading is not counted in the file's age.
    			long now = System.currentTimeMillis();
    			playlistStore.load(this, filename);
    			
    			if (!playlistStore.isCancelled() && !playlistStore.isFailed()) {
        			long ageOfFile = now - playlistStore.timestamp;
	    			// A maxAgeMillis of zero or less turns the age test off. With the one-day
	    			// default of 86,400,000 ms, a file saved 90,000,000 ms ago is stale. A
	    			// timestamp later than now gives a negative age, which is also treated as
	    			// stale.
	    			if (maxAgeMillis > 0 && (ageOfFile < 0 || ageOfFile > maxAgeMillis)) {
		    			// Older than max. Don't use the saved version.
		    			setStatus(PlaylistStatus.STALE);
	    			}
	    			else {
		    			// Get a Playlist from the file.
		    			playlist = playlistStore.toPlaylist(this);
		    			// toPlaylist can return null even when loading did not fail, and that case
		    			// counts as ERROR_LOADING.
		    			setStatus(playlist != null ? PlaylistStatus.FRESH : PlaylistStatus.ERROR_LOADING);
	    			}
    			}
    		}
    		catch(java.io.FileNotFoundException ex) {
    			setStatus(PlaylistStatus.NOT_FOUND);
    		}
    		catch (java.io.IOException ex) {
    			ex.printStackTrace();
    			setStatus(PlaylistStatus.ERROR_LOADING);
    		}
    	}
    	
    	return playlist;
    }
    
    static PlaylistStatus getStatus(ContextWrapper context) {
    	// The service is asynchronus and may have just been created, so it
    	// won't be able to supply the status. Instead, static methods in this
    	// class can read the status from shared preferences.
    	
    	PlaylistStatus status = PlaylistStatus.UNKNOWN;
    	
    	// Must be the same preferences file and key that setStatus writes.
    	SharedPreferences prefs = context.getSharedPreferences("com.mivorio.dev456237.app427487.Radio84074.PlaylistManager", Context.MODE_PRIVATE);
    	// Without a stored status the result is UNKNOWN. A stored name that matches no
    	// PlaylistStatus makes valueOf throw IllegalArgumentException.
    	if (prefs != null && prefs.contains("STATUS")) {
    		String s = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
    		status = PlaylistStatus.valueOf(s);
    	}
    	
    	return status;
    }
    
    static void setCurrentPlaylist(Playlist newPlaylist) {
    	currentPlaylist = newPlaylist;
    }

	/**
	 * Writes the playlist to the named file. Success is reported as SAVED with a PLAYLIST_SAVED
	 * broadcast, failure as ERROR_SAVING with an error broadcast. A null playlist or a null or
	 * empty filename fails before anything is written.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
    	if (playlist == null || filename == null || "".equals(filename)) {
	    	setStatus(PlaylistStatus.ERROR_SAVING);
	    	broadcastError(filename, null);
	    	return;
    	}
    		
    	setStatus(PlaylistStatus.SAVING);
    	
    	playlistStore = new PlaylistStore(playlist);
    	if (playlistStore == null) {
	    	return;
    	}
    	
    	try {
			playlistStore.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			
			// Broadcast an intent with the name of the updated cache file.
			Intent broadcastIntent = new Intent();
			broadcastIntent.setAction("com.mivorio.dev456237.app427487.Radio84074.PlaylistManager.broadcast.PLAYLIST_SAVED");
			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			broadcastIntent.putExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.FILENAME", filename);
			sendBroadcast(broadcastIntent);
		} 
    	catch (IOException e) {
			e.printStackTrace();
	    	setStatus(PlaylistStatus.ERROR_SAVING);
	    	broadcastError(filename, null);
		}
    }
    
    /**
     * Keeps the field and the shared preferences in step. commit writes synchronously, so a
     * getStatus call made after this returns sees the new value.
     */
    private void setStatus(PlaylistStatus status) {
    	this.status = status;
    	
    	SharedPreferences prefs = getSharedPreferences("com.mivorio.dev456237.app427487.Radio84074.PlaylistManager", Context.MODE_PRIVATE);
    	if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
    	}
    }

    /**
     * Sends the ERROR broadcast with the current status name, plus whichever of filename and
     * playlistId is non-null. Callers therefore set the failure status first.
     */
    private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.mivorio.dev456237.app427487.Radio84074.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			broadcastIntent.putExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(broadcastIntent);
    }
    
    
    /**
     * Each of these three helpers is true only while the last stored status is one of the busy
     * values it checks. Any finished, failed or cancelled status makes them false.
     */
    static boolean isExpanding(ContextWrapper context) {
    	PlaylistStatus status = getStatus(context);
    	return status == PlaylistStatus.EXPANDING;
    }
    
    static boolean isLoadingOrExpanding(ContextWrapper context) {
    	PlaylistStatus status = getStatus(context);
    	return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }
    
    static boolean isSavingOrExpanding(ContextWrapper context) {
    	PlaylistStatus status = getStatus(context);
    	return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Runs on the main thread before the intent is queued, so a cancel takes effect at once
     * instead of waiting behind the work it is meant to stop.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	if (intent != null) {
	        final String action = intent.getAction();
	        if ("com.mivorio.dev456237.app427487.Radio84074.PlaylistManager.action.CANCEL".equals(action)) {
	        	cancelRequested = true;
	        	
	        	if (playlistStore != null) {
	        		// Marking the store cancelled lets a load under way end early. LOAD checks
	        		// isCancelled after loadPlaylist returns.
	        		playlistStore.cancelReason = CancelReason.CANCELLED;
	        	}
	        	
	    		if (playlistExpander != null) {
	        		playlistExpander.cancel();
	    		}

	        	// Asks the system to stop the service. onDestroy then also cancels any work still
	        	// pending or running.
	        	stopSelf();
	        }
    	}

        // The CANCEL intent is still passed on to IntentService, and its branch in onHandleIntent
        // does nothing.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * IntentService calls this on its worker thread for one queued intent at a time, so LOAD,
     * EXPAND and SAVE never overlap within an instance.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            
            if ("com.mivorio.dev456237.app427487.Radio84074.PlaylistManager.action.LOAD".equals(action)) {
               	// LOADING is stored before the filename check, so getStatus reports the request as
               	// busy right away.
               	setStatus(PlaylistStatus.LOADING);
            	final String filename = intent.getStringExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.FILENAME");
            	// The default maximum age is one day: 24 × 60 × 60 × 1000 = 86,400,000 ms.
            	final long maxAgeMillis = intent.getLongExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.MAX_AGE_MILLISECS", 24 * 60 * 60 * 1000);
            	if (filename != null && !"".equals(filename)) {
	                Playlist newPlaylist = loadPlaylist(filename, maxAgeMillis);
	                // The work counts as cancelled if a cancel request arrived or either worker
	                // object reports itself cancelled, even when a playlist was read.
	                if (!cancelRequested && (playlistStore == null || !playlistStore.isCancelled()) && (playlistExpander == null || !playlistExpander.isCancelled())) {
		                if (newPlaylist != null) {
		                	if (newPlaylist != null) {
		    					// Broadcast an intent with the name of the updated cache file.
		    					Intent broadcastIntent = new Intent();
		    					broadcastIntent.setAction("com.mivorio.dev456237.app427487.Radio84074.PlaylistManager.broadcast.PLAYLIST_LOADED");
		    					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		    					
		    					// The static playlist is set before broadcasting, so receivers can
		    					// read it from getCurrentPlaylist.
		    					currentPlaylist = newPlaylist;
		    					broadcastIntent.putExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.FILENAME", filename);
		    					sendBroadcast(broadcastIntent);
		                	}
		                }
		                else {
	    					// Broadcast an intent saying the playlist was not loaded.
	    					Intent broadcastIntent = new Intent();
	    					broadcastIntent.setAction("com.mivorio.dev456237.app427487.Radio84074.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	    					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
	    					// This is the status loadPlaylist set, so receivers learn the reason,
	    					// for example STALE or NOT_FOUND.
	    					broadcastIntent.putExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.STATUS", status.name());
	    					broadcastIntent.putExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.FILENAME", filename);
	    					
		                	sendBroadcast(broadcastIntent);
		                }
	                }
	                else { 
	                	setStatus(PlaylistStatus.CANCELLED_LOADING);
	                	broadcastError(filename, null);
	                }
            	}
            	else {
                	setStatus(PlaylistStatus.ERROR_LOADING);
                	broadcastError(filename, null);
            	}
            }
            else if ("com.mivorio.dev456237.app427487.Radio84074.PlaylistManager.action.EXPAND".equals(action)) {
               	setStatus(PlaylistStatus.EXPANDING);
                // EXPAND works on the static playlist, so a LOAD or setCurrentPlaylist must have
                // filled it first. Otherwise it ends as ERROR_EXPANDING.
                Playlist playlist = currentPlaylist;
                if (playlist != null) {
                	final String playlistId = playlist.getId();
                   	// Each of the four IDs must name a string-array resource. A missing extra
                   	// yields 0, and getStringArray throws Resources.NotFoundException for an ID
                   	// that names no resource.
                   	final int filesResID = intent.getIntExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.FILES_RES_ID", 0);
                   	final int titlesResID = intent.getIntExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.TITLES_RES_ID", 0);
                   	final int descriptionsResID = intent.getIntExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                	final int trackTypesResID = intent.getIntExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                	final String filename = intent.getStringExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.FILENAME");
                	boolean saveAfterExpanding = false;
                	// A null filename passes this test, and savePlaylist then reports
                	// ERROR_SAVING.
                	if (!"".equals(filename)) {
                		saveAfterExpanding = intent.getBooleanExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                	}
	               	Playlist extendedPlaylist = null;
	                // A cancel received before the build starts ends here with
	                // CANCELLED_EXPANDING.
	                if (cancelRequested) {
	                	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	                	broadcastError(null, playlist.getId());
	                	return;
	                }
	                else if (playlist != null) {
	                	Resources r = getResources();
	                	if (r != null) {
		                	playlistExpander = new PlaylistBuilder(playlist.getId(), playlist.getTitle());
		                	if (playlistExpander != null) {
			                	String[] files = r.getStringArray(filesResID);
			                	String[] titles = r.getStringArray(titlesResID);
			                	String[] descriptions = r.getStringArray(descriptionsResID);
			                	String[] trackTypes = r.getStringArray(trackTypesResID);
			                	// The new playlist keeps the id, title, description, image, tracks
			                	// and options of the current one, and adds tracks built from the
			                	// four arrays.
			                	extendedPlaylist = playlistExpander
			                			.setDescription(playlist.getDescription())
			                			.setImage(playlist.getImage())
			                			.setTracks(playlist.getTracks())
			                			.setOptions(playlist.getOptions())
				                		.addTracks(files, titles, descriptions, trackTypes)
				                		.build();
		                	}
	                	}
	                }
	                // A cancel during the build takes priority over any result the build returned.
	                if (playlistExpander != null && playlistExpander.isCancelled()) {
	                	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	                	broadcastError(null, playlistId);
	                }
	                else if (extendedPlaylist != null) {
	                	setStatus(PlaylistStatus.EXPANDED);
	                	if (extendedPlaylist != null) {
	    					// Broadcast an intent saying the playlist was extended.
	    					Intent broadcastIntent = new Intent();
	    					broadcastIntent.setAction("com.mivorio.dev456237.app427487.Radio84074.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	    					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
	    					
	    					// Set before the broadcast so receivers see the expanded playlist.
	    					currentPlaylist = extendedPlaylist;
	    					broadcastIntent.putExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.PLAYLIST_ID", extendedPlaylist.getId());
	    					sendBroadcast(broadcastIntent);
	                	}
	                	if (saveAfterExpanding) {
	                		// The save runs after the PLAYLIST_EXPANDED broadcast, so receivers
	                		// may get that broadcast before the save finishes.
	                		savePlaylist(extendedPlaylist, filename);
	                	}
	                }
	                else {
	                	setStatus(PlaylistStatus.ERROR_EXPANDING);
	                	broadcastError(null, playlistId);
	                }
                }
                else {
                	setStatus(PlaylistStatus.ERROR_EXPANDING);
                	broadcastError(null, null);
                }
            }
            else if ("com.mivorio.dev456237.app427487.Radio84074.PlaylistManager.action.SAVE".equals(action)) {
               	// savePlaylist sets SAVING again, or replaces it with ERROR_SAVING if the playlist
               	// or filename is missing.
               	setStatus(PlaylistStatus.SAVING);
               	
            	savePlaylist(currentPlaylist, intent.getStringExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.FILENAME"));
            }
			else if ("com.mivorio.dev456237.app427487.Radio84074.PlaylistManager.action.CANCEL".equals(action)) {
			}
        }
    }
}
