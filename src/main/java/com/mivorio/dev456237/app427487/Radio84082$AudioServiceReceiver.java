/*
 * Turns the audio service's broadcasts into updates of the Radio84082 screen. State changes switch
 * the play and pause buttons, start or stop the progress timer and reset the seek bar. Position
 * changes move the seek bar and the time text, and now-playing text and error messages go to the
 * track title. Nothing happens unless isPlayingPlaylist reports that the service is playing this
 * activity's playlist, so broadcasts about another playlist leave the screen alone. The receiver
 * reads and writes the activity's package-visible fields directly, so it needs the activity passed
 * to its constructor.
 */
package com.mivorio.dev456237.app427487;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio84082$AudioServiceReceiver extends BroadcastReceiver
{
    final Radio84082 radio;
    
    public Radio84082$AudioServiceReceiver(Radio84082 radio)
    {
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // isPlayingPlaylist is false when audioService or the activity's playlist is null, or when
        // the service's playlist does not match, so in those cases every action is ignored.
        if (radio.isPlayingPlaylist())
        {
            if ("com.mivorio.dev456237.app427487.broadcast.STATE_CHANGED".equals(action))
            {
                String stateString =
                  intent.getStringExtra("com.mivorio.dev456237.app427487.extra.STATE");
                int playerType =
                  intent.getIntExtra("com.mivorio.dev456237.app427487.extra.PLAYER_TYPE", 0);
                // Enum.valueOf throws IllegalArgumentException for a name that is not a
                // PlayerState and NullPointerException when the STATE extra is missing.
                PlayerState state = PlayerState.valueOf(stateString);
                switch (state)
                {
                    case Preparing:
                        if (radio.audioService != null)
                        {
                            radio.setTrackTitle(radio.audioService.getNowPlayingText());
                        }
                        // Passing true shows the pause button; updatePlayPauseButtons still shows
                        // play if the service is not on this playlist.
                        radio.updatePlayPauseButtons(true);
                        if ((radio.progressTimer != null) && (radio.timeCurrentView != null))
                        {
                            radio.progressTimer.start();
                            radio.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        if (radio.seekBar != null)
                        {
                            radio.seekBar.setProgress(0);
                        }
                        radio.setTimeText("0:00");
                        break;

                    // The seek bar field is cleared in onStop, so it is looked up again before
                    // being reset to 0.
                    case Stopped:
                        if (radio.seekBar == null)
                        {
                            radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
                        }
                        if (radio.seekBar != null)
                        {
                            radio.seekBar.setProgress(0);
                        }
                        radio.setTimeText("0:00");
                        radio.updatePlayPauseButtons(false);
                        if ((radio.progressTimer != null) && (radio.timeCurrentView != null))
                        {
                            radio.progressTimer.start();
                            radio.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        // A title that already reads as the no-track string is kept; any other
                        // title is blanked.
                        if ((radio.statusText != null) && (!radio.statusText.equals(radio.getString(R.string.no_track))))
                        {
                            radio.setTrackTitle("");
                        }
                        break;
                        
                    case Playing:
                    {
                        // refreshPlaybackUi re-reads the title, position and button state from the
                        // service.
                        radio.refreshPlaybackUi();
                        radio.updatePlayPauseButtons(true);
                        if ((radio.progressTimer != null) && (radio.timeCurrentView != null))
                        {
                            radio.progressTimer.start();
                            radio.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        break;
                    }
                        
                    case Paused:
                        // Pausing stops the timer but leaves the time view visible, so the last
                        // position stays on screen.
                        radio.updatePlayPauseButtons(false);
                        if (radio.progressTimer != null)
                        {
                            radio.progressTimer.stop();
                        }
                        break;

                    default:
                        break;
                }
                // Every STATE_CHANGED redraws the list so rows reflect the new player state.
                BaseAdapter adapter = ((BaseAdapter) radio.getListAdapter());
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.dev456237.app427487.broadcast.POSITION_CHANGED".equals(action))
            {
                // Both branches write the formatted position to the time text; the seek bar moves
                // only when it has been found.
                if (radio.seekBar != null)
                {
                    int position = intent.getIntExtra("com.mivorio.dev456237.app427487.extra.SEEK_POSITION", 0);
                    radio.seekBar.setProgress(position);
                    radio.setTimeText(TimeFormatter.format(position));
                }
                else
                {
                    int position = intent.getIntExtra("com.mivorio.dev456237.app427487.extra.SEEK_POSITION", 0);
                    radio.setTimeText(TimeFormatter.format(position));
                }
            }
            else if ("com.mivorio.dev456237.app427487.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                String text = intent.getStringExtra("com.mivorio.dev456237.app427487.extra.NOW_PLAYING_TEXT");
                // Empty or missing text becomes the no-track string. When the service is Stopped,
                // new text is blanked unless the title currently shows the no-track string.
                if ((text == null) || (text.length() == 0))
                {
                    text = radio.getString(R.string.no_track);
                }
                else if ((radio.audioService != null) && (radio.audioService.getState() == PlayerState.Stopped))
                {
                    if ((radio.statusText != null) && (!radio.statusText.equals(radio.getString(R.string.no_track))))
                    {
                        text = "";
                    }
                }
                radio.setTrackTitle(text);
            }
            else if (!"com.mivorio.dev456237.app427487.broadcast.TRACK_CHANGED".equals(action)
                    && "com.mivorio.dev456237.app427487.broadcast.ERROR".equals(action))
            {
                // Only ERROR reaches here, because an ERROR action never equals TRACK_CHANGED;
                // TRACK_CHANGED falls through every branch. A null message leaves the title
                // unchanged.
                String text = intent.getStringExtra("com.mivorio.dev456237.app427487.extra.ERROR_MESSAGE");
                if (text != null)
                {
                    radio.setTrackTitle(text);
                }
            }
        }
    }
}
