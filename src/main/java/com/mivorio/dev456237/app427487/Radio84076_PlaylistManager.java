/*
 * Runs playlist load, expand and save requests as a background IntentService, handling queued
 * intents one at a time on its worker thread and choosing the work by action in onHandleIntent. A
 * load reads a file through PlaylistStore and keeps it only when within the requested age. An
 * expansion rebuilds the current playlist with PlaylistBuilder plus four string-array resources,
 * and a save writes the current playlist back through PlaylistStore. Every step records its
 * PlaylistStatus in a field and in private SharedPreferences, which the static helpers read for
 * other components, and every outcome is announced by a broadcast. The result is kept in a static
 * field, so EXPAND and SAVE rely on an earlier LOAD or setCurrentPlaylist, while a CANCEL intent
 * takes effect in onStartCommand as soon as it is delivered.
 */
package com.mivorio.dev456237.app427487;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio84076_PlaylistManager extends IntentService {
    /**
     * Store for the current load or save; written on the worker thread and read on the main thread
     * by onStartCommand and onDestroy, hence volatile.
     */
    private volatile	PlaylistStore		storage;
    private volatile	PlaylistBuilder		expander;
    /**
     * Set by a CANCEL intent and never cleared in this class, so afterwards a LOAD with a filename
     * reports CANCELLED_LOADING and an EXPAND with a current playlist reports CANCELLED_EXPANDING
     * for this instance.
     */
    private	volatile	boolean				cancelled;
    /**
     * Last status set here; broadcastError and the NOT_LOADED broadcast send it and onDestroy
     * checks it for SAVING, while static queries use only the persisted copy.
     */
    private volatile	PlaylistStatus		status			= PlaylistStatus.UNKNOWN;
    /**
     * Holds the last successfully loaded or expanded playlist, the input to EXPAND and SAVE;
     * static, so it outlives one service instance.
     */
    private static		Playlist			currentPlaylist;

    public Radio84076_PlaylistManager() {
        super("Radio84076_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Gives back the playlist only when it loads and is fresh, setting FRESH; otherwise null after
     * NOT_FOUND, STALE or ERROR_LOADING. A cancelled or failed store yields null with the caller's
     * status left in place.
     */
    private Playlist loadPlaylist(String filename, long ageMillis) {
        Playlist    playlist;

        playlist = null;
        if ((storage = new PlaylistStore()) != null) {
            try {
                long currentTime;

                // Taking the time before the load keeps reading time out of the file's age.
                currentTime = System.currentTimeMillis();
                storage.load(this, filename);
                if (storage.isCancelled() || storage.isFailed())
                    return null;

                // Check the file age if limit specified
                long age = currentTime - storage.timestamp;
                // Example: under the default 86,400,000 ms limit a file stamped 3,600,000 ms ago
                // is accepted, while one stamped 90,000,000 ms ago is STALE; a timestamp later
                // than now gives a negative age and is STALE too. A limit of 0 or less skips the
                // check.
                if ((ageMillis <= 0) || ((age >= 0) && (age <= ageMillis))) {
                    playlist = storage.toPlaylist(this);
                    setStatus(playlist != null ? PlaylistStatus.FRESH : PlaylistStatus.ERROR_LOADING);
                } else {
                    setStatus(PlaylistStatus.STALE);
                }
            } catch (FileNotFoundException ex) {
                // FileNotFoundException extends IOException, so this catch must come first for a
                // missing file to be reported as NOT_FOUND.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ex) {
                ex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Lets any component with a Context check progress without a service instance; UNKNOWN when
     * nothing has been stored yet.
     */
    static PlaylistStatus getStatus(ContextWrapper ctx) {
        PlaylistStatus status   = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = ctx.getSharedPreferences("com.mivorio.dev456237.app427487.Radio84076.PlaylistManager", MODE_PRIVATE);
        if ((prefs != null) && prefs.contains("STATUS")) {
            String str = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            // setStatus stores name(), which valueOf maps back; a string matching no constant
            // would make valueOf throw IllegalArgumentException.
            status = PlaylistStatus.valueOf(str);
        }
        return status;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist or a null or empty filename gives ERROR_SAVING and an error broadcast before
     * any store is created.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if ((playlist == null) || (filename == null) || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        // Indicate we are saving and get the storage utility
        setStatus(PlaylistStatus.SAVING);
        // Replaces the load store, so onDestroy now sees this one; it leaves it unmarked while the
        // status is SAVING, but a CANCEL intent still marks it.
        storage = new PlaylistStore(playlist);
        if (storage == null) return;

        // Save the playlist to a file
        try {
            storage.save(this, filename);
            setStatus(PlaylistStatus.SAVED);

            // Broadcast that the playlist was saved
            Intent intent = new Intent();
            intent.setAction("com.mivorio.dev456237.app427487.Radio84076.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.FILENAME", filename);
            sendBroadcast(intent);
        } catch (IOException ex) {
            ex.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * commit is synchronous, so a receiver calling getStatus after any later broadcast reads the
     * value set here.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;

        SharedPreferences           prefs  = this.getSharedPreferences("com.mivorio.dev456237.app427487.Radio84076.PlaylistManager", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * The status extra comes from the field, so callers must set the specific error status before
     * calling; filename and id are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev456237.app427487.Radio84076.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) intent.putExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.FILENAME", filename);
        if (playlistId != null) intent.putExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        sendBroadcast(intent);
    }

    static boolean isExpanding(ContextWrapper ctx) {
        return getStatus(ctx) == PlaylistStatus.EXPANDING;
    }

    /**
     * Reading the persisted status means these answers hold even after the service instance has
     * been destroyed.
     */
    static boolean isLoadingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus  status;

        status = getStatus(ctx);
        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus  status;

        status = getStatus(ctx);
        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Only pending or running work is marked; a store in use while the status is SAVING is not
     * marked, so its save can complete.
     */
    @Override
    public void onDestroy() {
		// Cancel loading the playlist if we are going away
		if ((status != PlaylistStatus.SAVING) &&
            (storage != null) &&
            (storage.isPending() || storage.isRunning())) {
            storage.cancelReason = CancelReason.CANCELLED;
        }

        // Cancel the expander if we are going away
        if ((expander != null) && (expander.isPending() || expander.isRunning()))
            expander.cancel();

        super.onDestroy();
    }

    /**
     * Runs on the worker thread for one queued intent at a time; actions other than LOAD, EXPAND
     * and SAVE do no work here.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev456237.app427487.Radio84076.PlaylistManager.action.LOAD".equals(action)) {
				String filename;
                long   age;

                // LOADING goes out before the filename check, which replaces it with ERROR_LOADING
                // for a null or empty name.
                setStatus(PlaylistStatus.LOADING);
                filename = intent.getStringExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.FILENAME");
                // The default limit is 24 * 60 * 60 * 1000 = 86,400,000 ms, one day.
                age      = intent.getLongExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.MAX_AGE_MILLISECS", 24 * 60 * 60 * 1000);
                if ((filename == null) || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
        
                // Try to load the playlist
				Playlist    playlist = loadPlaylist(filename, age);
				// Cancellation is checked after the load, so it takes precedence even when a
				// playlist was read; expander still refers to the last EXPAND's builder, and its
				// cancel state counts too.
				if (cancelled || 
					((storage != null) && storage.isCancelled()) || 
					((expander != null) && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
				} else {
            
					// If we loaded the playlist, broadcast a message indicating that
					if (playlist != null) {
                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.mivorio.dev456237.app427487.Radio84076.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Later EXPAND and SAVE requests work on this playlist; the status
                            // remains FRESH as set in loadPlaylist.
                            Radio84076_PlaylistManager.setCurrentPlaylist(playlist);
                            broadcastIntent.putExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(broadcastIntent);
                        }
					} else {
                        // Receivers learn the reason from the status extra: NOT_FOUND, STALE,
                        // ERROR_LOADING, or LOADING if the store failed without throwing.
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("com.mivorio.dev456237.app427487.Radio84076.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastIntent.putExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.STATUS", status.name());
                        broadcastIntent.putExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(broadcastIntent);
                    }
				}
			} else if ("com.mivorio.dev456237.app427487.Radio84076.PlaylistManager.action.EXPAND".equals(action)) {
                Playlist		In;
				Playlist		Out;
				String			Url;
				int				FilesResId;
				int				TitlesResId;
				int				DescriptionsResId;
				int				TrackTypesResId;

                // No current playlist means an immediate ERROR_EXPANDING broadcast carrying
                // neither filename nor id.
                setStatus(PlaylistStatus.EXPANDING);
                In = Radio84076_PlaylistManager.getCurrentPlaylist();
                if (In == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                Out = null;
                // Kept so error broadcasts after the build name the playlist that was being
                // expanded.
                Url = In.getId();

                // Every id defaults to 0 and goes straight to getStringArray, so all four array
                // resources must be supplied.
                FilesResId        = intent.getIntExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.FILES_RES_ID", 0);
                TitlesResId       = intent.getIntExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.TITLES_RES_ID", 0);
                DescriptionsResId = intent.getIntExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                TrackTypesResId   = intent.getIntExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

                // Save playlist if needed
				String NewUrl = intent.getStringExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.FILENAME");
				// Example: an empty FILENAME makes Save false; an absent one keeps the
				// SAVE_AFTER_EXPANDING flag, and savePlaylist then fails the null name with
				// ERROR_SAVING.
				boolean Save  = "".equals(NewUrl) ? false : intent.getBooleanExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                // Check for cancellation
				if (cancelled) {
                    // A CANCEL received before this point ends the request before a builder
                    // exists.
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, In.getId());
                    return;
                } else if (In != null) {
                    Resources   resources = getResources();
                    if (resources != null) {
                        // Assigning the field before building lets onStartCommand and onDestroy
                        // cancel the builder while it runs.
                        if ((expander = new PlaylistBuilder(In.getId(), In.getTitle())) != null) {
                            String[] files        = resources.getStringArray(FilesResId);
                            String[] titles       = resources.getStringArray(TitlesResId);
                            String[] descriptions = resources.getStringArray(DescriptionsResId);
                            String[] trackTypes   = resources.getStringArray(TrackTypesResId);
                            // Description, tracks, options and properties are copied from the
                            // current playlist, then the four resource arrays are handed to
                            // addTracks.
                            Out = expander.setDescription(In.getDescription()).setTracks(In.getTracks()).setOptions(In.getOptions()).with(In.getProperties()).addTracks(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }

				// A cancel during the build overrides any result, including a non-null Out.
				if ((expander != null) && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, Url);
				} else {
					if (Out != null) {
						// The expanded playlist replaces the current one and its id is broadcast.
						setStatus(PlaylistStatus.EXPANDED);
						if (Out != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.mivorio.dev456237.app427487.Radio84076.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            Radio84076_PlaylistManager.setCurrentPlaylist(Out);
                            broadcastIntent.putExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.PLAYLIST_ID", Out.getId());
							sendBroadcast(broadcastIntent);
						}
						// The save runs after the EXPANDED broadcast, moving the status to SAVING
						// and then SAVED or ERROR_SAVING.
						if (Save)
							savePlaylist(Out, NewUrl);
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, Url);
					}
				}
			} else if ("com.mivorio.dev456237.app427487.Radio84076.PlaylistManager.action.SAVE".equals(action)) {
				// savePlaylist turns a null current playlist or a missing filename into
				// ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(Radio84076_PlaylistManager.getCurrentPlaylist(), intent.getStringExtra("com.mivorio.dev456237.app427487.PlaylistManager.extra.FILENAME"));
			} else if ("com.mivorio.dev456237.app427487.Radio84076.PlaylistManager.action.CANCEL".equals(action)) {
			}
		}
    }

    /**
     * Called on the main thread at delivery, before queueing, so a CANCEL reaches work already
     * running on the worker thread.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Check to see if the user is trying to cancel.
        if ((intent != null) && "com.mivorio.dev456237.app427487.Radio84076.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
			// Marking the store and builder lets running work notice, and onHandleIntent tests
			// this flag after loading and before expanding.
			cancelled = true;
			if (storage != null)
				storage.cancelReason = CancelReason.CANCELLED;
			if (expander != null)
				expander.cancel();
			// The CANCEL intent is still handed to super below and queued, and onHandleIntent
			// takes no action for it.
			stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
