/*
 * An immutable track handed between screens and AudioService as a Parcelable. The constructor
 * turns every null string into "", so no getter returns null and the parcel never holds one.
 * equals compares URL, title, description and type, and hashCode compares all of these but type.
 * The tags are left out of both, so a track reads as the same with or without them.
 */
package com.mivorio.dev456237.app427487;

import android.os.Parcel;
import android.os.Parcelable;

/** One track of a playlist: its URL (also its cache key), its texts and its kind. */
public class AudioItem implements Parcelable {
    /**
     * Built by the public constructor, so its tags are empty too. isSameItem tells it apart by
     * identity, not by equality.
     */
    private static final AudioItem EMPTY = new AudioItem("", "", "", TrackType.STREAM);

    private final String uri;
    private final String title;
    private final String description;
    private final TrackType type;
    private final String artist;
    private final String album;
    private final String year;

    public AudioItem(String uri, String title, String description, TrackType type) {
        this(uri, title, description, type, "", "", "");
    }

    AudioItem(String uri, String title, String description, TrackType type, String artist, String album, String year) {
        this.uri = uri == null ? "" : uri;
        this.title = title == null ? "" : title;
        this.description = description == null ? "" : description;
        // type is the only field not defaulted. It must not be null, because writeToParcel calls
        // type.name().
        this.type = type;
        this.artist = artist == null ? "" : artist;
        this.album = album == null ? "" : album;
        this.year = year == null ? "" : year;
    }

    /** The shared item that is no real track: it is the same item as none. */
    static AudioItem empty() {
        return EMPTY;
    }

    public String getUri() {
        return uri;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public TrackType getSource() {
        return type;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getYear() {
        return year;
    }

    public boolean isAsset() {
        return type == TrackType.ASSET;
    }

    public boolean isDownloadable() {
        return type == TrackType.FILE;
    }

    /** An asset's path means nothing outside the app, so only other items add their URL to texts. */
    public boolean shouldShareUri() {
        return type != TrackType.ASSET;
    }

    /** True for two real items with the same fields; null and the empty item match nothing. */
    static boolean isSameItem(AudioItem a, AudioItem b) {
        // The EMPTY checks are by identity, so two blank STREAM items built apart still match each
        // other.
        return a != null && b != null && a != EMPTY && b != EMPTY && a.equals(b);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AudioItem)) {
            return false;
        }
        AudioItem other = (AudioItem) o;
        // Artist, album and year are left out, so an item with tags equals the same track without
        // them.
        return uri.equals(other.uri) && title.equals(other.title) && description.equals(other.description)
                && type == other.type;
    }

    @Override
    public int hashCode() {
        // type is left out here, which is allowed: items that differ only by type share a hash but
        // stay unequal.
        return (uri.hashCode() * 31 + title.hashCode()) * 31 + description.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The order must match createFromParcel, which reads the seven strings back by position.
        out.writeString(uri);
        out.writeString(title);
        out.writeString(description);
        out.writeString(type.name());
        out.writeString(artist);
        out.writeString(album);
        out.writeString(year);
    }

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the reads follow the write order. An
            // unknown type name makes valueOf throw.
            return new AudioItem(in.readString(), in.readString(), in.readString(), TrackType.valueOf(in.readString()),
                    in.readString(), in.readString(), in.readString());
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
