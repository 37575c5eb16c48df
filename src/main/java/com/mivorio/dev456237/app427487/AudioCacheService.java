/*
 * Runs as both a bound and a started service that owns the in-memory audio cache map and exposes
 * it through AudioCacheStore by forwarding each query and update to that map. onStartCommand turns
 * action intents into download, delete, save and load requests, carried out by FileDownloader,
 * AudioCacheSaver, AudioCacheLoader or a CacheFileTask. Their results come back as broadcasts to
 * the three receivers registered in onCreate. Those receivers write cache, saving, savingFile,
 * loading, loadingFile, cacheFileName and pendingFile directly, so only the latest save and load
 * are matched by name and queueLoad can save the current file before switching.
 */
package com.mivorio.dev456237.app427487;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService
  extends Service
  implements AudioCacheStore
{
  /**
   * Starts as a fresh map; onCreate replaces it only when it is null or the EMPTY sentinel, and
   * onDestroy sets it to null, after which the store methods fall back to defaults.
   */
  AudioCacheStore cache = new AudioCacheMap();
  private final Handler handler = new Handler();
  private AudioCacheService$FileDownloaderReceiver downloaderReceiver;
  private AudioCacheService$AudioCacheSaverReceiver saverReceiver;
  private AudioCacheService$AudioCacheLoaderReceiver loaderReceiver;
  /**
   * Set by startSaver and cleared by the saver receiver or onDestroy; savingFile is the name an
   * incoming save result must equal to be handled.
   */
  boolean saving;
  String savingFile;
  /**
   * Set by loadCache and cleared by the loader receiver or onDestroy, with loadingFile matched the
   * same way against load results.
   */
  boolean loading;
  String loadingFile;
  /**
   * Name of the file the current map was loaded from; empty means onDestroy saves nothing and
   * queueLoad loads at once.
   */
  String cacheFileName = "";
  /**
   * File queueLoad wants next; the saver receiver loads it when the save of cacheFileName ends,
   * and it is emptied once that load starts.
   */
  String pendingFile = "";
  AudioCacheListener listener;
  
  /**
   * Each store query forwards to the map; once the map is null they return an empty item, an empty
   * string, false or NONE instead of throwing.
   */
  @Override
  public final CacheItem getItem(String path)
  {
    if (this.cache != null) {
      return this.cache.getItem(path);
    }
    return CacheItem.empty();
  }
  
  @Override
  public final String getCachePath()
  {
    if (this.cache != null) {
      return this.cache.getCachePath();
    }
    return "";
  }
  
  @Override
  public final boolean hasItem(String path)
  {
    if (this.cache != null) {
      return this.cache.hasItem(path);
    }
    return false;
  }
  
  @Override
  public final boolean isDownloaded(String path)
  {
    if (this.cache != null) {
      return this.cache.isDownloaded(path);
    }
    return false;
  }
  
  @Override
  public final CacheState getStatus(String path)
  {
    if (this.cache != null) {
      return this.cache.getStatus(path);
    }
    return CacheState.NONE;
  }
  
  @Override
  public final String getFilePath(String path)
  {
    if (this.cache != null) {
      return this.cache.getFilePath(path);
    }
    return "";
  }
  
  @Override
  public final String getFileName(String path)
  {
    if (this.cache != null) {
      return this.cache.getFileName(path);
    }
    return "";
  }
  
  @Override
  public final String createFilePath(String uri)
  {
    if (this.cache != null) {
      return this.cache.createFilePath(uri);
    }
    return "";
  }
  
  /**
   * Only stored here; the map's own listener is the ServiceCacheListener set in onCreate.
   */
  @Override
  public final void setListener(AudioCacheListener listener)
  {
    this.listener = listener;
  }
  
  @Override
  public final void setProgress(String uri, int progress)
  {
    if (this.cache != null) {
      this.cache.setProgress(uri, progress);
    }
  }
  
  @Override
  public final void setStatus(String uri, int progress, CacheState status)
  {
    if (this.cache != null) {
      this.cache.setStatus(uri, progress, status);
    }
  }
  
  @Override
  public final void setStatus(String uri, CacheState status)
  {
    if (this.cache != null) {
      this.cache.setStatus(uri, status);
    }
  }
  
  @Override
  public final void setPath(String uri, String filePath)
  {
    if (this.cache != null) {
      this.cache.setPath(uri, filePath);
    }
  }
  
  @Override
  public final void setPersisted(String uri, boolean isPersisted)
  {
    if (this.cache != null) {
      this.cache.setPersisted(uri, isPersisted);
    }
  }
  
  @Override
  public IBinder onBind(Intent intent)
  {
    return new ServiceBinder(this);
  }
  
  @Override
  public boolean onUnbind(Intent intent)
  {
    // Returning true asks Android to call onRebind when clients bind again after all have unbound.
    return true;
  }
  
  @Override
  public void onCreate()
  {
    // The EMPTY sentinel is replaced too, so updates never land in that instance.
    if ((this.cache == null) || (this.cache == AudioCacheMap.EMPTY)) {
      this.cache = new AudioCacheMap();
    }
    this.cache.setListener(new ServiceCacheListener(this));
    if (this.downloaderReceiver == null)
    {
      IntentFilter filter = new IntentFilter("com.mivorio.dev456237.app427487.FileDownloader.broadcast.DOWNLOADED");
      filter.addAction("com.mivorio.dev456237.app427487.FileDownloader.broadcast.DOWNLOADING");
      filter.addAction("com.mivorio.dev456237.app427487.FileDownloader.broadcast.CANCELLED");
      filter.addAction("com.mivorio.dev456237.app427487.FileDownloader.broadcast.ERROR");
      // An intent carrying the DEFAULT category matches only a filter that lists it, so each
      // filter adds it.
      filter.addCategory("android.intent.category.DEFAULT");
      this.downloaderReceiver = new AudioCacheService$FileDownloaderReceiver(this);
      if (this.downloaderReceiver != null) {
        registerAppReceiver(this.downloaderReceiver, filter);
      }
    }
    if (this.saverReceiver == null)
    {
      IntentFilter filter = new IntentFilter("com.mivorio.dev456237.app427487.AudioCacheSaver.broadcast.SAVED");
      filter.addAction("com.mivorio.dev456237.app427487.AudioCacheSaver.broadcast.CANCELLED");
      filter.addAction("com.mivorio.dev456237.app427487.AudioCacheSaver.broadcast.ERROR");
      filter.addCategory("android.intent.category.DEFAULT");
      this.saverReceiver = new AudioCacheService$AudioCacheSaverReceiver(this);
      if (this.saverReceiver != null)
      {
        registerAppReceiver(this.saverReceiver, filter);
        this.saving = false;
        this.savingFile = "";
      }
    }
    if (this.loaderReceiver == null)
    {
      IntentFilter filter = new IntentFilter("com.mivorio.dev456237.app427487.AudioCacheLoader.broadcast.LOADED");
      filter.addAction("com.mivorio.dev456237.app427487.AudioCacheLoader.broadcast.CANCELLED");
      filter.addAction("com.mivorio.dev456237.app427487.AudioCacheLoader.broadcast.ERROR");
      filter.addCategory("android.intent.category.DEFAULT");
      this.loaderReceiver = new AudioCacheService$AudioCacheLoaderReceiver(this);
      if (this.loaderReceiver != null)
      {
        registerAppReceiver(this.loaderReceiver, filter);
        this.loading = false;
        this.loadingFile = "";
      }
    }
  }
  
  private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter)
  {
    // From API 33 the flag keeps the receivers from taking broadcasts sent by other apps; earlier
    // releases have no such parameter and use the plain overload.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    } else {
      registerReceiver(receiver, filter);
    }
  }
  
  @Override
  public void onDestroy()
  {
    if (this.downloaderReceiver != null)
    {
      unregisterReceiver(this.downloaderReceiver);
      this.downloaderReceiver = null;
    }
    if (this.saverReceiver != null)
    {
      unregisterReceiver(this.saverReceiver);
      this.saverReceiver = null;
      // Clearing savingFile here lets the startSaver call below pass its duplicate check even if a
      // save of the same file was in progress.
      this.savingFile = "";
      this.saving = false;
    }
    if (this.loaderReceiver != null)
    {
      unregisterReceiver(this.loaderReceiver);
      this.loaderReceiver = null;
      this.loadingFile = "";
      this.loading = false;
    }
    // Must run before cache is nulled, because startSaver returns early on a null map and parcels
    // the map into its intent. If no load ever succeeded, cacheFileName is empty and nothing is
    // saved.
    startSaver(this.cacheFileName);
    if (this.cache != null) {
      this.cache.setListener(null);
    }
    this.cache = null;
  }
  
  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    String action = intent.getAction();
    // Every branch returns START_NOT_STICKY, so Android does not recreate the service just to
    // redeliver nothing; START, SET_ITEM and unknown actions only leave it started.
    if (action.equals("com.mivorio.dev456237.app427487.AudioCache.action.START")) {
      return START_NOT_STICKY;
    }
    if (action.equals("com.mivorio.dev456237.app427487.AudioCache.action.SAVE_CACHE"))
    {
      String fileName = intent.getStringExtra("com.mivorio.dev456237.app427487.extra.FILENAME");
      // A missing or empty FILENAME falls back to the default cache file; the load branch below
      // does the same.
      if ((fileName == null) || (fileName.length() == 0)) {
        fileName = "com.mivorio.dev456237.app427487_cache.dat";
      }
      startSaver(fileName);
      return START_NOT_STICKY;
    }
    if (action.equals("com.mivorio.dev456237.app427487.AudioCache.action.LOAD_CACHE"))
    {
      String fileName = intent.getStringExtra("com.mivorio.dev456237.app427487.extra.FILENAME");
      if ((fileName == null) || (fileName.length() == 0)) {
        fileName = "com.mivorio.dev456237.app427487_cache.dat";
      }
      loadCache(fileName);
      return START_NOT_STICKY;
    }
    if (action.equals("com.mivorio.dev456237.app427487.AudioCache.action.SET_ITEM")) {
      return START_NOT_STICKY;
    }
    if (action.equals("com.mivorio.dev456237.app427487.AudioCache.action.DOWNLOAD"))
    {
      startDownload(intent.getStringExtra("com.mivorio.dev456237.app427487.extra.FROM_URI"), intent.getBooleanExtra("com.mivorio.dev456237.app427487.extra.OVERWRITE", false), intent.getBooleanExtra("com.mivorio.dev456237.app427487.extra.AUTOPLAY", false));
      return START_NOT_STICKY;
    }
    if (action.equals("com.mivorio.dev456237.app427487.AudioCache.action.DELETE")) {
      removeCachedFile(intent.getStringExtra("com.mivorio.dev456237.app427487.extra.FROM_URI"));
    }
    return START_NOT_STICKY;
  }
  
  /**
   * Returns true once a download is requested or an existing file is reported, and false for empty
   * input, no map or unavailable storage.
   */
  public final boolean startDownload(String fromUri, boolean overwrite, boolean autoplay)
  {
    if ((this.cache == null) || (fromUri == null) || (fromUri.length() <= 0)) {
      return false;
    }
    // A file that is already on disk is reported instead of downloaded again
    if ((!overwrite) && (this.cache.isDownloaded(fromUri)))
    {
      // Example: an entry is marked downloaded but its file was removed from disk; the exists
      // check fails and a new download is queued even though overwrite is false.
      String filePath = this.cache.getFilePath(fromUri);
      if (new File(filePath).exists())
      {
        this.cache.setStatus(fromUri, CacheState.READY);
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev456237.app427487.AudioCache.broadcast.ALREADY_IN_CACHE");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.mivorio.dev456237.app427487.extra.FROM_URI", fromUri);
        intent.putExtra("com.mivorio.dev456237.app427487.extra.TO_PATH", filePath);
        intent.putExtra("com.mivorio.dev456237.app427487.extra.AUTOPLAY", autoplay);
        sendBroadcast(intent);
        return true;
      }
    }
    if (!AppFlags.isStorageAvailable()) {
      return false;
    }
    // QUEUED is set before FileDownloader starts, so cancelDownload can already send a cancel for
    // this entry.
    this.cache.setStatus(fromUri, CacheState.QUEUED);
    String cachePath = this.cache.getCachePath();
    new File(cachePath).mkdirs();
    String filePath = this.cache.createFilePath(fromUri);
    // The new path is stored in the map and read back for TO_PATH, so the map and the downloader
    // use the same target file.
    this.cache.setPath(fromUri, filePath);
    Intent intent = new Intent(this, FileDownloader.class);
    intent.putExtra("com.mivorio.dev456237.app427487.extra.FROM_URI", fromUri);
    intent.putExtra("com.mivorio.dev456237.app427487.extra.TO_PATH", this.cache.getFilePath(fromUri));
    intent.putExtra("com.mivorio.dev456237.app427487.extra.ACCEPT_HEADER", "audio/*");
    intent.putExtra("com.mivorio.dev456237.app427487.extra.AUTOPLAY", autoplay);
    intent.putExtra("com.mivorio.dev456237.app427487.extra.OVERWRITE", false);
    ArrayList<String> mimeTypes = new ArrayList<>();
    mimeTypes.add("text/html");
    intent.putStringArrayListExtra("com.mivorio.dev456237.app427487.extra.UNACCEPTABLE_MIME_TYPES", mimeTypes);
    startService(intent);
    return true;
  }
  
  /**
   * Only QUEUED or DOWNLOADING entries get a CANCEL request; the CANCELLED status is set later by
   * the downloader receiver when a CANCELLED broadcast for that URI arrives.
   */
  public final void cancelDownload(String fromUri)
  {
    if ((this.cache == null) || (fromUri == null) || (fromUri.length() <= 0)) {
      return;
    }
    CacheState status = this.cache.getStatus(fromUri);
    if ((status == CacheState.QUEUED) || (status == CacheState.DOWNLOADING))
    {
      Intent intent = new Intent("com.mivorio.dev456237.app427487.FileDownloader.action.CANCEL", null, this, FileDownloader.class);
      intent.putExtra("com.mivorio.dev456237.app427487.extra.FROM_URI", fromUri);
      startService(intent);
    }
  }
  
  /**
   * Returns false for empty input, no map, unavailable storage or an entry not marked downloaded,
   * and true otherwise, even when the stored path is empty and nothing is done.
   */
  public final boolean removeCachedFile(String fromUri)
  {
    if ((this.cache == null) || (fromUri == null) || (fromUri.length() <= 0) || (!AppFlags.isStorageAvailable()) || (!this.cache.isDownloaded(fromUri))) {
      return false;
    }
    String filePath = this.cache.getFilePath(fromUri);
    if ((filePath != null) && (filePath.length() > 0))
    {
      if (new File(filePath).exists())
      {
        // An existing file is passed to a CacheFileTask with a CacheFileCallback holding the URI
        // and path; the entry itself is not changed in this branch.
        CacheFileCallback callback = new CacheFileCallback(this, fromUri, filePath);
        new CacheFileTask(callback).execute(new String[] { filePath });
      }
      else
      {
        // A file already gone from disk needs no task: the entry is marked not persisted and READY
        // at once.
        this.cache.setPersisted(fromUri, false);
        this.cache.setStatus(fromUri, CacheState.READY);
      }
    }
    return true;
  }
  
  /**
   * Drops a request with no name, no map, or the name already being saved. A different name
   * replaces savingFile, so results for the earlier save no longer match in the saver receiver.
   * Example: while a.dat is saving, startSaver("b.dat") means only b.dat's result clears saving.
   */
  private void startSaver(String fileName)
  {
    if ((fileName == null) || (fileName.length() <= 0) || (this.cache == null) || (fileName.equals(this.savingFile))) {
      return;
    }
    Intent intent = new Intent(this, AudioCacheSaver.class);
    // The field is typed as the store interface; the cast puts the concrete map into the intent as
    // the Parcelable the loader later reads back.
    intent.putExtra("com.mivorio.dev456237.app427487.extra.AUDIO_CACHE", (AudioCacheMap)this.cache);
    intent.putExtra("com.mivorio.dev456237.app427487.extra.FILENAME", fileName);
    this.saving = true;
    this.savingFile = fileName;
    startService(intent);
  }
  
  final void loadCache(String fileName)
  {
    // Same guard as startSaver, keyed on loadingFile; a second request for the file already
    // loading is ignored.
    if ((fileName == null) || (fileName.length() <= 0) || (this.cache == null) || (fileName.equals(this.loadingFile))) {
      return;
    }
    Intent intent = new Intent(this, AudioCacheLoader.class);
    intent.putExtra("com.mivorio.dev456237.app427487.extra.FILENAME", fileName);
    this.loading = true;
    this.loadingFile = fileName;
    startService(intent);
    if (fileName.equals(this.pendingFile)) {
      this.pendingFile = "";
    }
  }
  
  // Saves the current cache first; the other file is loaded once saving has finished
  public final void queueLoad(String fileName)
  {
    // Example: with cacheFileName a.dat, queueLoad("b.dat") sets pendingFile to b.dat and saves
    // a.dat; when that save ends the saver receiver calls loadCache("b.dat"). With no current file
    // the load starts at once, and asking for the current file only drops any queued one.
    if ((fileName == null) || (fileName.length() <= 0)) {
      return;
    }
    if ((this.cacheFileName == null) || (this.cacheFileName.length() == 0))
    {
      loadCache(fileName);
      return;
    }
    if (fileName.equals(this.cacheFileName))
    {
      this.pendingFile = "";
      return;
    }
    this.pendingFile = fileName;
    // If a.dat is already being saved, startSaver returns early but pendingFile stays set, so the
    // running save's result still starts the load.
    startSaver(this.cacheFileName);
  }
  
  final void broadcastDownloading(String fromUri, String toPath)
  {
    Intent intent = new Intent();
    intent.setAction("com.mivorio.dev456237.app427487.AudioCache.broadcast.DOWNLOADING");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.mivorio.dev456237.app427487.extra.FROM_URI", fromUri);
    intent.putExtra("com.mivorio.dev456237.app427487.extra.TO_PATH", toPath);
    sendBroadcast(intent);
  }
  
  final void broadcastDownloaded(String fromUri, String toPath, boolean isAutoplay)
  {
    Intent intent = new Intent();
    intent.setAction("com.mivorio.dev456237.app427487.AudioCache.broadcast.DOWNLOADED");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.mivorio.dev456237.app427487.extra.FROM_URI", fromUri);
    intent.putExtra("com.mivorio.dev456237.app427487.extra.TO_PATH", toPath);
    intent.putExtra("com.mivorio.dev456237.app427487.extra.AUTOPLAY", isAutoplay);
    sendBroadcast(intent);
  }
  
  final void broadcastDeleted(String fromUri, String toPath)
  {
    Intent intent = new Intent();
    intent.setAction("com.mivorio.dev456237.app427487.AudioCache.broadcast.DELETED");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.mivorio.dev456237.app427487.extra.FROM_URI", fromUri);
    intent.putExtra("com.mivorio.dev456237.app427487.extra.TO_PATH", toPath);
    sendBroadcast(intent);
  }
  
  /**
   * broadcastErrorMessage and broadcastFileError use the same ERROR action; this variant puts an
   * empty FILE extra and no message, so listeners tell them apart only by extras.
   */
  final void broadcastError()
  {
    Intent intent = new Intent();
    intent.setAction("com.mivorio.dev456237.app427487.AudioCache.broadcast.ERROR");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.mivorio.dev456237.app427487.extra.FILE", "");
    sendBroadcast(intent);
  }
  
  final void broadcastErrorMessage(String inputFile, String errorMessage)
  {
    Intent intent = new Intent();
    intent.setAction("com.mivorio.dev456237.app427487.AudioCache.broadcast.ERROR");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.mivorio.dev456237.app427487.extra.ERROR_MESSAGE", errorMessage);
    intent.putExtra("com.mivorio.dev456237.app427487.extra.FILE", inputFile);
    sendBroadcast(intent);
  }
  
  final void broadcastStatusChange(String uri, CacheState status)
  {
    Intent intent = new Intent();
    intent.setAction("com.mivorio.dev456237.app427487.AudioCache.broadcast.STATUS_CHANGE");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.mivorio.dev456237.app427487.extra.STATUS", status.name());
    intent.putExtra("com.mivorio.dev456237.app427487.extra.FILE", uri);
    sendBroadcast(intent);
  }
  
  final void broadcastLoaded(String file)
  {
    Intent intent = new Intent();
    intent.setAction("com.mivorio.dev456237.app427487.AudioCache.broadcast.LOADED");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.mivorio.dev456237.app427487.extra.FILENAME", file);
    sendBroadcast(intent);
  }
  
  /**
   * Used for both cancelled loads and cancelled saves; only the FILENAME extra tells which file it
   * was.
   */
  final void broadcastCancelled(String file)
  {
    Intent intent = new Intent();
    intent.setAction("com.mivorio.dev456237.app427487.AudioCache.broadcast.CANCELLED");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.mivorio.dev456237.app427487.extra.FILENAME", file);
    sendBroadcast(intent);
  }
  
  final void broadcastSaved(String file)
  {
    Intent intent = new Intent();
    intent.setAction("com.mivorio.dev456237.app427487.AudioCache.broadcast.SAVED");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.mivorio.dev456237.app427487.extra.FILENAME", file);
    sendBroadcast(intent);
  }
  
  final void broadcastFileError(String file)
  {
    Intent intent = new Intent();
    intent.setAction("com.mivorio.dev456237.app427487.AudioCache.broadcast.ERROR");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.mivorio.dev456237.app427487.extra.FILE", file);
    sendBroadcast(intent);
  }
}
