package com.mivorio.dev315366.app339857;

/**
 * Whether the playback service holds audio focus.
 */
enum AudioFocus
{
	NoFocus, Focused
}
