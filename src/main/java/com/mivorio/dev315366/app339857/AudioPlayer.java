package com.mivorio.dev315366.app339857;

import android.media.MediaPlayer;

/**
 * The playback service's MediaPlayer. A live stream cannot seek.
 */
final class AudioPlayer extends MediaPlayer
{
	final boolean seekable;

	AudioPlayer(boolean seekable)
	{
		super();
		this.seekable = seekable;
	}

	boolean supports(PlayerFeature feature)
	{
		return feature == PlayerFeature.SEEK_TO && seekable;
	}
}
