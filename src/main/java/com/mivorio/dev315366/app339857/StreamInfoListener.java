package com.mivorio.dev315366.app339857;

/**
 * Receives the stream server status ArtTask read.
 */
public interface StreamInfoListener
{
	void onStreamInfo(StreamInfo info);
}
