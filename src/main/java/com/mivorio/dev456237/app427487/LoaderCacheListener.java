package com.mivorio.dev456237.app427487;

/** Broadcasts the state changes of a cache map that AudioCacheLoader has just loaded. */
final class LoaderCacheListener implements AudioCacheListener {
    private final AudioCacheService$AudioCacheLoaderReceiver receiver;

    LoaderCacheListener(AudioCacheService$AudioCacheLoaderReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onStatusChanged(String uri, CacheState state) {
        // Each state change made while loading is passed straight on as a broadcast from the
        // service.
        receiver.service.broadcastStatusChange(uri, state);
    }
}
