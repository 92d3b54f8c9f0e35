/*
 * Maps soundboard intent actions onto the playback operations inherited from AudioService.
 * onStartCommand sends each recognised action to the matching play, pause, skip, stop, rewind, URL
 * or conditional play/pause call. It returns START_NOT_STICKY, so the system does not restart the
 * service after killing it. The track, reset, release, completion and stop hooks are left empty.
 */
package com.mivorio.dev315366.app339857;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

public class SoundboardService extends AudioService
{
	@Override
	final int getPlayCode()
	{
		return 1;
	}

	@Override
	final int getPauseCode()
	{
		return 2;
	}

	@Override
	public final String getPlayAction()
	{
		return "com.mivorio.dev315366.app339857.soundboard.action.PLAY";
	}

	@Override
	public final String getPauseAction()
	{
		return "com.mivorio.dev315366.app339857.soundboard.action.PAUSE";
	}

	@Override
	public final String getStopAction()
	{
		return "com.mivorio.dev315366.app339857.soundboard.action.STOP";
	}

	@Override
	public final String getNextAction()
	{
		return "com.mivorio.dev315366.app339857.soundboard.action.SKIP";
	}

	@Override
	public final String getPreviousAction()
	{
		return "com.mivorio.dev315366.app339857.soundboard.action.REWIND";
	}

	@Override
	final void startPlayback(Intent intent)
	{
		// A PLAY arriving while already playing seeks the player to zero first when seeking is
		// supported, then hands off to the base implementation.
		if (playbackState == PlaybackState.Playing && player != null && player.supports(PlayerFeature.SEEK_TO))
			player.seekTo(0);

		super.startPlayback(intent);
	}

	@Override
	protected final void onTrackSet(String path)
	{
	}

	@Override
	protected final void onTrackSetAt(String path, long position)
	{
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return new ServiceBinder(this);
	}

	@Override
	public void onPrepared(MediaPlayer mp)
	{
		// Marks the service as playing once the player is prepared, shows the track title with the
		// playing label, and starts progress updates.
		setPlaybackState(PlaybackState.Playing);
		showNotification(getTrackTitle() + " (" + getString(R.string.audio_notification_playing) + ")");
		startProgressUpdates();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			if ("com.mivorio.dev315366.app339857.soundboard.action.PLAY".equals(action))
			{
				startPlayback(intent);
			}
			else if ("com.mivorio.dev315366.app339857.soundboard.action.PAUSE".equals(action))
			{
				pause(true);
			}
			else if ("com.mivorio.dev315366.app339857.soundboard.action.SKIP".equals(action))
			{
				skip();
			}
			else if ("com.mivorio.dev315366.app339857.soundboard.action.STOP".equals(action))
			{
				stop();
			}
			else if ("com.mivorio.dev315366.app339857.soundboard.action.REWIND".equals(action))
			{
				rewind();
			}
			else if ("com.mivorio.dev315366.app339857.soundboard.action.URL".equals(action))
			{
				startUrlPlayback(intent);
			}
			else if ("com.mivorio.dev315366.app339857.soundboard.action.PAUSE_IF_PLAYING".equals(intent.getAction()))
			{
				pauseIfPlaying();
			}
			else if ("com.mivorio.dev315366.app339857.soundboard.action.PLAY_IF_PAUSED".equals(intent.getAction()))
			{
				playIfPaused(intent);
			}
		}

		return START_NOT_STICKY;
	}

	@Override
	final void onFocusGained()
	{
		// Focus is requested only when not already held, and focusState changes only if the
		// request is granted.
		if (this.focusState != AudioFocus.Focused)
		{
			if (audioFocusHelper != null && audioFocusHelper.requestFocus(AudioManager.STREAM_MUSIC))
				this.focusState = AudioFocus.Focused;
		}
	}

	@Override
	protected final void onReset()
	{
	}

	@Override
	protected final void onRelease()
	{
	}

	@Override
	protected final void onCompleted()
	{
	}

	@Override
	protected final void onStopped()
	{
	}
}
