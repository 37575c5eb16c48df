/*
 * Adapts a Playlist to a list view, one row per track, inflating rows from the layout it is given
 * and reusing recycled ones. Swapping in another playlist through setPlaylist redraws the list,
 * and the bold title follows the playlist's current index, which is read again on every bind.
 */
package com.mivorio.dev456237.app427487;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/** The rows of a playlist: each shows its title and description; the current track's title is bold. */
public class PlaylistAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final int rowLayoutResId;
    private Playlist playlist;

    public PlaylistAdapter(Context context, Playlist playlist, int rowLayoutResId) {
        this.inflater = LayoutInflater.from(context);
        this.playlist = playlist;
        this.rowLayoutResId = rowLayoutResId;
    }

    /**
     * Notifying is what makes the list rebind, so a screen that adopts the service's playlist
     * shows its rows and current track at once.
     */
    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return playlist == null ? 0 : playlist.size();
    }

    @Override
    public AudioItem getItem(int position) {
        return playlist == null ? null : playlist.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row layout must contain android.R.id.text1 and text2; a recycled row is rebound in
        // full, typeface included, so no stale bold carries over.
        View row = convertView != null ? convertView : inflater.inflate(rowLayoutResId, parent, false);
        AudioItem item = getItem(position);
        TextView title = (TextView) row.findViewById(android.R.id.text1);
        // An empty title falls back to the track's URL, so no row is left blank.
        title.setText(item.getTitle().length() > 0 ? item.getTitle() : item.getUri());
        title.setTypeface(null, playlist.isCurrentIndex(position) ? Typeface.BOLD : Typeface.NORMAL);
        ((TextView) row.findViewById(android.R.id.text2)).setText(item.getDescription());
        return row;
    }
}
