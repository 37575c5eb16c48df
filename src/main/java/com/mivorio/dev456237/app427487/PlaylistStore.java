/*
 * Turns one playlist into a JSON object written to a private app file, and reads such a file back
 * into a new Playlist. A load reads the file on the calling thread in chunks, stopping when
 * cancelReason becomes CANCELLED, then parses it and keeps the JSON; toPlaylist later builds the
 * playlist from it. The state moves to running when load or save begins and to finished when it
 * ends, and the failed flag records read, write and parse errors.
 */
package com.mivorio.dev456237.app427487;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Saves a playlist to the app's private files as JSON and loads it back. The managers set
 * cancelReason from the main thread while a load runs on their worker thread.
 */
public class PlaylistStore {
    private static final int PENDING = 0, RUNNING = 1, FINISHED = 2;

    /** CANCELLED asks a load to stop; the manager then discards its result. */
    public volatile CancelReason cancelReason = CancelReason.NONE;
    /** After a load, when the saved playlist was built or expanded. */
    public volatile long timestamp;

    /**
     * Read by isPending and isRunning from other threads while load or save runs, hence volatile.
     */
    private volatile int state = PENDING;
    private volatile boolean failed;
    private final Playlist playlist;
    /**
     * The parsed file, kept until toPlaylist turns it into a Playlist; null until a load completes
     * without being cancelled.
     */
    private JSONObject loaded;

    public PlaylistStore() {
        this(null);
    }

    public PlaylistStore(Playlist playlist) {
        this.playlist = playlist;
    }

    /** Throws FileNotFoundException when there is no saved file, IOException when it can't be read. */
    public void load(Context context, String filename) throws IOException {
        state = RUNNING;
        try (InputStream in = context.openFileInput(filename)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Cancellation is checked before each 8192-byte read, so a cancel stops the load
            // within one chunk; read returns -1 at end of file, which ends the loop.
            for (int n; !isCancelled() && (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            if (!isCancelled()) {
                // Bytes are decoded only once all are read, so a multi-byte UTF-8 character split
                // across two chunks stays whole; a cancelled load parses nothing and leaves loaded
                // as it was.
                loaded = new JSONObject(bytes.toString("UTF-8"));
                // A file without "created" throws JSONException here, which fails the load.
                timestamp = loaded.getLong("created");
            }
        } catch (JSONException e) {
            failed = true;
            // JSON errors are wrapped so callers handle a single IOException type; failed is set
            // either way.
            throw new IOException(e);
        } catch (IOException e) {
            failed = true;
            throw e;
        } finally {
            // Finished is set even when the load throws, so isRunning does not stay true after an
            // error.
            state = FINISHED;
        }
    }

    public void save(Context context, String filename) throws IOException {
        state = RUNNING;
        // MODE_PRIVATE replaces any earlier file of this name and keeps it to this app.
        try (OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE)) {
            out.write(toJson(playlist).toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            failed = true;
            throw new IOException(e);
        } catch (IOException e) {
            failed = true;
            throw e;
        } finally {
            state = FINISHED;
        }
    }

    /** The loaded playlist; null before a load. */
    public Playlist toPlaylist(Context context) {
        if (loaded == null) {
            return null;
        }
        try {
            JSONObject json = loaded;
            List<AudioItem> tracks = new ArrayList<>();
            // Every key toJson writes is required here except artist, album and year, which
            // optString turns into "" when absent.
            JSONArray array = json.getJSONArray("tracks");
            for (int i = 0; i < array.length(); i++) {
                JSONObject t = array.getJSONObject(i);
                tracks.add(new AudioItem(t.getString("uri"), t.getString("title"), t.getString("description"),
                        TrackType.valueOf(t.getString("type")), t.optString("artist"), t.optString("album"), t.optString("year")));
            }
            Map<String, String> properties = new HashMap<>();
            JSONObject props = json.getJSONObject("properties");
            for (Iterator<String> keys = props.keys(); keys.hasNext(); ) {
                String key = keys.next();
                properties.put(key, props.getString(key));
            }
            return new Playlist(json.getString("id"), json.getString("title"), json.getString("description"),
                    json.getString("image"), json.getString("category"), json.getString("type"), tracks,
                    new Playlist.Options(ExpandMode.valueOf(json.getString("expandMode")), json.getString("owner")),
                    properties, PlaylistMode.valueOf(json.getString("playlistMode")),
                    RepeatMode.valueOf(json.getString("repeatMode")), json.getInt("startPosition"),
                    json.getBoolean("continuous"), json.getLong("created"));
        } catch (JSONException | IllegalArgumentException e) {
            failed = true;
            return null;
        }
    }

    private static JSONObject toJson(Playlist p) throws JSONException {
        JSONArray tracks = new JSONArray();
        for (AudioItem item : p.getTracks()) {
            tracks.put(new JSONObject().put("uri", item.getUri()).put("title", item.getTitle())
                    .put("description", item.getDescription()).put("type", item.getSource().name())
                    .put("artist", item.getArtist()).put("album", item.getAlbum()).put("year", item.getYear()));
        }
        // Enums are stored by name and read back with valueOf, so renaming a constant makes older
        // saved files fail to load.
        return new JSONObject().put("created", p.getCreatedMillis()).put("id", p.getId()).put("title", p.getTitle())
                .put("description", p.getDescription()).put("image", p.getImage()).put("category", p.getCategory())
                .put("type", p.getType()).put("expandMode", p.getOptions().expandMode.name())
                .put("owner", p.getOptions().owner).put("properties", new JSONObject(p.getProperties()))
                .put("playlistMode", p.getPlaylistMode().name()).put("repeatMode", p.getRepeatMode().name())
                .put("startPosition", p.getStartPosition()).put("continuous", p.isContinuous()).put("tracks", tracks);
    }

    /** True when the last load or save ended in an error, or the loaded file held no playlist. */
    public boolean isFailed() {
        return failed;
    }

    public boolean isCancelled() {
        // Any reason other than CANCELLED, NONE included, lets a load go on.
        return cancelReason == CancelReason.CANCELLED;
    }

    public boolean isPending() {
        return state == PENDING;
    }

    public boolean isRunning() {
        return state == RUNNING;
    }
}
