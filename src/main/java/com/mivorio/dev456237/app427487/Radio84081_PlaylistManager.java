/*
 * Runs playlist work on the IntentService worker thread. LOAD reads a stored playlist and accepts
 * it only if it is recent enough. EXPAND rebuilds the current playlist with tracks from four
 * string-array resources. SAVE writes the current playlist to a file. Each step records a
 * PlaylistStatus in a field and in private SharedPreferences, so the static is* helpers can query
 * progress from any context, and each outcome is sent as a default-category broadcast. The static
 * current playlist links the actions: LOAD or setCurrentPlaylist must fill it before EXPAND or
 * SAVE has anything to work on.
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

public class Radio84081_PlaylistManager extends IntentService
{
   /**
    * Preferences file holding one "STATUS" key with a PlaylistStatus constant name; setStatus
    * writes it and readStatus reads it.
    */
   static final String PREFS_NAME = "com.mivorio.dev456237.app427487.Radio84081.PlaylistManager";

   /**
    * Request actions handled by onHandleIntent; ACTION_CANCEL is also checked in onStartCommand,
    * before the intent is queued.
    */
   static final String ACTION_LOAD = "com.mivorio.dev456237.app427487.Radio84081.PlaylistManager.action.LOAD";
   static final String ACTION_EXPAND = "com.mivorio.dev456237.app427487.Radio84081.PlaylistManager.action.EXPAND";
   static final String ACTION_SAVE = "com.mivorio.dev456237.app427487.Radio84081.PlaylistManager.action.SAVE";
   static final String ACTION_CANCEL = "com.mivorio.dev456237.app427487.Radio84081.PlaylistManager.action.CANCEL";

   /**
    * Result broadcasts; ERROR always carries EXTRA_STATUS and adds EXTRA_FILENAME or
    * EXTRA_PLAYLIST_ID only when they are non-null.
    */
   static final String ACTION_PLAYLIST_LOADED = "com.mivorio.dev456237.app427487.Radio84081.PlaylistManager.broadcast.PLAYLIST_LOADED";
   static final String ACTION_PLAYLIST_NOT_LOADED = "com.mivorio.dev456237.app427487.Radio84081.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
   static final String ACTION_PLAYLIST_EXPANDED = "com.mivorio.dev456237.app427487.Radio84081.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
   static final String ACTION_PLAYLIST_SAVED = "com.mivorio.dev456237.app427487.Radio84081.PlaylistManager.broadcast.PLAYLIST_SAVED";
   static final String ACTION_BROADCAST_ERROR = "com.mivorio.dev456237.app427487.Radio84081.PlaylistManager.broadcast.ERROR";

   /**
    * Keys used both in requests and in result broadcasts; MAX_AGE is read as a long and the four
    * *_RES_ID extras as ints defaulting to 0.
    */
   static final String EXTRA_FILENAME = "com.mivorio.dev456237.app427487.PlaylistManager.extra.FILENAME";
   static final String EXTRA_STATUS = "com.mivorio.dev456237.app427487.PlaylistManager.extra.STATUS";
   static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev456237.app427487.PlaylistManager.extra.PLAYLIST_ID";
   static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev456237.app427487.PlaylistManager.extra.MAX_AGE_MILLISECS";
   static final String EXTRA_FILES_RES_ID = "com.mivorio.dev456237.app427487.PlaylistManager.extra.FILES_RES_ID";
   static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev456237.app427487.PlaylistManager.extra.TITLES_RES_ID";
   static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev456237.app427487.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
   static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev456237.app427487.PlaylistManager.extra.TRACK_TYPES_RES_ID";
   static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev456237.app427487.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

   // One day in milliseconds
   private static final long default_max_age = 86400000L;

   /**
    * Static, so the playlist outlives each service instance and is shared with callers through
    * getCurrentPlaylist and setCurrentPlaylist; LOAD and EXPAND replace it only on success.
    */
   private static Playlist currentPlaylist;
   /**
    * Volatile because these are written on the worker thread in onHandleIntent and read or changed
    * by onStartCommand and onDestroy on the main thread; each holds the most recent operation so a
    * cancel can reach it.
    */
   private volatile PlaylistStore playlistStore;
   private volatile PlaylistBuilder playlistExpander;
   /**
    * Set by a CANCEL request and never cleared in this instance, so each later LOAD or EXPAND
    * handled by the same instance ends as cancelled.
    */
   private volatile boolean cancelled;
   /**
    * Last status set; broadcastError and the NOT_LOADED broadcast send its name, so setStatus must
    * run before them.
    */
   private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

   static Playlist getCurrentPlaylist () { return Radio84081_PlaylistManager.currentPlaylist; }

   /**
    * The name is passed to IntentService for its worker thread.
    */
   public Radio84081_PlaylistManager () { super("Radio84081_PlaylistManager"); }

   /**
    * Returns the stored playlist only if loading finished without cancel or failure and the stored
    * timestamp is within maxAge; otherwise returns null with the reason in status. A cancelled or
    * failed load that throws nothing leaves status unchanged, which is LOADING when called from
    * onHandleIntent.
    */
   private Playlist loadPlaylist (final String filename, final long maxAge)
   {
      Playlist playlist = null;

      playlistStore = new PlaylistStore();
      if (playlistStore == null)
         return null;

      try
      {
         // The clock is read before load, so the time spent reading is not counted in the age.
         final long now = System.currentTimeMillis();
         playlistStore.load(this, filename);
         if (!playlistStore.isCancelled() && !playlistStore.isFailed())
         {
            // With the default max age of 86400000 ms, a timestamp two hours old gives age 7200000
            // and is FRESH, while one 25 hours old gives 90000000 and is STALE. A timestamp later
            // than now gives a negative age, which is also STALE, and a maxAge of 0 or less skips
            // the check.
            final long age = now - playlistStore.timestamp;
            if (maxAge <= 0 || (0 <= age && age <= maxAge))
            {
               playlist = playlistStore.toPlaylist(this);
               // A null result from toPlaylist counts as a load error, not as a stale file.
               setStatus(playlist != null ? PlaylistStatus.FRESH : PlaylistStatus.ERROR_LOADING);
            }
            else
            {
               setStatus(PlaylistStatus.STALE);
            }
         }
      }
      catch (FileNotFoundException e)
      {
         // A missing file gets its own status, NOT_FOUND, separate from the ERROR_LOADING used for
         // other I/O failures.
         setStatus(PlaylistStatus.NOT_FOUND);
      }
      catch (IOException e)
      {
         e.printStackTrace();
         setStatus(PlaylistStatus.ERROR_LOADING);
      }

      return playlist;
   }

   /**
    * Reads the status persisted by setStatus, so it needs no service instance; returns UNKNOWN
    * until a status has been written. A stored name that is not a PlaylistStatus constant makes
    * valueOf throw IllegalArgumentException.
    */
   static PlaylistStatus readStatus (ContextWrapper contextWrapper)
   {
      PlaylistStatus status = PlaylistStatus.UNKNOWN;

      final SharedPreferences settings = contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
      if (settings != null && settings.contains("STATUS"))
         status = PlaylistStatus.valueOf(settings.getString("STATUS", PlaylistStatus.UNKNOWN.name()));

      return status;
   }

   /**
    * Lets callers supply the playlist that EXPAND and SAVE use without running LOAD.
    */
   static void setCurrentPlaylist (final Playlist currentPlaylist) { Radio84081_PlaylistManager.currentPlaylist = currentPlaylist; }

   /**
    * Saves only with a non-null playlist and a non-empty filename; on success it sets SAVED and
    * broadcasts PLAYLIST_SAVED with the filename. A rejected argument or an IOException falls
    * through to ERROR_SAVING and an error broadcast, which omits the filename extra when filename
    * is null.
    */
   private void savePlaylist (final Playlist currentPlaylist, final String filename)
   {
      if (currentPlaylist != null && filename != null && !"".equals(filename))
      {
         // While status is SAVING, onDestroy leaves the store alone.
         setStatus(PlaylistStatus.SAVING);

         playlistStore = new PlaylistStore(currentPlaylist);
         if (playlistStore == null)
            return;
         try
         {
            playlistStore.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            final Intent intent = new Intent();
            intent.setAction(ACTION_PLAYLIST_SAVED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra(EXTRA_FILENAME, filename);
            sendBroadcast(intent);
            // Returning here skips the error path below, so that path is reached only by invalid
            // arguments or a failed save.
            return;
         }
         catch (IOException e)
         {
            e.printStackTrace();
         }
      }

      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
   }

   /**
    * Keeps the field and the preference in step; commit writes before returning, so a readStatus
    * call made afterwards sees the new value.
    */
   private void setStatus (final PlaylistStatus status)
   {
      this.status = status;
      final SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
      if (settings != null)
      {
         final SharedPreferences.Editor editor = settings.edit();
         if (editor != null)
         {
            editor.putString("STATUS", status.name());
            editor.commit();
         }
      }
   }

   /**
    * Sends ERROR with the current status name, so the caller must set the status first; null
    * filename or id are left out of the intent.
    */
   private void broadcastError (final String filename, final String expandedPlaylistId)
   {
      final Intent intent = new Intent();
      intent.setAction(ACTION_BROADCAST_ERROR);
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.putExtra(EXTRA_STATUS, status.name());
      if (filename != null)
         intent.putExtra(EXTRA_FILENAME, filename);
      if (expandedPlaylistId != null)
         intent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylistId);
      sendBroadcast(intent);
   }

   /**
    * These checks read the persisted status rather than the field, so they work from any
    * ContextWrapper.
    */
   static boolean isExpanding (ContextWrapper contextWrapper)
   {
      return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
   }

   /**
    * True for the statuses set at the start of LOAD and EXPAND; each lasts until that action's
    * outcome replaces it.
    */
   static boolean isLoadingOrExpanding (ContextWrapper contextWrapper)
   {
      final PlaylistStatus status = readStatus(contextWrapper);
      return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
   }

   static boolean isSavingOrExpanding (ContextWrapper contextWrapper)
   {
      final PlaylistStatus status = readStatus(contextWrapper);
      return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
   }

   @Override public void onCreate ()
   {
      super.onCreate();
   }

   /**
    * A store that is still pending or running is marked cancelled unless a save is in progress. A
    * pending or running expander is cancelled.
    */
   @Override public void onDestroy ()
   {
      if (status != PlaylistStatus.SAVING && playlistStore != null
            && (playlistStore.isPending() || playlistStore.isRunning()))
         playlistStore.cancelReason = CancelReason.CANCELLED;

      if (playlistExpander != null
            && (playlistExpander.isPending() || playlistExpander.isRunning()))
         playlistExpander.cancel();

      super.onDestroy();
   }

   /**
    * Runs on the worker thread, one intent at a time in arrival order; a null intent is ignored.
    */
   @Override protected void onHandleIntent (final Intent intent)
   {
      if (intent == null)
         return;

      final String action = intent.getAction();
      // LOAD sets LOADING, then loads EXTRA_FILENAME using EXTRA_MAX_AGE_MILLISECS (one day if
      // absent) and sends exactly one broadcast.
      if (ACTION_LOAD.equals(action))
      {
         setStatus(PlaylistStatus.LOADING);
         final String filename = intent.getStringExtra(EXTRA_FILENAME);
         final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, default_max_age);
         final Playlist playlist;
         if (filename != null && !"".equals(filename))
         {
            playlist = loadPlaylist(filename, maxAge);
            // Cancellation is checked after loading: the instance flag, the store's own state, and
            // any expander left over from an earlier EXPAND in this instance. Any of them turns
            // the result into CANCELLED_LOADING even when a playlist was read.
            if (!cancelled
                  && (playlistStore == null || !playlistStore.isCancelled())
                  && (playlistExpander == null || !playlistExpander.isCancelled()))
            {
               if (playlist != null)
               {
                  if (playlist != null)
                  {
                     final Intent broadcast = new Intent();
                     broadcast.setAction(ACTION_PLAYLIST_LOADED);
                     broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                     // The playlist becomes current before the broadcast is sent, so
                     // getCurrentPlaylist already returns it when receivers handle
                     // PLAYLIST_LOADED.
                     currentPlaylist = playlist;
                     broadcast.putExtra(EXTRA_FILENAME, filename);
                     sendBroadcast(broadcast);
                  }
               }
               else
               {
                  // Null playlist without cancellation: the status extra gives the reason, such as
                  // STALE, NOT_FOUND or ERROR_LOADING, or LOADING when the store failed without
                  // throwing.
                  final Intent broadcast = new Intent();
                  broadcast.setAction(ACTION_PLAYLIST_NOT_LOADED);
                  broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                  broadcast.putExtra(EXTRA_STATUS, status.name());
                  broadcast.putExtra(EXTRA_FILENAME, filename);
                  sendBroadcast(broadcast);
               }
            }
            else
            {
               setStatus(PlaylistStatus.CANCELLED_LOADING);
               broadcastError(filename, null);
            }
         }
         else
         {
            // A null or empty filename is rejected before any store is created.
            setStatus(PlaylistStatus.ERROR_LOADING);
            broadcastError(filename, null);
         }
      }
      else if (ACTION_EXPAND.equals(action))
      {
         // EXPAND copies the current playlist's id, title, description, image, category and type
         // into a PlaylistBuilder and adds tracks from four string arrays named by resource id.
         // The ids default to 0, which names no resource, so getStringArray throws
         // Resources.NotFoundException unless all four extras are given.
         setStatus(PlaylistStatus.EXPANDING);
         final Playlist skeletonPlaylist = currentPlaylist;
         final Playlist expandedPlaylist;

         if (skeletonPlaylist != null)
         {
            final String expandedPlaylistId = skeletonPlaylist.getId();
            final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            final int trackTypeResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            // An empty filename forces saveAfterExpanding to false whatever the extra says; a null
            // filename still reads the extra, and savePlaylist then reports ERROR_SAVING.
            final boolean saveAfterExpanding = "".equals(filename) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

            // A CANCEL received before this point ends the action here with CANCELLED_EXPANDING
            // and no build.
            if (cancelled)
            {
               expandedPlaylist = null;
               setStatus(PlaylistStatus.CANCELLED_EXPANDING);
               broadcastError(null, skeletonPlaylist.getId());
               return;
            }
            else
            {
               if (skeletonPlaylist != null)
               {
                  final Resources resources = getResources();
                  if (resources == null)
                  {
                     expandedPlaylist = null;
                  }
                  else
                  {
                     // Stored in the field before building, so onStartCommand or onDestroy can
                     // cancel it while addTracks or build runs.
                     playlistExpander = new PlaylistBuilder(skeletonPlaylist.getId(), skeletonPlaylist.getTitle());
                     if (playlistExpander == null)
                     {
                        expandedPlaylist = null;
                     }
                     else
                     {
                        final String[] files = resources.getStringArray(filesResId);
                        final String[] titles = resources.getStringArray(titlesResId);
                        final String[] descriptions = resources.getStringArray(descriptionsResId);
                        final String[] trackType = resources.getStringArray(trackTypeResId);
                        expandedPlaylist = playlistExpander
                              .setDescription(skeletonPlaylist.getDescription())
                              .setImage(skeletonPlaylist.getImage())
                              .setCategory(skeletonPlaylist.getCategory())
                              .setType(skeletonPlaylist.getType())
                              .addTracks(files, titles, descriptions, trackType)
                              .build();
                     }
                  }
               }
               else
                  expandedPlaylist = null;
            }

            // Checked after build: a cancel during expansion discards the result even if build
            // returned a playlist.
            if (playlistExpander != null && playlistExpander.isCancelled())
            {
               setStatus(PlaylistStatus.CANCELLED_EXPANDING);
               broadcastError(null, expandedPlaylistId);
            }
            else
            {
               if (expandedPlaylist != null)
               {
                  // The expanded playlist replaces the current one, and EXPANDED is broadcast with
                  // its id before any save, so a later save failure does not undo it.
                  setStatus(PlaylistStatus.EXPANDED);
                  if (expandedPlaylist != null)
                  {
                     final Intent broadcast = new Intent();
                     broadcast.setAction(ACTION_PLAYLIST_EXPANDED);
                     broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                     currentPlaylist = expandedPlaylist;
                     broadcast.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
                     sendBroadcast(broadcast);
                  }

                  // The save sets SAVING, then SAVED or ERROR_SAVING, replacing EXPANDED in the
                  // stored status.
                  if (saveAfterExpanding)
                     savePlaylist(expandedPlaylist, filename);
               }
               else
               {
                  setStatus(PlaylistStatus.ERROR_EXPANDING);
                  broadcastError(null, expandedPlaylistId);
               }
            }
         }
         else
         {
            // With no current playlist there is nothing to expand, and the error broadcast carries
            // no id.
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, null);
         }
      }
      else if (ACTION_SAVE.equals(action))
      {
         // SAVE writes whatever playlist is current when this intent reaches the worker.
         setStatus(PlaylistStatus.SAVING);
         savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
      }
      else if (ACTION_CANCEL.equals(action))
      {
         // Do nothing
      }
   }

   /**
    * Runs on the main thread as the intent arrives, before it is queued, so CANCEL reaches work
    * already running on the worker instead of waiting behind it. The CANCEL intent is still passed
    * to super, and onHandleIntent later ignores it.
    */
   @Override public int onStartCommand (final Intent intent, final int flags, final int startId)
   {
      if (intent != null && ACTION_CANCEL.equals(intent.getAction()))
      {
         cancelled = true;
         if (playlistStore != null)
         {
            playlistStore.cancelReason = CancelReason.CANCELLED;
         }
         if (playlistExpander != null)
         {
            playlistExpander.cancel();
         }
         stopSelf();
      }
      return super.onStartCommand(intent, flags, startId);
   }
}
