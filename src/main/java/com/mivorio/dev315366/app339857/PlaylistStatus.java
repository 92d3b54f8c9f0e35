package com.mivorio.dev315366.app339857;

// Playlist manager status; name() travels in its broadcasts and preferences.
public enum PlaylistStatus
{
	UNKNOWN, FRESH, STALE, NOT_FOUND, LOADING, EXPANDING, SAVING, EXPANDED, SAVED,
	CANCELLED_LOADING, CANCELLED_EXPANDING, ERROR_LOADING, ERROR_EXPANDING, ERROR_SAVING
}
