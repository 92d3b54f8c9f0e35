package com.mivorio.dev315366.app339857;

/**
 * Tags of one track. A tag the track lacks is null.
 */
public final class TrackInfo
{
	private static final TrackInfo EMPTY = new MetadataBuilder().build();

	private final String artist;
	private final String album;
	private final String year;

	TrackInfo(String artist, String album, String year)
	{
		this.artist = artist;
		this.album = album;
		this.year = year;
	}

	public static TrackInfo empty() { return EMPTY; }

	public String getArtist() { return artist; }

	public String getAlbum() { return album; }

	public String getYear() { return year; }
}
