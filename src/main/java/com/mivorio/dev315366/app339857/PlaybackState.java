package com.mivorio.dev315366.app339857;

// Player state; name() travels in the STATE_CHANGED broadcast and in preferences.
public enum PlaybackState
{
	Preparing, Stopped, Playing, Paused
}
