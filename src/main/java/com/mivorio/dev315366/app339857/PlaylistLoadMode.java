/*
 * Load mode for playlists; the activity's builders pass AUTOMATIC, its only value.
 */
package com.mivorio.dev315366.app339857;

public enum PlaylistLoadMode
{
	AUTOMATIC
}
