package com.mivorio.dev456237.app427487;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.File;

/**
 * Plays the current item of the playlist a screen hands it, with MediaPlayer: a live stream or a
 * file by its URL, a file that AudioCacheService has downloaded from its cache, an asset from the
 * playlist's folder. Screens bind it with action START and
 * send it PLAY (extra TRACK_INDEX), PAUSE, STOP, PREVIOUS and NEXT; it broadcasts its state, the
 * now-playing text, the position, track changes and errors.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private static final String ACTION = "com.mivorio.dev456237.app427487.audio.action.";
    private static final String BROADCAST = "com.mivorio.dev456237.app427487.broadcast.";
    private static final String EXTRA = "com.mivorio.dev456237.app427487.extra.";

    private Playlist playlist;
    private AudioItem currentItem;
    private MediaPlayer player;
    /**
     * Every change goes through setState, which also updates the playlist and broadcasts
     * STATE_CHANGED.
     */
    private PlayerState state = PlayerState.Stopped;
    private String nowPlayingText = "";
    private boolean autoStart;
    private boolean streaming;

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent matches no action and only returns.
        String action = intent == null ? null : intent.getAction();
        if (getPlayAction().equals(action)) {
            // Without TRACK_INDEX, the playlist's current index is played, or 0 with no playlist,
            // where play() returns at once.
            play(intent.getIntExtra(EXTRA + "TRACK_INDEX", playlist == null ? 0 : playlist.getCurrentIndex()));
        } else if (getPauseAction().equals(action)) {
            pause();
        } else if (getStopAction().equals(action)) {
            stop();
        } else if (getPrevAction().equals(action) && playlist != null) {
            playlist.previous();
            play(playlist.getCurrentIndex());
        } else if (getNextAction().equals(action) && playlist != null) {
            playlist.advance(AdvanceReason.MANUAL);
            play(playlist.getCurrentIndex());
        }
        // If the system kills the service, it is not recreated to redeliver a null intent.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // The player is released before the service goes, so no native player outlives it.
        release();
        super.onDestroy();
    }

    public String getPlayAction() {
        return ACTION + "PLAY";
    }

    public String getPauseAction() {
        return ACTION + "PAUSE";
    }

    public String getStopAction() {
        return ACTION + "STOP";
    }

    public String getPrevAction() {
        return ACTION + "PREVIOUS";
    }

    public String getNextAction() {
        return ACTION + "NEXT";
    }

    /** Keeps the very instance it is given. */
    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    /**
     * Re-reads the playlist just handed over without starting playback: the playlist takes the
     * player's state, and a current item that is no longer in it is stopped.
     */
    public void refresh() {
        if (playlist == null) {
            return;
        }
        // An item counts as still present if it is equal or has the same URL, so an entry with
        // changed texts keeps playing.
        if (currentItem != null && playlist.indexOf(currentItem) == -1 && playlist.indexOfUri(currentItem.getUri()) == -1) {
            stop();
        }
        // Runs even when nothing plays, so a fresh list learns the current state.
        playlist.setPlayerState(state);
    }

    /** Whether playback should start by itself when a playlist is handed over; read by the screens. */
    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    public void setRepeatMode(RepeatMode repeatMode) {
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
    }

    public void setPlaylistMode(PlaylistMode playlistMode) {
        if (playlist != null) {
            playlist.setPlaylistMode(playlistMode);
        }
    }

    public PlaylistMode getPlaylistMode() {
        return playlist == null ? PlaylistMode.SEQUENTIAL : playlist.getPlaylistMode();
    }

    public PlayerState getState() {
        return state;
    }

    public AudioItem getCurrentItem() {
        return currentItem;
    }

    public String getNowPlayingText() {
        return nowPlayingText;
    }

    public boolean hasTrack() {
        return currentItem != null && state != PlayerState.Stopped;
    }

    public boolean isPlaying() {
        return state == PlayerState.Playing;
    }

    public boolean isPaused() {
        return state == PlayerState.Paused;
    }

    public boolean isPreparing() {
        return state == PlayerState.Preparing;
    }

    public boolean isStopped() {
        return state == PlayerState.Stopped;
    }

    /** Stopped, or holding no track. */
    public boolean isIdle() {
        return state == PlayerState.Stopped || currentItem == null;
    }

    /** Preparing, playing or paused. */
    public boolean isBusy() {
        return state != PlayerState.Stopped;
    }

    /** Playback is to start by itself and has not yet. */
    public boolean isPending() {
        return autoStart && state != PlayerState.Playing;
    }

    /** A track is loaded but not playing. */
    public boolean isQueued() {
        return currentItem != null && state != PlayerState.Playing;
    }

    public boolean shouldAutoPlay() {
        return autoStart;
    }

    /** True while the player reads from the network rather than from the app's own files. */
    public boolean isStreaming() {
        return streaming && state != PlayerState.Stopped;
    }

    /** Milliseconds into the current track, or -1 when none is known. */
    public int getPosition() {
        // The position is read only in Playing or Paused; while preparing it is -1.
        return player != null && (state == PlayerState.Playing || state == PlayerState.Paused) ? player.getCurrentPosition() : -1;
    }

    /** Releases the current track, so that it starts from the beginning next time. */
    public void resetPosition() {
        stop();
    }

    private void play(int index) {
        if (playlist == null || playlist.size() == 0) {
            return;
        }
        // An out-of-range index falls back to the first track.
        if (!playlist.isValidIndex(index)) {
            index = 0;
        }
        AudioItem item = playlist.getItem(index);
        playlist.setCurrentIndex(index);
        // Resuming the same paused item continues where it stopped, with no new prepare.
        if (state == PlayerState.Paused && player != null && AudioItem.isSameItem(item, currentItem)) {
            player.start();
            setState(PlayerState.Playing);
            return;
        }
        // The old player is released before a new one is made, so at most one is held.
        release();
        currentItem = item;
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        File cached;
        try {
            if (item.isAsset()) {
                String folder = playlist.getFolder();
                // Asset URIs are relative to the playlist's folder, and an empty folder means the
                // assets root. Example: folder "music" and "a.mp3" open "music/a.mp3".
                AssetFileDescriptor fd = getAssets().openFd(folder.isEmpty() ? item.getUri() : folder + "/" + item.getUri());
                player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                // The caller must close the descriptor, and may do so once setDataSource returns.
                fd.close();
                streaming = false;
            } else if (item.isDownloadable() && (cached = cachedFile(item)).exists()) {
                player.setDataSource(cached.getPath());
                streaming = false;
            } else {
                player.setDataSource(item.getUri());
                streaming = true;
            }
            // An item without a title shows its URL.
            nowPlayingText = item.getTitle().isEmpty() ? item.getUri() : item.getTitle();
            broadcast(new Intent(BROADCAST + "TRACK_CHANGED"));
            broadcast(new Intent(BROADCAST + "NOW_PLAYING_TEXT_CHANGED").putExtra(EXTRA + "NOW_PLAYING_TEXT", nowPlayingText));
            setState(PlayerState.Preparing);
            // Playback starts in onPrepared; until then the state stays Preparing.
            player.prepareAsync();
        } catch (Exception e) {
            // Any setup failure, such as a missing asset or a bad URL, releases the player and
            // reports the item.
            fail(item);
        }
    }

    /** Where AudioCacheService keeps the download of a file item. */
    private static File cachedFile(AudioItem item) {
        // A fresh default map is used only for its path rule, so this matches createFilePath under
        // the default folder.
        return new File(new AudioCacheMap().createFilePath(item.getUri()));
    }

    private void pause() {
        // Only a playing track can pause; in any other state the call is ignored.
        if (state == PlayerState.Playing) {
            player.pause();
            setState(PlayerState.Paused);
            // The pause position is broadcast so the screens can show it.
            broadcast(new Intent(BROADCAST + "POSITION_CHANGED").putExtra(EXTRA + "SEEK_POSITION", player.getCurrentPosition()));
        }
    }

    /**
     * currentItem is kept, so after a stop hasTrack is false while isQueued is still true.
     */
    private void stop() {
        release();
        nowPlayingText = "";
        setState(PlayerState.Stopped);
        broadcast(new Intent(BROADCAST + "NOW_PLAYING_TEXT_CHANGED").putExtra(EXTRA + "NOW_PLAYING_TEXT", nowPlayingText));
        broadcast(new Intent(BROADCAST + "POSITION_CHANGED").putExtra(EXTRA + "SEEK_POSITION", 0));
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        setState(PlayerState.Playing);
    }

    /** Goes on as the playlist's repeat and playlist modes say; with no next track, playback ends. */
    @Override
    public void onCompletion(MediaPlayer mp) {
        // COMPLETED lets the playlist apply its modes; an index of -1 afterwards means the list
        // has ended.
        playlist.advance(AdvanceReason.COMPLETED);
        if (playlist.getCurrentIndex() == -1) {
            stop();
        } else {
            release();
            play(playlist.getCurrentIndex());
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        fail(currentItem);
        // Returning true marks the error handled, so onCompletion is not called after it.
        return true;
    }

    private void fail(AudioItem item) {
        release();
        setState(PlayerState.Stopped);
        // The message names the title, or the URL when the title is empty.
        broadcast(new Intent(BROADCAST + "ERROR").putExtra(EXTRA + "ERROR_MESSAGE",
                getString(R.string.unable_to_play, item.getTitle().isEmpty() ? item.getUri() : item.getTitle())));
    }

    private void setState(PlayerState newState) {
        state = newState;
        if (playlist != null) {
            // The playlist mirrors the player's state, and the broadcast goes out even when there
            // is no playlist.
            playlist.setPlayerState(newState);
        }
        broadcast(new Intent(BROADCAST + "STATE_CHANGED").putExtra(EXTRA + "STATE", newState.name()));
    }

    private void broadcast(Intent intent) {
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(intent);
    }
}
