package com.mivorio.dev315366.app339857;

/**
 * What an AudioPlayer can do with its current source.
 */
enum PlayerFeature
{
	SEEK_TO
}
