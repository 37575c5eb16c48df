package com.mivorio.dev456237.app427487;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that brings cache entries in line with the playlist and player state, and
 * refreshes the list if anything changed.
 */
final class SecondaryCacheUpdateTask extends AsyncTask {

	@Override
	protected void onCancelled() {
	}

	@Override
	protected Object doInBackground(Object[] params) {
		boolean dirty = false;
		// With no playlist or cache service the result is false and the list is left alone.
		if (owner.playlist == null || owner.cacheService == null) {
			// nothing to refresh without a playlist and a cache service
		} else {
			boolean removeCommitted = AppFlags.removeCommitted();
			boolean autoCache = AppFlags.autoCache();
			if (owner.audioService == null) {
				// The loop checks isCancelled on every item so a cancel stops work midway.
				for (int i = 0, count = owner.playlist.size(); i < count
						&& !isCancelled(); i++) {
					AudioItem item = owner.playlist.get(i);
					if (item != null) {
						String url = item.getUrl();
						if (owner.cacheService.contains(url)) {
							CacheItem cacheItem = owner.cacheService.get(url);
							// A committed entry loses its commit unless removeCommitted is on and
							// shouldKeepCached says to keep it.
							if (cacheItem.isCommitted()
									&& !(removeCommitted && Radio84078.shouldKeepCached(owner, url))) {
								owner.cacheService.setCommitted(url, false);
								dirty = true;
							}
						}

					}
				}
			} else {
				// The current item counts only when the service plays this very playlist;
				// otherwise an empty item matches no track.
				boolean playingInList = owner.playlist.isSamePlaylist(
						owner.audioService.getPlaylist());
				AudioItem current = playingInList ? owner.audioService.getCurrentItem()
						: AudioItem.empty();
				for (int i = 0, count = owner.playlist.size(); i < count
						&& !isCancelled(); i++) {
					AudioItem item = owner.playlist.get(i);
					if (item != null) {
						String url = item.getUrl();
						boolean sameTrack = item.isSameTrack(current);

						if (owner.cacheService.contains(url)) {
							CacheItem cacheItem = owner.cacheService.get(url);

							if (cacheItem.isCommitted()
									&& !(removeCommitted && Radio84078.shouldKeepCached(owner, url))) {
								owner.cacheService.setCommitted(url, false);
								dirty = true;
							}

							CacheState state = cacheItem.getState();
							// With auto-cache on, a queued file item whose data is not cached yet
							// is handed to the cache service.
							if (autoCache && state == CacheState.QUEUED) {
								if (!item.isFileUri()) {
									// dataSource non-file uri; don't cache
								} else if (!item.getDataSource().isCached()) {
									// file not cached yet; queue it
									owner.cacheService.cache(item.getUrl(), false, false);
								}
							} else if (state == CacheState.PLAYING
									|| state == CacheState.STREAMING) {

								// A PLAYING or STREAMING mark on any track other than the live one
								// is stale and set to STOPPED.
								if (!playingInList || !sameTrack) {
									owner.cacheService.setState(url, CacheState.STOPPED);
									dirty = true;
								}
							}
						}
						// The live track is then stamped STREAMING, PLAYING or PAUSED, overwriting
						// the STOPPED set above.
						if (playingInList && sameTrack) {
							if (owner.audioService.isPlaying()) {
								if (owner.audioService.isStreaming()) {
									owner.cacheService.setState(url, CacheState.STREAMING);
									dirty = true;
								} else {
									owner.cacheService.setState(url, CacheState.PLAYING);
									dirty = true;
								}
							} else if (owner.audioService.isPaused()) {
								owner.cacheService.setState(url, CacheState.PAUSED);
								dirty = true;
							}

						}
					}
				}
			}
		}
		return new Boolean(dirty);
	}

	@Override
	protected void onPostExecute(Object result) {
		Boolean dirty = (Boolean) result;

		// A cancelled task leaves the adapter alone even when entries changed.
		if (this.isCancelled()) {
			return;
		}

		if (dirty) {
			BaseAdapter adapter = (BaseAdapter) owner.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}

	}

	Radio84078 owner;

}
