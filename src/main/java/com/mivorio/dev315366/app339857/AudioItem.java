/*
 * Immutable description of one playable entry: its TrackType, URI and display text. The
 * constructor turns null strings into empty ones, so the string getters never return null, and the
 * same seven fields travel through a Parcel with the type sent as its enum name. Two items count
 * as the same by type, URI and title alone.
 */
package com.mivorio.dev315366.app339857;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public final class AudioItem implements Parcelable
{
	/**
	 * Shared instance returned by empty(), with the STREAM type and every string empty.
	 */
	private static final AudioItem EMPTY = new AudioItem(TrackType.STREAM, "", "", "", "", "", "");

	public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>()
	{
		@Override
		public AudioItem createFromParcel(Parcel in)
		{
			// Arguments are evaluated left to right, so the strings come back in writeToParcel's
			// order; an unknown type name throws IllegalArgumentException.
			return new AudioItem(TrackType.valueOf(in.readString()), in.readString(), in.readString(),
					in.readString(), in.readString(), in.readString(), in.readString());
		}

		@Override
		public AudioItem[] newArray(int size)
		{
			return new AudioItem[size];
		}
	};

	private final TrackType type;
	private final String uri;
	private final String title;
	private final String description;
	private final String artist;
	private final String album;
	private final String year;

	public AudioItem(TrackType type, String uri, String title, String description, String artist, String album, String year)
	{
		this.type = type;
		this.uri = text(uri);
		this.title = text(title);
		this.description = text(description);
		this.artist = text(artist);
		this.album = text(album);
		this.year = text(year);
	}

	private static String text(String s)
	{
		return s != null ? s : "";
	}

	public static AudioItem empty()
	{
		return EMPTY;
	}

	public static boolean isSameItem(AudioItem a, AudioItem b)
	{
		if (a == b)
			return true;
		// Description, artist, album and year are ignored, so an item whose tags differ still
		// matches the one the player loaded.
		return a != null && b != null && a.type == b.type && a.uri.equals(b.uri) && a.title.equals(b.title);
	}

	public String getUri()
	{
		return uri;
	}

	public TrackType getSource()
	{
		return type;
	}

	public boolean isAsset()
	{
		return type == TrackType.ASSET;
	}

	public boolean isDownloadable()
	{
		return type == TrackType.FILE;
	}

	// The listening text and share text carry the URI of anything not packaged with the app.
	public boolean showsUri()
	{
		// TextUtils.isEmpty also covers the empty string that a null URI becomes.
		return type != TrackType.ASSET && !TextUtils.isEmpty(uri);
	}

	public String getTitle()
	{
		return title;
	}

	public String getDescription()
	{
		return description;
	}

	public String getArtist()
	{
		return artist;
	}

	public String getAlbum()
	{
		return album;
	}

	public String getYear()
	{
		return year;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		out.writeString(type.name());
		out.writeString(uri);
		out.writeString(title);
		out.writeString(description);
		out.writeString(artist);
		out.writeString(album);
		out.writeString(year);
	}
}
