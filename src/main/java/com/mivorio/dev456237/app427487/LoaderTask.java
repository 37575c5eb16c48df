/*
 * Runs the same background cache sync for Radio84082. It clears the persisted flag of entries that
 * should not be kept, starts downloads of queued remote items when caching is on, and sets the
 * playback marks. It returns whether any entry changed, so onPostExecute can skip redrawing when
 * nothing did. The owner field must be set before the task runs.
 */
package com.mivorio.dev456237.app427487;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class LoaderTask extends AsyncTask {

  protected final void onCancelled()
  {
  }

  protected final Object doInBackground(Object params[])
  {
    // Becomes true on any setPersisted or setStatus call; startDownload alone does not set it.
    boolean dirty = false;
    if(owner.playlist == null || owner.audioCacheService == null)
    {
      // nothing to refresh without a playlist and a cache service
    }
    else
    {
      // Read once per run, so a settings change made during the loop takes effect only on the next
      // run.
      boolean removeCommitted = AppFlags.isKeepCache();
      boolean autoCache = AppFlags.isCacheEnabled();
      // With no audio service, only persisted flags are reconciled and playback states are left
      // untouched.
      if(owner.audioService == null)
      {
        int i = 0;
        // The size is read once, and isCancelled is checked before each item so a cancel stops the
        // walk early.
        for(int count = owner.playlist.size(); i < count && !isCancelled(); i++)
        {
          AudioItem item = owner.playlist.getItem(i);
          if(item != null)
          {
            String url = item.getUri();
            if(owner.audioCacheService.hasItem(url))
            {
              CacheItem cacheItem = owner.audioCacheService.getItem(url);
									// The commit is removed unless removeCommitted is on and
									// isCached keeps the entry.
									if (cacheItem.isPersisted()
											&& !(removeCommitted
												&& owner.isCached(url))) {
											owner.audioCacheService.setPersisted(url, false);
											dirty = true;
									}
            }
          }
        }

      } else
      {
          // Playback marks apply only when this radio's playlist is the one being played;
          // otherwise current is AudioItem.empty().
          boolean playingInList = owner.playlist.matches(owner.audioService.getPlaylist());
          AudioItem current;
          if ( playingInList ) 
              current = owner.audioService.getCurrentItem();
          else
              current = AudioItem.empty();
        int i = 0;
        for(int count = owner.playlist.size(); i < count && !isCancelled(); i++)
        {
          AudioItem item = owner.playlist.getItem(i);
          if(item != null)
          {
            String url = item.getUri();
														// Computed before the hasItem check because the
														// playback step at the end of the loop needs it even
														// for URIs without an entry.
														boolean sameTrack = AudioItem.isSameItem(item, current);

            if(owner.audioCacheService.hasItem(url))
            {
              CacheItem cacheItem = owner.audioCacheService.getItem(url);
														if (cacheItem.isPersisted()
																&& !(removeCommitted
																	&& owner.isCached(url))) {
																owner.audioCacheService
																		.setPersisted(url, false);
																dirty = true;
														}
                      CacheState state = cacheItem.getState();
              // With caching on, a QUEUED entry is downloaded only for a downloadable item whose
              // source isn't local; the entry stays QUEUED otherwise.
              if(autoCache && state == CacheState.QUEUED) {
                          if ( item.isDownloadable() ) {
                              if (!item.getSource().isLocal()) {
                                  owner.audioCacheService.startDownload(item.getUri(), false, false);
                              }
                          } else {
                              // dataSource non-file uri; don't cache
                          }
										} else if (state == CacheState.PLAYING
												|| state == CacheState.STREAMING) {
														// A row still marked PLAYING or STREAMING drops to
														// STOPPED once its playlist isn't the playing one or
														// it isn't the current track.
														if (!playingInList
																|| !sameTrack) {
																owner.audioCacheService
																		.setStatus(url, CacheState.STOPPED);
																dirty = true;
															}
													}
            }
                      // Runs after the STOPPED reset, so the current track's mark replaces any
                      // stale one set earlier in the same pass.
                      if ( playingInList && sameTrack ) 
                      {
                          if ( owner.audioService.isPlaying() ) 
                          {
                              if ( owner.audioService.isStreaming() ) 
                              {
								owner.audioCacheService.setStatus(url, CacheState.STREAMING);
                                  dirty = true;
								} else
                              {
								owner.audioCacheService.setStatus(url, CacheState.PLAYING);
                                  dirty = true;
                              }
								} else if (owner.audioService.isPaused()) {
								owner.audioCacheService.setStatus(url, CacheState.PAUSED);
                              dirty = true;
                          }

                      }
          }
        }

      }
    }
    // The flag is boxed to match the untyped AsyncTask result.
    return new Boolean(dirty);
  }

  protected final void onPostExecute(Object result)
  {
    Boolean dirty = (Boolean)result;
    // A cancelled task never touches the adapter, even if entries changed before the cancel.
    if(isCancelled())
      return;
    if(dirty.booleanValue())
    {
      // The cast requires the list adapter to be a BaseAdapter; notifyDataSetChanged redraws the
      // rows with the new cache states.
      BaseAdapter baseadapter = (BaseAdapter)owner.getListAdapter();
      if(baseadapter != null)
        baseadapter.notifyDataSetChanged();
    }
  }

  Radio84082 owner;
}
