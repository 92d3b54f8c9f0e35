package com.mivorio.dev315366.app339857;

/** How tracks are played, as stored by the settings screen. */
public enum PlaybackSource
{
	STREAM
}
