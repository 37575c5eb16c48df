package com.mivorio.dev456237.app427487;

/** Told by CacheFileTask whether a cached file was deleted; updates the cache entry and broadcasts. */
final class CacheFileCallback {
    private final AudioCacheService service;
    private final String fromUri;
    private final String filePath;

    CacheFileCallback(AudioCacheService service, String fromUri, String filePath) {
        this.service = service;
        this.fromUri = fromUri;
        this.filePath = filePath;
    }

    /**
     * Only a successful delete clears the persisted flag and resets the entry to READY; a failure
     * leaves the entry unchanged and only broadcasts an error.
     */
    void onDeleted(boolean deleted) {
        if (deleted) {
            service.setPersisted(fromUri, false);
            service.setStatus(fromUri, CacheState.READY);
            service.broadcastDeleted(fromUri, filePath);
        } else {
            service.broadcastErrorMessage(filePath, "Unable to delete " + filePath);
        }
    }
}
