package com.mivorio.dev315366.app339857;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;

import java.io.IOException;

/**
 * Plays a playlist's items with MediaPlayer: streams and remote files by URL, packaged tracks from
 * the assets, local files by path. The stations bind it and start it with the action intents below;
 * it broadcasts its state, position, now-playing text, track changes and errors back to them.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener
{
	PlaybackState playbackState = PlaybackState.Stopped;
	AudioPlayer player;
	AudioFocus focusState = AudioFocus.NoFocus;
	AudioFocusHelper audioFocusHelper;
	private ProgressTicker progressTicker;
	private Playlist playlist;
	private AudioItem currentItem;
	private String trackPath;
	private String nowPlayingText = "";
	private int startPosition;
	private boolean streaming;
	// Set when playback was paused by a focus loss or an ad rather than by the user.
	private boolean autoResume;

	int getPlayCode()
	{
		return 3;
	}

	int getPauseCode()
	{
		return 4;
	}

	public String getPlayAction()
	{
		return "com.mivorio.dev315366.app339857.audio.action.PLAY";
	}

	public String getPauseAction()
	{
		return "com.mivorio.dev315366.app339857.audio.action.PAUSE";
	}

	public String getStopAction()
	{
		return "com.mivorio.dev315366.app339857.audio.action.STOP";
	}

	public String getNextAction()
	{
		return "com.mivorio.dev315366.app339857.audio.action.NEXT";
	}

	public String getPreviousAction()
	{
		return "com.mivorio.dev315366.app339857.audio.action.PREVIOUS";
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		audioFocusHelper = new AudioFocusHelper(this);
		progressTicker = new ProgressTicker(new Runnable()
		{
			@Override
			public void run()
			{
				sendPosition();
			}
		});
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return new ServiceBinder(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// A null intent is ignored, and unrecognised actions (START only binds) do nothing.
		if (intent != null)
		{
			final String action = intent.getAction();
			if ("com.mivorio.dev315366.app339857.audio.action.PLAY".equals(action))
			{
				startPlayback(intent);
			}
			else if ("com.mivorio.dev315366.app339857.audio.action.PAUSE".equals(action))
			{
				pause(true);
			}
			else if ("com.mivorio.dev315366.app339857.audio.action.NEXT".equals(action))
			{
				skip();
			}
			else if ("com.mivorio.dev315366.app339857.audio.action.PREVIOUS".equals(action))
			{
				rewind();
			}
			else if ("com.mivorio.dev315366.app339857.audio.action.STOP".equals(action))
			{
				stop();
			}
			else if ("com.mivorio.dev315366.app339857.audio.action.URL".equals(action))
			{
				startUrlPlayback(intent);
			}
			else if ("com.mivorio.dev315366.app339857.audio.action.PAUSE_IF_PLAYING".equals(action))
			{
				pauseIfPlaying();
			}
			else if ("com.mivorio.dev315366.app339857.audio.action.PLAY_IF_PAUSED".equals(action))
			{
				playIfPaused(intent);
			}
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy()
	{
		stop();
		super.onDestroy();
	}

	public Playlist getPlaylist()
	{
		return playlist;
	}

	public void setPlaylist(Playlist playlist)
	{
		this.playlist = playlist;
	}

	/** The playlist was handed over or changed: it takes the service's state for its rows. */
	public void syncPlaylist()
	{
		if (playlist != null)
			playlist.setPlaybackState(playbackState);
	}

	public void setAutoResume(boolean autoResume)
	{
		this.autoResume = autoResume;
	}

	/** Drops the current track, as when its stored progress is reset. */
	public void releasePlayer()
	{
		onReset();
		stop();
	}

	public PlaybackState getState()
	{
		return playbackState;
	}

	public boolean isPlaying()
	{
		return playbackState == PlaybackState.Playing;
	}

	public boolean isPaused()
	{
		return playbackState == PlaybackState.Paused;
	}

	public boolean isStopped()
	{
		return playbackState == PlaybackState.Stopped;
	}

	/** A track is loaded: preparing, playing or paused. */
	public boolean isActive()
	{
		return playbackState != PlaybackState.Stopped;
	}

	/** The loaded track comes from the network rather than from the app or a file. */
	public boolean isStreaming()
	{
		return isActive() && streaming;
	}

	/** Milliseconds into the track, or -1 without a playing or paused track. */
	public int getPosition()
	{
		if (player != null && (playbackState == PlaybackState.Playing || playbackState == PlaybackState.Paused))
			return player.getCurrentPosition();
		return -1;
	}

	public String getNowPlayingText()
	{
		return nowPlayingText;
	}

	public AudioItem getCurrentItem()
	{
		return currentItem;
	}

	public void setRepeatMode(RepeatMode mode)
	{
		if (playlist != null)
			playlist.setRepeatMode(mode);
	}

	public PlaylistMode getPlaylistMode()
	{
		return playlist != null ? playlist.getPlaylistMode() : PlaylistMode.SEQUENTIAL;
	}

	/**
	 * Plays the playlist item at TRACK_INDEX (default: the current one), from SEEK_POSITION if given.
	 * The item already loaded is resumed if paused and left alone otherwise.
	 */
	void startPlayback(Intent intent)
	{
		if (playlist == null)
			return;
		int index = intent.getIntExtra("com.mivorio.dev315366.app339857.extra.TRACK_INDEX", playlist.getCurrentIndex());
		// A playlist played through (index -1) starts again from its first item.
		if (!playlist.isValidIndex(index))
			index = 0;
		final AudioItem item = playlist.getItem(index);
		if (item == null)
			return;
		playlist.setCurrentIndex(index);
		if (playbackState != PlaybackState.Stopped && AudioItem.isSameItem(item, currentItem))
		{
			if (playbackState == PlaybackState.Paused)
				resume();
			return;
		}
		playItem(item, intent.getIntExtra("com.mivorio.dev315366.app339857.extra.SEEK_POSITION", 0));
	}

	/** Plays the URL in the intent's data, outside the playlist. */
	void startUrlPlayback(Intent intent)
	{
		final String url = intent.getDataString();
		if (url != null)
		{
			currentItem = null;
			load(url, false, false, 0);
		}
	}

	void pause(boolean byUser)
	{
		if (playbackState == PlaybackState.Playing)
		{
			autoResume = !byUser;
			setPlaybackState(PlaybackState.Paused);
			progressTicker.stop();
			cancelNotification();
		}
	}

	void pauseIfPlaying()
	{
		pause(false);
	}

	/** Resumes if paused on the intent's AUDIO_ITEM (or on anything, without one). */
	void playIfPaused(Intent intent)
	{
		final AudioItem item = intent.getParcelableExtra("com.mivorio.dev315366.app339857.extra.AUDIO_ITEM");
		if (playbackState == PlaybackState.Paused && (item == null || AudioItem.isSameItem(item, currentItem)))
			resume();
	}

	/** Next item of the playlist. */
	void skip()
	{
		if (playlist != null && playlist.size() > 0)
		{
			playlist.moveToNext(AdvanceReason.MANUAL);
			playItem(playlist.getItem(playlist.getCurrentIndex()), 0);
		}
	}

	/** Previous item of the playlist. */
	void rewind()
	{
		if (playlist != null && playlist.size() > 0)
		{
			playlist.previous();
			playItem(playlist.getItem(playlist.getCurrentIndex()), 0);
		}
	}

	void stop()
	{
		releaseMediaPlayer();
		progressTicker.stop();
		cancelNotification();
		if (focusState == AudioFocus.Focused)
		{
			audioFocusHelper.abandonFocus();
			focusState = AudioFocus.NoFocus;
		}
		setPlaybackState(PlaybackState.Stopped);
		onStopped();
		stopSelf();
	}

	private void playItem(AudioItem item, int position)
	{
		if (item == null)
			return;
		// Packaged tracks lie under assets/<playlist folder>/.
		String path = item.getUri();
		final String folder = playlist != null ? playlist.getFolder() : null;
		if (item.isAsset() && folder != null && folder.length() > 0)
			path = folder + "/" + path;
		currentItem = item;
		load(path, item.isAsset(), !item.getSource().isLiveStream(), position);
	}

	private void load(String path, boolean asset, boolean seekable, int position)
	{
		releaseMediaPlayer();
		trackPath = path;
		streaming = !asset && path.contains("://") && !path.startsWith("file:");
		startPosition = position;
		onFocusGained();
		player = new AudioPlayer(seekable);
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		try
		{
			if (asset)
			{
				final AssetFileDescriptor fd = getAssets().openFd(path);
				player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
				fd.close();
			}
			else
				player.setDataSource(path);
		}
		catch (IOException | RuntimeException e)
		{
			fail();
			return;
		}
		if (position > 0)
			onTrackSetAt(path, position);
		else
			onTrackSet(path);
		sendBroadcast(new Intent("com.mivorio.dev315366.app339857.broadcast.TRACK_CHANGED"));
		setNowPlayingText(getTrackTitle());
		setPlaybackState(PlaybackState.Preparing);
		player.prepareAsync();
	}

	private void resume()
	{
		autoResume = false;
		onFocusGained();
		// The same steps as when a track becomes ready (SoundboardService's onPrepared included).
		onPrepared(player);
	}

	private void fail()
	{
		stop();
		final Intent intent = new Intent("com.mivorio.dev315366.app339857.broadcast.ERROR");
		intent.putExtra("com.mivorio.dev315366.app339857.extra.ERROR_MESSAGE", getString(R.string.audio_error));
		sendBroadcast(intent);
	}

	private void releaseMediaPlayer()
	{
		if (player != null)
		{
			player.release();
			player = null;
			onRelease();
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp)
	{
		// Only a fresh track starts at startPosition; a resumed one goes on where it paused.
		if (playbackState == PlaybackState.Preparing && startPosition > 0 && player.supports(PlayerFeature.SEEK_TO))
			player.seekTo(startPosition);
		setPlaybackState(PlaybackState.Playing);
		showNotification(getTrackTitle() + " (" + getString(R.string.audio_notification_playing) + ")");
		startProgressUpdates();
	}

	@Override
	public void onCompletion(MediaPlayer mp)
	{
		onCompleted();
		// The playlist's repeat and shuffle rules pick the next item; none left (or URL playback) stops.
		if (playlist != null && currentItem != null)
		{
			playlist.moveToNext(AdvanceReason.COMPLETED);
			final AudioItem next = playlist.getItem(playlist.getCurrentIndex());
			if (next != null)
			{
				playItem(next, 0);
				return;
			}
		}
		stop();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		fail();
		return true;
	}

	/** Starts or pauses the player to match the state, and tells the playlist and the stations. */
	void setPlaybackState(PlaybackState state)
	{
		playbackState = state;
		if (player != null)
		{
			if (state == PlaybackState.Playing && !player.isPlaying())
				player.start();
			else if (state == PlaybackState.Paused && player.isPlaying())
				player.pause();
		}
		if (playlist != null)
			playlist.setPlaybackState(state);
		final Intent intent = new Intent("com.mivorio.dev315366.app339857.broadcast.STATE_CHANGED");
		intent.putExtra("com.mivorio.dev315366.app339857.extra.STATE", state.name());
		sendBroadcast(intent);
	}

	private void setNowPlayingText(String text)
	{
		nowPlayingText = text;
		final Intent intent = new Intent("com.mivorio.dev315366.app339857.broadcast.NOW_PLAYING_TEXT_CHANGED");
		intent.putExtra("com.mivorio.dev315366.app339857.extra.NOW_PLAYING_TEXT", text);
		sendBroadcast(intent);
	}

	String getTrackTitle()
	{
		if (currentItem != null && currentItem.getTitle().length() > 0)
			return currentItem.getTitle();
		return trackPath != null ? trackPath : "";
	}

	void startProgressUpdates()
	{
		sendPosition();
		progressTicker.start();
	}

	void sendPosition()
	{
		final Intent intent = new Intent("com.mivorio.dev315366.app339857.broadcast.POSITION_CHANGED");
		intent.putExtra("com.mivorio.dev315366.app339857.extra.SEEK_POSITION", Math.max(getPosition(), 0));
		sendBroadcast(intent);
	}

	/** The ongoing notification while playing; its action pauses. */
	void showNotification(String text)
	{
		final NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		final PendingIntent pauseIntent = PendingIntent.getService(this, getPauseCode(), new Intent(getPauseAction(), null, this, getClass()), PendingIntent.FLAG_IMMUTABLE);
		final Notification.Builder builder = new Notification.Builder(this)
				.setSmallIcon(android.R.drawable.ic_media_play)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(text)
				.setOngoing(true)
				.addAction(android.R.drawable.ic_media_pause, getString(R.string.audio_notification_pause), pauseIntent);
		if (Build.VERSION.SDK_INT >= 26)
		{
			manager.createNotificationChannel(new NotificationChannel("com.mivorio.dev315366.app339857.audio", getString(R.string.audio_notification_channel), NotificationManager.IMPORTANCE_LOW));
			builder.setChannelId("com.mivorio.dev315366.app339857.audio");
		}
		manager.notify(getPlayCode(), builder.build());
	}

	private void cancelNotification()
	{
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(getPlayCode());
	}

	/** Takes audio focus unless it is held. */
	void onFocusGained()
	{
		if (focusState != AudioFocus.Focused && audioFocusHelper.requestFocus(AudioManager.STREAM_MUSIC))
			focusState = AudioFocus.Focused;
	}

	/** Another app took or gave back audio focus: pause, and resume only what a loss paused. */
	void onFocusChanged(boolean gained)
	{
		focusState = gained ? AudioFocus.Focused : AudioFocus.NoFocus;
		if (!gained)
			pause(false);
		else if (autoResume && playbackState == PlaybackState.Paused)
			resume();
	}

	protected void onTrackSet(String path)
	{
	}

	protected void onTrackSetAt(String path, long position)
	{
	}

	protected void onReset()
	{
	}

	protected void onRelease()
	{
	}

	protected void onCompleted()
	{
	}

	protected void onStopped()
	{
	}
}
