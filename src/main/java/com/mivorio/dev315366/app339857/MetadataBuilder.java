package com.mivorio.dev315366.app339857;

/**
 * Collects the tags read from a track into a TrackInfo.
 */
public final class MetadataBuilder
{
	private String title;
	private String artist;
	private String album;
	private String year;
	private String duration;
	private String genre;

	public MetadataBuilder title(String value) { title = value; return this; }

	public MetadataBuilder artist(String value) { artist = value; return this; }

	public MetadataBuilder album(String value) { album = value; return this; }

	public MetadataBuilder year(String value) { year = value; return this; }

	public MetadataBuilder duration(String value) { duration = value; return this; }

	public MetadataBuilder genre(String value) { genre = value; return this; }

	public TrackInfo build() { return new TrackInfo(title, artist, album, year, duration, genre); }
}
