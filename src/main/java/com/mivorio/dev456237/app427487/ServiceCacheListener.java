package com.mivorio.dev456237.app427487;

/** Broadcasts the state changes of AudioCacheService's own cache map. */
final class ServiceCacheListener implements AudioCacheListener {
    private final AudioCacheService service;

    ServiceCacheListener(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onStatusChanged(String uri, CacheState state) {
        // Every status change in the cache map becomes a broadcast, unfiltered.
        service.broadcastStatusChange(uri, state);
    }
}
