package com.mivorio.dev315366.app339857;

// State of a cached track; the last four mirror the player state for the track.
public enum CacheState
{
	NONE, QUEUED, DOWNLOADING, DOWNLOADED, READY, CANCELLED, ERROR, STREAMING, PLAYING, PAUSED, STOPPED
}
