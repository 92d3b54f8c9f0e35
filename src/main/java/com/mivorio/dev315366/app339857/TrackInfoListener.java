package com.mivorio.dev315366.app339857;

/**
 * Receives the tags MetadataTask or FileTrackInfoTask read.
 */
public interface TrackInfoListener
{
	void onTrackInfo(TrackInfo info);
}
