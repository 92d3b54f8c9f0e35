package com.mivorio.dev315366.app339857;

/** Kind of a track; the station arrays name these constants in RadioNNNNN_track_types. */
public enum TrackType
{
	STREAM, ASSET, FILE, PLAYLIST;

	public boolean isLiveStream()
	{
		return this == STREAM;
	}

	/** Packaged with the app, so there is nothing to download. */
	public boolean isLocal()
	{
		return this == ASSET;
	}
}
