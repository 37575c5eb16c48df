/*
 * Background pass over Radio84078's playlist that brings cache service entries in line with
 * playback. It clears persisted flags that should not stay, starts downloads for queued entries,
 * stops entries wrongly marked as playing and sets the current track's status from the service. It
 * returns whether anything changed, and onPostExecute then refreshes the list adapter. owner is a
 * plain field set by the caller, so it must be assigned before execute, or doInBackground throws
 * NullPointerException.
 */
package com.mivorio.dev456237.app427487;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class SecondaryCacheUpdateTask extends AsyncTask {

	@Override
	protected void onCancelled() {
	}

	@Override
	protected Object doInBackground(Object[] params) {
		boolean dirty = false;
		// With no playlist or cache service the result stays false, so the adapter is not
		// refreshed.
		if (owner.playlist == null || owner.cacheService == null) {
			// nothing to refresh without a playlist and a cache service
		} else {
			boolean removeCommitted = AppFlags.isKeepCache();
			boolean autoCache = AppFlags.isCacheEnabled();
			// Without an audio service no track can be current, so only persisted flags are
			// revisited.
			if (owner.audioService == null) {
				// Cancellation is checked before each item, so a cancelled task stops between
				// items.
				for (int i = 0, count = owner.playlist.size(); i < count
						&& !isCancelled(); i++) {
					AudioItem item = owner.playlist.getItem(i);
					if (item != null) {
						String url = item.getUri();
						if (owner.cacheService.hasItem(url)) {
							CacheItem cacheItem = owner.cacheService.getItem(url);
							// A committed entry loses its commit unless removeCommitted is on and
							// isCached says to keep it.
							if (cacheItem.isPersisted()
									&& !(removeCommitted && owner.isCached(url))) {
								owner.cacheService.setPersisted(url, false);
								dirty = true;
							}
						}

					}
				}
			} else {
				// The current item is read only when the service plays this same playlist;
				// otherwise AudioItem.empty() stands in. sameTrack is acted on only together with
				// playingInList.
				boolean playingInList = owner.playlist.matches(
						owner.audioService.getPlaylist());
				AudioItem current = playingInList ? owner.audioService.getCurrentItem()
						: AudioItem.empty();
				for (int i = 0, count = owner.playlist.size(); i < count
						&& !isCancelled(); i++) {
					AudioItem item = owner.playlist.getItem(i);
					if (item != null) {
						String url = item.getUri();
						boolean sameTrack = AudioItem.isSameItem(item, current);

						if (owner.cacheService.hasItem(url)) {
							CacheItem cacheItem = owner.cacheService.getItem(url);

							if (cacheItem.isPersisted()
									&& !(removeCommitted && owner.isCached(url))) {
								owner.cacheService.setPersisted(url, false);
								dirty = true;
							}

							CacheState state = cacheItem.getState();
							// Downloads start only when caching is on, the entry is QUEUED, the
							// item is downloadable and its source is not local.
							if (autoCache && state == CacheState.QUEUED) {
								if (!item.isDownloadable()) {
									// dataSource non-file uri; don't cache
								} else if (!item.getSource().isLocal()) {
									// file not cached yet; queue it
									owner.cacheService.startDownload(item.getUri(), false, false);
								}
							} else if (state == CacheState.PLAYING
									|| state == CacheState.STREAMING) {

								// For example, a STREAMING entry for track 3 while track 5 plays
								// becomes STOPPED and sets dirty.
								if (!playingInList || !sameTrack) {
									owner.cacheService.setStatus(url, CacheState.STOPPED);
									dirty = true;
								}
							}
						}
						// This runs even when hasItem was false. Streaming is tested before plain
						// playing, and a track neither playing nor paused gets no status write.
						if (playingInList && sameTrack) {
							if (owner.audioService.isPlaying()) {
								if (owner.audioService.isStreaming()) {
									owner.cacheService.setStatus(url, CacheState.STREAMING);
									dirty = true;
								} else {
									owner.cacheService.setStatus(url, CacheState.PLAYING);
									dirty = true;
								}
							} else if (owner.audioService.isPaused()) {
								owner.cacheService.setStatus(url, CacheState.PAUSED);
								dirty = true;
							}

						}
					}
				}
			}
		}
		// Boxed because this AsyncTask is untyped and returns Object.
		return new Boolean(dirty);
	}

	@Override
	protected void onPostExecute(Object result) {
		Boolean dirty = (Boolean) result;

		// A cancelled task never touches the adapter, even when the pass found changes.
		if (this.isCancelled()) {
			return;
		}

		// Only a change found by the background pass triggers notifyDataSetChanged.
		if (dirty) {
			BaseAdapter adapter = (BaseAdapter) owner.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}

	}

	Radio84078 owner;

}
