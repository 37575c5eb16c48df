/*
 * Keeps one CacheItem per URL in a HashMap. The save file and the Parcel share one binary layout.
 * Lookups never add entries, setters create them on first write, and every setter does nothing on
 * EMPTY. setStatus tells the listener only when the state really changes, and after the lock is
 * released.
 */
package com.mivorio.dev456237.app427487;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The audio cache as a map of URL to CacheItem, its files under the podcasts folder of external
 * storage. Thread-safe: the screens' cache tasks use it from worker threads. It goes to
 * AudioCacheSaver and back from AudioCacheLoader as a Parcelable, without its listener.
 */
public class AudioCacheMap implements AudioCacheStore, Parcelable {
    /** The shared map of no cache; it stays empty. */
    public static final AudioCacheMap EMPTY = new AudioCacheMap();

    /**
     * Guarded by this object's lock, except in readFrom, where the map is still local to that
     * method.
     */
    private final Map<String, CacheItem> items = new HashMap<>();
    private String cachePath;
    /**
     * Neither writeTo nor the parcel carries the listener, so a map read back has none until
     * setListener is called.
     */
    private AudioCacheListener listener;

    public AudioCacheMap() {
        this(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PODCASTS), "RadioCache").getPath());
    }

    private AudioCacheMap(String cachePath) {
        this.cachePath = cachePath;
    }

    @Override
    public synchronized CacheItem getItem(String uri) {
        // An unknown URL gets CacheItem.empty() rather than null, and nothing is stored, so
        // getters never grow the map.
        CacheItem item = items.get(uri);
        return item == null ? CacheItem.empty() : item;
    }

    @Override
    public String getCachePath() {
        return cachePath;
    }

    @Override
    public synchronized boolean hasItem(String uri) {
        return items.containsKey(uri);
    }

    @Override
    public boolean isDownloaded(String uri) {
        return getItem(uri).isPersisted();
    }

    @Override
    public CacheState getStatus(String uri) {
        return getItem(uri).getState();
    }

    @Override
    public String getFilePath(String uri) {
        return getItem(uri).path;
    }

    @Override
    public String getFileName(String uri) {
        return new File(getFilePath(uri)).getName();
    }

    /** A path under the cache folder made from the URL: its hash, then its own file name. */
    @Override
    public String createFilePath(String uri) {
        String name = uri.substring(uri.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
        // %08x prints the String hash as eight hex digits, a negative hash in two's complement.
        // Two URLs with the same tail therefore get different names unless their hashes collide.
        return new File(cachePath, String.format(Locale.US, "%08x-%s", uri.hashCode(), name)).getPath();
    }

    @Override
    public synchronized void setListener(AudioCacheListener listener) {
        this.listener = listener;
    }

    @Override
    public synchronized void setProgress(String uri, int progress) {
        // Only setProgress skips null or empty URLs. The other setters check only for EMPTY.
        if (uri != null && uri.length() > 0 && this != EMPTY) {
            entry(uri).progress = progress;
        }
    }

    @Override
    public void setStatus(String uri, int progress, CacheState status) {
        // Progress is stored first, so a listener told of the new state already sees the matching
        // progress.
        setProgress(uri, progress);
        setStatus(uri, status);
    }

    /** Makes the entry when there is none, and tells the listener when the state changes. */
    @Override
    public void setStatus(String uri, CacheState status) {
        AudioCacheListener told;
        synchronized (this) {
            // A repeated state tells nobody. entry() still creates the record for a new URL, even
            // when the new state equals its default one.
            if (this == EMPTY || entry(uri).state == status) {
                return;
            }
            entry(uri).state = status;
            // The listener is copied under the lock and called after it, so the map's lock is not
            // held while the listener runs.
            told = listener;
        }
        if (told != null) {
            told.onStatusChanged(uri, status);
        }
    }

    @Override
    public synchronized void setPath(String uri, String filePath) {
        if (this != EMPTY) {
            // A null path is stored as "" because writeTo's writeUTF cannot write null.
            entry(uri).path = filePath == null ? "" : filePath;
        }
    }

    @Override
    public synchronized void setPersisted(String uri, boolean persisted) {
        if (this != EMPTY) {
            entry(uri).persisted = persisted;
        }
    }

    /**
     * Creates the record on first use. The caller must hold the lock or be the only holder of the
     * map.
     */
    private CacheItem entry(String uri) {
        CacheItem item = items.get(uri);
        if (item == null) {
            item = new CacheItem();
            items.put(uri, item);
        }
        return item;
    }

    /**
     * Layout: path, count, then for each entry its URL, state name, persisted flag, file path and
     * progress. readFrom must read these in exactly this order.
     */
    synchronized void writeTo(DataOutputStream out) throws IOException {
        out.writeUTF(cachePath);
        out.writeInt(items.size());
        for (Map.Entry<String, CacheItem> e : items.entrySet()) {
            out.writeUTF(e.getKey());
            out.writeUTF(e.getValue().state.name());
            out.writeBoolean(e.getValue().persisted);
            out.writeUTF(e.getValue().path);
            out.writeInt(e.getValue().progress);
        }
    }

    static AudioCacheMap readFrom(DataInputStream in) throws IOException {
        // The cache path comes from the data, not from the current location of external storage.
        AudioCacheMap map = new AudioCacheMap(in.readUTF());
        // A count of zero or less reads no entries.
        for (int n = in.readInt(); n > 0; n--) {
            CacheItem item = map.entry(in.readUTF());
            // valueOf throws IllegalArgumentException for an unknown name. AudioCacheLoader's
            // RuntimeException catch turns that into ERROR.
            item.state = CacheState.valueOf(in.readUTF());
            item.persisted = in.readBoolean();
            item.path = in.readUTF();
            item.progress = in.readInt();
        }
        return map;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** The parcel carries the same bytes as the cache file. */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // ByteArrayOutputStream does no real I/O, so an IOException here can only come through the
        // DataOutputStream API and is rethrown unchecked.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            writeTo(new DataOutputStream(bytes));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        out.writeByteArray(bytes.toByteArray());
    }

    public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
        @Override
        public AudioCacheMap createFromParcel(Parcel in) {
            try {
                // The map is rebuilt, so the receiver gets its own instance with no listener. A
                // parcelled EMPTY arrives as an ordinary empty map, not as EMPTY itself.
                return readFrom(new DataInputStream(new ByteArrayInputStream(in.createByteArray())));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public AudioCacheMap[] newArray(int size) {
            return new AudioCacheMap[size];
        }
    };
}
