package com.mivorio.dev456237.app427487;

/** The audio cache: per URL, the state of its download, its local file and its saved position. */
public interface AudioCacheStore {
    /**
     * AudioCacheMap returns a placeholder, never null, for an unknown URL.
     */
    CacheItem getItem(String uri);

    String getCachePath();

    boolean hasItem(String uri);

    boolean isDownloaded(String uri);

    CacheState getStatus(String uri);

    String getFilePath(String uri);

    String getFileName(String uri);

    /**
     * Only builds the path; no file and no entry are created.
     */
    String createFilePath(String uri);

    void setListener(AudioCacheListener listener);

    void setProgress(String uri, int progress);

    /**
     * Progress is set before the state.
     */
    void setStatus(String uri, int progress, CacheState status);

    void setStatus(String uri, CacheState status);

    void setPath(String uri, String filePath);

    void setPersisted(String uri, boolean persisted);
}
