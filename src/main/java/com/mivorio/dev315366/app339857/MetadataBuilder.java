package com.mivorio.dev315366.app339857;

/**
 * Collects the tags read from a track into a TrackInfo.
 */
public final class MetadataBuilder
{
	private String artist;
	private String album;
	private String year;

	public MetadataBuilder artist(String value) { artist = value; return this; }

	public MetadataBuilder album(String value) { album = value; return this; }

	public MetadataBuilder year(String value) { year = value; return this; }

	// MetadataTask reads title, duration and genre too, but no screen shows them.
	public MetadataBuilder title(String value) { return this; }

	public MetadataBuilder duration(String value) { return this; }

	public MetadataBuilder genre(String value) { return this; }

	public TrackInfo build() { return new TrackInfo(artist, album, year); }
}
