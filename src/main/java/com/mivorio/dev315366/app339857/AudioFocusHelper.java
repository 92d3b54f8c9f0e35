/*
 * Wraps AudioManager's focus calls for AudioService and registers itself as the focus listener, so
 * requests and abandons refer to the same listener object.
 */
package com.mivorio.dev315366.app339857;

import android.content.Context;
import android.media.AudioManager;

/**
 * Requests and abandons audio focus for the playback service and tells it of focus changes.
 */
final class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener
{
	final AudioService service;
	final AudioManager audioManager;

	AudioFocusHelper(AudioService service)
	{
		this.service = service;
		audioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
	}

	boolean requestFocus(int streamType)
	{
		return audioManager.requestAudioFocus(this, streamType, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
	}

	void abandonFocus()
	{
		audioManager.abandonAudioFocus(this);
	}

	@Override
	public void onAudioFocusChange(int focusChange)
	{
		// Every change other than a full gain, transient losses included, is passed on as a loss.
		service.onFocusChanged(focusChange == AudioManager.AUDIOFOCUS_GAIN);
	}
}
