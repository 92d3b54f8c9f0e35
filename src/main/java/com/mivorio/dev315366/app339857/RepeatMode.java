/*
 * Repeat choices: off, the current track, or every track.
 */
package com.mivorio.dev315366.app339857;

public enum RepeatMode
{
	OFF, ONE_TRACK, ALL_TRACKS
}
