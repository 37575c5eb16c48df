package com.mivorio.dev456237.app427487;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * A radio's list of tracks with its current track, modes and player state. Made only by
 * PlaylistBuilder and PlaylistStore; shared by reference between a screen and AudioService.
 */
public class Playlist {
    /** The settings a playlist was built with, copied when it is expanded. */
    static final class Options {
        final ExpandMode expandMode;
        final String owner;

        Options(ExpandMode expandMode, String owner) {
            this.expandMode = expandMode;
            this.owner = owner;
        }
    }

    private static final Random RANDOM = new Random();

    private final String id;
    private final String title;
    private final String description;
    private final String image;
    private final String category;
    private final String type;
    private final List<AudioItem> tracks;
    private final Options options;
    private final Map<String, String> properties;
    private final int startPosition;
    private final boolean continuous;
    private final long createdMillis;

    /**
     * -1 means there is no current track. These four fields are volatile, so a change made on one
     * thread is seen on others.
     */
    private volatile int currentIndex = -1;
    private volatile PlaylistMode playlistMode;
    private volatile RepeatMode repeatMode;
    private volatile PlayerState playerState = PlayerState.Stopped;

    Playlist(String id, String title, String description, String image, String category, String type,
            List<AudioItem> tracks, Options options, Map<String, String> properties, PlaylistMode playlistMode,
            RepeatMode repeatMode, int startPosition, boolean continuous, long createdMillis) {
        // A null id becomes "", so matches() and getFolder() never see null.
        this.id = id == null ? "" : id;
        this.title = title;
        this.description = description;
        this.image = image;
        this.category = category;
        this.type = type;
        // Copied, then wrapped. Later changes to the builder's collections don't reach this
        // playlist, and callers can't modify it.
        this.tracks = Collections.unmodifiableList(new ArrayList<>(tracks));
        this.options = options;
        this.properties = Collections.unmodifiableMap(new HashMap<>(properties));
        this.playlistMode = playlistMode == null ? PlaylistMode.SEQUENTIAL : playlistMode;
        this.repeatMode = repeatMode == null ? RepeatMode.OFF : repeatMode;
        this.startPosition = startPosition;
        this.continuous = continuous;
        this.createdMillis = createdMillis;
    }

    /**
     * True when a radio's track types hold a playlist document, which is expanded from the
     * network; missing arrays count as not expandable.
     */
    static boolean isExpandable(Context context, int trackTypesArrayResId, int trackFilesArrayResId) {
        try {
            Resources resources = context.getResources();
            String[] types = resources.getStringArray(trackTypesArrayResId);
            int files = resources.getStringArray(trackFilesArrayResId).length;
            // Only indexes present in both arrays are checked.
            for (int i = 0; i < types.length && i < files; i++) {
                if (TrackType.PLAYLIST.name().equals(types[i])) {
                    return true;
                }
            }
        } catch (Resources.NotFoundException e) {
            // No arrays, nothing to expand.
        }
        return false;
    }

    /** Runs before a screen compares its new playlist with the service's; there is nothing to load first. */
    static void ensureLoaded() {
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public String getCategory() {
        return category;
    }

    public String getType() {
        return type;
    }

    /** The assets folder of the radio: the part of the id before its last slash, or "". */
    public String getFolder() {
        // For "a/b/c" this gives "a/b". An id with no slash gives "".
        int slash = id.lastIndexOf('/');
        return slash < 0 ? "" : id.substring(0, slash);
    }

    public List<AudioItem> getTracks() {
        return tracks;
    }

    Options getOptions() {
        return options;
    }

    public Map<String, String> getProperties() {
        return properties;
    }

    public int getStartPosition() {
        return startPosition;
    }

    public boolean isContinuous() {
        return continuous;
    }

    /** This app's playlists carry no ads, bumpers or sweepers besides their tracks. */
    public List<AudioItem> getAds() {
        return Collections.emptyList();
    }

    public List<AudioItem> getBumpers() {
        return Collections.emptyList();
    }

    public List<AudioItem> getSweepers() {
        return Collections.emptyList();
    }

    /** When the playlist was built or expanded; saving and loading keep it. */
    long getCreatedMillis() {
        return createdMillis;
    }

    public int size() {
        return tracks.size();
    }

    public boolean isValidIndex(int index) {
        return index >= 0 && index < tracks.size();
    }

    /** The item at the index, or null out of range. */
    public AudioItem getItem(int index) {
        return isValidIndex(index) ? tracks.get(index) : null;
    }

    /** The cache key (URL) of the item at the index, or null out of range. */
    public String getUri(int index) {
        AudioItem item = getItem(index);
        return item == null ? null : item.getUri();
    }

    public int indexOf(AudioItem item) {
        for (int i = 0; i < tracks.size(); i++) {
            if (AudioItem.isSameItem(tracks.get(i), item)) {
                return i;
            }
        }
        return -1;
    }

    public int indexOfUri(String uri) {
        for (int i = 0; i < tracks.size(); i++) {
            // The URIs must be exact string matches; no normalization is done.
            if (tracks.get(i).getUri().equals(uri)) {
                return i;
            }
        }
        return -1;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    /** Takes a valid index or -1; anything else is ignored. */
    public void setCurrentIndex(int index) {
        if (index == -1 || isValidIndex(index)) {
            currentIndex = index;
        }
    }

    public boolean isCurrentIndex(int index) {
        return index == currentIndex;
    }

    public AudioItem getCurrentItem() {
        // Null while currentIndex is -1.
        return getItem(currentIndex);
    }

    /** Moves to the track before the current one; from the first, to the last only when repeating all. */
    public void previous() {
        if (tracks.isEmpty()) {
            return;
        }
        if (currentIndex > 0) {
            currentIndex--;
        } else if (repeatMode == RepeatMode.ALL_TRACKS || currentIndex == -1) {
            currentIndex = tracks.size() - 1;
        }
    }

    /**
     * Moves to the next track. A completed track is played again under ONE_TRACK. Under SHUFFLE
     * another track is picked at random. Past the last track the list starts again under
     * ALL_TRACKS; otherwise a manual advance stays on the last track and a completed one leaves no
     * current track (-1), which ends playback.
     */
    public void advance(AdvanceReason reason) {
        int size = tracks.size();
        // ONE_TRACK repeats only on completion with a current track. A manual advance moves on as
        // usual, and so does a completion with no current track.
        if (size == 0 || (reason == AdvanceReason.COMPLETED && repeatMode == RepeatMode.ONE_TRACK && currentIndex != -1)) {
            return;
        }
        if (playlistMode == PlaylistMode.SHUFFLE && size > 1) {
            // Picks from size - 1 slots and skips over the current index, so the same track is
            // never picked twice in a row. With 5 tracks and current 2, a next of 0..3 maps to 0,
            // 1, 3 or 4.
            int next = RANDOM.nextInt(size - 1);
            currentIndex = next >= currentIndex && currentIndex != -1 ? next + 1 : next;
        } else if (currentIndex + 1 < size) {
            currentIndex++;
        } else if (repeatMode == RepeatMode.ALL_TRACKS) {
            currentIndex = 0;
        } else if (reason == AdvanceReason.COMPLETED) {
            // With -1 here, getCurrentItem() returns null.
            currentIndex = -1;
        }
    }

    public PlaylistMode getPlaylistMode() {
        return playlistMode;
    }

    public void setPlaylistMode(PlaylistMode playlistMode) {
        this.playlistMode = playlistMode;
    }

    public RepeatMode getRepeatMode() {
        return repeatMode;
    }

    public void setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
    }

    /** Never null: Stopped until the service says otherwise. */
    public PlayerState getPlayerState() {
        return playerState;
    }

    public void setPlayerState(PlayerState playerState) {
        // Null is stored as Stopped, so getPlayerState() stays non-null.
        this.playerState = playerState == null ? PlayerState.Stopped : playerState;
    }

    /** The same logical playlist (same id), possibly another instance such as an expanded copy. */
    public boolean matches(Playlist other) {
        return other != null && id.equals(other.id);
    }

    /** The very same instance. */
    public boolean sameAs(Playlist other) {
        return this == other;
    }
}
