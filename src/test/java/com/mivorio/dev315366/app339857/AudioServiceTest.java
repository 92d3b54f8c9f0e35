/*
 * Drives AudioService and its soundboard subclass through their intents using Robolectric's
 * ShadowMediaPlayer, which treats two registered URIs as 3000 ms tracks and makes a third fail
 * with an IOException. Each test binds the service the way a station does and hands it a playlist.
 * It then sends actions through onStartCommand and advances the main looper's clock so that track
 * completions fire. State is read back from the service and from recorded broadcasts.
 * SetRingtoneService is run directly on a file written into the app's files directory.
 */
package com.mivorio.dev315366.app339857;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest
{
	static final String P = "com.mivorio.dev315366.app339857.";
	static final String A = "http://localhost/a.mp3", B = "http://localhost/b.mp3", BAD = "http://localhost/bad.mp3";

	final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp()
	{
		// The MediaInfo gives a 3000 ms duration and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(A), new ShadowMediaPlayer.MediaInfo(3000, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(B), new ShadowMediaPlayer.MediaInfo(3000, 0));
		ShadowMediaPlayer.addException(DataSource.toDataSource(BAD), new IOException("no such track"));
	}

	static AudioItem item(String uri, String title)
	{
		// A FILE item whose four remaining text fields are empty.
		return new AudioItem(TrackType.FILE, uri, title, "", "", "", "");
	}

	/** Binds the service as the stations do and hands it a playlist of the given tracks. */
	<T extends AudioService> T bind(Class<T> type, AudioItem... items)
	{
		// The START intent only supplies action and class for onBind; the service object used is
		// the one behind the returned binder.
		final Service created = Robolectric.buildService(type).create().get();
		@SuppressWarnings("unchecked")
		final T service = (T) ((ServiceBinder) created.onBind(new Intent(P + "audio.action.START", null, app, type))).getService();
		service.setPlaylist(new Playlist("Test/list", "Test", Arrays.asList(items)));
		service.syncPlaylist();
		// Auto-resume off, so playback starts only when a test sends an action.
		service.setAutoResume(false);
		return service;
	}

	void send(AudioService service, String action, int index)
	{
		final Intent intent = new Intent(action, null, app, service.getClass());
		// A negative index sends the action with no TRACK_INDEX extra.
		if (index >= 0)
			intent.putExtra(P + "extra.TRACK_INDEX", index);
		service.onStartCommand(intent, 0, 1);
		// Idling delivers what the action posted to the main thread before the test checks state.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The broadcasts of one action (STATE, TEXT, POSITION, ERROR…) since the last call, with their extra. */
	List<String> broadcasts(String kind)
	{
		// Matches on the end of the action and picks the extra by kind. POSITION_CHANGED reads the
		// int SEEK_POSITION (-1 if absent) as text, STATE_CHANGED reads STATE, ERROR reads
		// ERROR_MESSAGE, and any other kind reads NOW_PLAYING_TEXT.
		final List<String> found = new ArrayList<String>();
		for (Intent intent : shadowOf(app).getBroadcastIntents())
			if (intent.getAction().endsWith(kind))
				found.add(kind.equals("POSITION_CHANGED") ? "" + intent.getIntExtra(P + "extra.SEEK_POSITION", -1)
						: intent.getStringExtra(P + "extra." + (kind.equals("STATE_CHANGED") ? "STATE" : kind.equals("ERROR") ? "ERROR_MESSAGE" : "NOW_PLAYING_TEXT")));
		return found;
	}

	void clearBroadcasts()
	{
		shadowOf(app).clearBroadcastIntents();
	}

	@Test
	public void completionAdvancesByRepeatMode()
	{
		final AudioService service = bind(AudioService.class, item(A, "Track A"), item(B, "Track B"));
		service.setRepeatMode(RepeatMode.ALL_TRACKS);
		// Index 1 starts Track B, and 3100 ms covers its 3000 ms with some slack; ALL_TRACKS then
		// wraps from the last item to Track A.
		send(service, service.getPlayAction(), 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
		assertEquals("Track A", service.getCurrentItem().getTitle());
		assertTrue(service.isPlaying());

		service.setRepeatMode(RepeatMode.ONE_TRACK);
		// Another 3000 ms ends Track A, and ONE_TRACK plays it again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertEquals("Track A", service.getCurrentItem().getTitle());
		assertTrue(service.isPlaying());

		service.setRepeatMode(RepeatMode.OFF);
		// With repeat off, A completes into B; B's completion then stops playback and sets the
		// current index to -1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertEquals("Track B", service.getCurrentItem().getTitle());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertTrue(service.isStopped());
		assertEquals(-1, service.getPlaylist().getCurrentIndex());
		// Played through, PLAY starts again from the first item.
		send(service, service.getPlayAction(), -1);
		assertEquals("Track A", service.getCurrentItem().getTitle());
	}

	@Test
	public void aTrackThatFailsToPrepareBroadcastsError()
	{
		final AudioService service = bind(AudioService.class, item(BAD, "Broken"));
		send(service, service.getPlayAction(), 0);
		// The failed prepare gives exactly one STATE_CHANGED to Stopped and one ERROR carrying the
		// audio_error string.
		assertEquals(Arrays.asList("Stopped"), broadcasts("STATE_CHANGED"));
		assertEquals(Arrays.asList(app.getString(R.string.audio_error)), broadcasts("ERROR"));
		assertTrue(service.isStopped());
	}

	@Test
	public void focusLossAndAdsPauseAndResumeOnlyWhatTheyPaused()
	{
		final AudioService service = bind(AudioService.class, item(A, "Track A"));
		send(service, service.getPlayAction(), 0);
		// The transient loss pauses playback, and the following gain resumes it because the focus
		// handler made that pause.
		service.audioFocusHelper.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		assertTrue(service.isPaused());
		service.audioFocusHelper.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertTrue(service.isPlaying());

		// A pause by the user stays when focus comes back.
		send(service, service.getPauseAction(), -1);
		service.audioFocusHelper.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertTrue(service.isPaused());

		// An ad closing (InterstitialListener) replays only the item it interrupted.
		final Intent other = new Intent(P + "audio.action.PLAY_IF_PAUSED", null, app, AudioService.class);
		other.putExtra(P + "extra.AUDIO_ITEM", item(B, "Track B"));
		// A separately built item for another URI leaves playback paused, while one built with
		// Track A's URI and title resumes it.
		service.onStartCommand(other, 0, 1);
		assertTrue(service.isPaused());
		final Intent same = new Intent(P + "audio.action.PLAY_IF_PAUSED", null, app, AudioService.class);
		same.putExtra(P + "extra.AUDIO_ITEM", item(A, "Track A"));
		service.onStartCommand(same, 0, 1);
		assertTrue(service.isPlaying());
	}

	@Test
	public void soundboardAnswersItsOwnActions()
	{
		final SoundboardService service = bind(SoundboardService.class, item(A, "Track A"));
		send(service, P + "soundboard.action.PLAY", 0);
		assertTrue(service.isPlaying());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		// Playing again restarts the sound.
		send(service, P + "soundboard.action.PLAY", 0);
		// After 1000 ms of play, a second PLAY puts the position back at 0.
		assertEquals(0, service.getPosition());
		send(service, P + "soundboard.action.PAUSE", -1);
		assertTrue(service.isPaused());
		// The generic audio STOP leaves the soundboard paused; only the soundboard's own STOP
		// stops it.
		send(service, P + "audio.action.STOP", -1);
		assertTrue(service.isPaused());
		send(service, P + "soundboard.action.STOP", -1);
		assertTrue(service.isStopped());
	}

	@Test
	public void setsTheRingtoneOrReportsAnError() throws IOException
	{
		final File track = new File(app.getFilesDir(), "tone.mp3");
		final FileOutputStream out = new FileOutputStream(track);
		out.write(new byte[] {1, 2, 3});
		out.close();
		// onHandleIntent is called directly, so each run finishes on the test thread before its
		// broadcasts are read.
		final SetRingtoneService service = Robolectric.buildIntentService(SetRingtoneService.class).create().get();
		final Intent intent = new Intent(app, SetRingtoneService.class);
		intent.putExtra(P + "SetRingtoneService.AUDIO_ITEM", item(track.getPath(), "Tone"));
		intent.putExtra(P + "SetRingtoneService.AUDIO_FOLDER", "Test");
		intent.putExtra(P + "SetRingtoneService.RINGTONE_TYPE", RingtoneManager.TYPE_ALARM);
		// Three bytes are enough for the alarm ringtone to be set, and a default alarm URI to
		// exist afterwards.
		service.onHandleIntent(intent);
		assertEquals(P + "SetRingtoneService.RINGTONE_SET", shadowOf(app).getBroadcastIntents().get(0).getAction());
		assertTrue(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM) != null);

		clearBroadcasts();
		intent.putExtra(P + "SetRingtoneService.AUDIO_ITEM", item(new File(app.getFilesDir(), "missing.mp3").getPath(), "Missing"));
		// The same intent pointing at a file that does not exist makes ERROR the first broadcast
		// after the clear.
		service.onHandleIntent(intent);
		assertEquals(P + "SetRingtoneService.ERROR", shadowOf(app).getBroadcastIntents().get(0).getAction());
	}
}
