/*
 * Collects a playlist's fields and tracks and turns them into a Playlist. Tracks come from
 * resource arrays, from parallel string arrays in which PLAYLIST entries are replaced by the
 * streams a fetched PLS document lists, or from ready lists; the setters return the builder for
 * chaining. The state moves from pending to running when addTracks starts and to finished when
 * build is called, while cancel may be set from another thread. A cancel or a failed fetch stops
 * adding tracks and makes build return null.
 */
package com.mivorio.dev456237.app427487;

import android.content.Context;
import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Builds a Playlist. The screens chain it synchronously from resource arrays; the playlist
 * managers run it on their worker thread as a cancellable expander, which fetches each playlist
 * document (PLS) over HTTP and adds the streams it lists.
 */
public class PlaylistBuilder {
    private static final int PENDING = 0, RUNNING = 1, FINISHED = 2;
    /**
     * Used as both the connect and the read timeout in milliseconds, so a PLS fetch waits up to 10
     * s to connect and up to 10 s for each stalled read.
     */
    private static final int TIMEOUT_MILLIS = 10000;

    /**
     * volatile because isPending, isRunning and cancel are used from threads other than the one
     * running addTracks.
     */
    private volatile int state = PENDING;
    private volatile boolean cancelled;
    /**
     * Set by a failed fetch and never cleared, so one failure makes build return null for good.
     */
    private boolean failed;

    private String id;
    private String title;
    private String description = "";
    private String image = "";
    private String category = "";
    private String type = "";
    private final List<AudioItem> tracks = new ArrayList<>();
    private ExpandMode expandMode = ExpandMode.AUTOMATIC;
    private String owner = "";
    private Map<String, String> properties = new HashMap<>();
    private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private int startPosition;
    private boolean continuous;

    /**
     * The context is not kept; id and title stay null until setPath, and Playlist turns a null id
     * into "".
     */
    public PlaylistBuilder(Context context) {
    }

    public PlaylistBuilder(String id, String title) {
        this.id = id;
        this.title = title;
    }

    /** The path-shaped name "RadioNNNNN/name" is the playlist's id and title; its folder is the part before the slash. */
    public PlaylistBuilder setPath(String path) {
        this.id = path;
        this.title = path;
        return this;
    }

    /** Adds one track per index of the four arrays, with no network access. */
    public PlaylistBuilder withResources(Context context, int filesArrayId, int titlesArrayId, int descriptionsArrayId, int typesArrayId) {
        Resources r = context.getResources();
        String[] files = r.getStringArray(filesArrayId);
        String[] titles = r.getStringArray(titlesArrayId);
        String[] descriptions = r.getStringArray(descriptionsArrayId);
        String[] types = r.getStringArray(typesArrayId);
        // Each file needs an entry in the types array whose text is a TrackType constant name, or
        // valueOf throws IllegalArgumentException; missing titles and descriptions become "".
        for (int i = 0; i < files.length; i++) {
            tracks.add(new AudioItem(files[i], at(titles, i), at(descriptions, i), TrackType.valueOf(types[i])));
        }
        return this;
    }

    /**
     * Adds the entries of the four arrays, matched by index. A playlist document is fetched and
     * replaced by the streams it lists; a failed fetch makes build() give no playlist.
     */
    public PlaylistBuilder addTracks(String[] files, String[] titles, String[] descriptions, String[] trackTypes) {
        // Marks the builder running even if there are no entries; it stays running until build.
        state = RUNNING;
        // Checked before each entry, so a cancel or failure takes effect between fetches, not
        // during one; tracks added before it stay but build discards them.
        for (int i = 0; i < files.length && !cancelled && !failed; i++) {
            TrackType trackType = TrackType.valueOf(trackTypes[i]);
            if (trackType == TrackType.PLAYLIST) {
                try {
                    tracks.addAll(fetchStreams(files[i], at(titles, i), at(descriptions, i)));
                } catch (IOException e) {
                    failed = true;
                }
            } else {
                tracks.add(new AudioItem(files[i], at(titles, i), at(descriptions, i), trackType));
            }
        }
        return this;
    }

    /** Reads a PLS document: FileN is a stream's URL and TitleN its title (the entry's title when absent). */
    private static List<AudioItem> fetchStreams(String url, String title, String description) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        // A TreeMap keeps streams in the numeric order of N, so File10 follows File2 whatever the
        // line order; a repeated FileN keeps its last value.
        TreeMap<Integer, String> files = new TreeMap<>();
        Map<Integer, String> titles = new HashMap<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                int equals = line.indexOf('=');
                // Keys are trimmed and lower-cased, so "File1 = url" gives key "file1" and value
                // "url"; a line with no '=' gets an empty key and, like the section header and
                // NumberOfEntries, matches neither pattern.
                String key = equals < 0 ? "" : line.substring(0, equals).trim().toLowerCase();
                String value = equals < 0 ? "" : line.substring(equals + 1).trim();
                if (key.matches("file\\d+")) {
                    files.put(Integer.valueOf(key.substring(4)), value);
                } else if (key.matches("title\\d+")) {
                    titles.put(Integer.valueOf(key.substring(5)), value);
                }
            }
        } finally {
            // Disconnecting in finally releases the connection also when reading throws.
            connection.disconnect();
        }
        List<AudioItem> streams = new ArrayList<>();
        for (Map.Entry<Integer, String> file : files.entrySet()) {
            // Titles are matched by number, so Title3 names File3; a TitleN with no FileN is
            // dropped.
            String streamTitle = titles.get(file.getKey());
            streams.add(new AudioItem(file.getValue(), streamTitle == null || streamTitle.isEmpty() ? title : streamTitle,
                    description, TrackType.STREAM));
        }
        return streams;
    }

    private static String at(String[] values, int i) {
        // Shorter title or description arrays are padded with "": with two titles, index 2 or 3
        // gets an empty title.
        return i < values.length ? values[i] : "";
    }

    public PlaylistBuilder withExpandMode(ExpandMode expandMode) {
        this.expandMode = expandMode;
        return this;
    }

    public PlaylistBuilder withPlaylistMode(PlaylistMode playlistMode) {
        this.playlistMode = playlistMode;
        return this;
    }

    public PlaylistBuilder setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
        return this;
    }

    public PlaylistBuilder withOwner(String owner) {
        this.owner = owner;
        return this;
    }

    public PlaylistBuilder setDescription(String description) {
        this.description = description;
        return this;
    }

    public PlaylistBuilder setImage(String image) {
        this.image = image;
        return this;
    }

    public PlaylistBuilder setCategory(String category) {
        this.category = category;
        return this;
    }

    public PlaylistBuilder setType(String type) {
        this.type = type;
        return this;
    }

    /** Replaces the tracks. */
    public PlaylistBuilder setTracks(List<AudioItem> tracks) {
        // Clearing first makes this a replacement; a null list leaves the builder with no tracks.
        this.tracks.clear();
        return addAll(tracks);
    }

    /** Appends the tracks. */
    public PlaylistBuilder addAll(List<AudioItem> tracks) {
        if (tracks != null) {
            this.tracks.addAll(tracks);
        }
        return this;
    }

    PlaylistBuilder setOptions(Playlist.Options options) {
        // A null Options keeps the current expand mode and owner.
        if (options != null) {
            this.expandMode = options.expandMode;
            this.owner = options.owner;
        }
        return this;
    }

    public PlaylistBuilder with(Map<String, String> properties) {
        // Copies the map, so later changes to the caller's map do not reach the playlist.
        this.properties = new HashMap<>(properties);
        return this;
    }

    public PlaylistBuilder setStartPosition(int startPosition) {
        this.startPosition = startPosition;
        return this;
    }

    public PlaylistBuilder setContinuous(boolean continuous) {
        this.continuous = continuous;
        return this;
    }

    /** The playlist, stamped with the time it was built; null when a fetch failed or the builder was cancelled. */
    public Playlist build() {
        // Finished is set before the check, so a cancelled or failed builder also stops reporting
        // running.
        state = FINISHED;
        if (failed || cancelled) {
            return null;
        }
        // Playlist copies the track list and properties, so later calls on this builder do not
        // change a playlist already built.
        return new Playlist(id, title, description, image, category, type, tracks,
                new Playlist.Options(expandMode, owner), properties, playlistMode, repeatMode, startPosition,
                continuous, System.currentTimeMillis());
    }

    public void cancel() {
        // Only sets the flag; a fetch already under way runs to its end or its timeout.
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public boolean isPending() {
        return state == PENDING;
    }

    public boolean isRunning() {
        return state == RUNNING;
    }
}
