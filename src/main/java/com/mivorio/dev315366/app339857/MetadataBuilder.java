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

	public MetadataBuilder title(String value) { title = value; return this; }

	public MetadataBuilder artist(String value) { artist = value; return this; }

	public MetadataBuilder album(String value) { album = value; return this; }

	public MetadataBuilder year(String value) { year = value; return this; }

	// MetadataTask reads duration and genre too, but no screen shows them.
	public MetadataBuilder duration(String value) { return this; }

	public MetadataBuilder genre(String value) { return this; }

	public TrackInfo build() { return new TrackInfo(title, artist, album, year); }
}
