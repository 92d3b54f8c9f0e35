/*
 * Runs one parameterized Robolectric pass for each station from Radio57087 to Radio57105 and
 * drives it through its launcher row, its list, its buttons and a single shared AudioService.
 * setUp saves a playlist built from that station's resource arrays into the JSON file its manager
 * reads. It also gives Robolectric's media player fake media for the station's two URLs and routes
 * every bind to AudioService to one service instance. open() must run before any view helper,
 * because it sets the controller and list fields. Each helper pumps started services through
 * StationTest.pump, so that the service has handled the intents before the asserts.
 */
package com.mivorio.dev315366.app339857;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * Radio57087 to Radio57105, each opened from its launcher row with the playlist saved on an
 * earlier visit, which its manager loads.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class OtherStationsTest
{
	@ParameterizedRobolectricTestRunner.Parameters(name = "Radio{0}")
	public static Collection<Object[]> stations()
	{
		final List<Object[]> stations = new ArrayList<Object[]>();
		// The range is inclusive, so there are 19 runs. Radio57085 and Radio57086 are the
		// parameters of StationTest instead.
		for (int n = 57087; n <= 57105; n++)
			stations.add(new Object[] {String.valueOf(n)});
		return stations;
	}

	/**
	 * The station number as text. It builds the class name, the resource array names, the file
	 * names and the port in the fake media URLs.
	 */
	final String n;
	final Application app = RuntimeEnvironment.getApplication();
	AudioService service;
	ActivityController<? extends Activity> controller;
	ListView list;

	public OtherStationsTest(String n)
	{
		this.n = n;
	}

	@Before
	public void setUp() throws Exception
	{
		final Resources r = app.getResources();
		// Each array is looked up by the name Radio<n>_track_*. The saved file name must match the
		// one the station's manager loads, or open() finds no saved playlist.
		new PlaylistStore(new PlaylistBuilder(app).setPath("Radio" + n + "/radio_playlist_339857_315366_" + n)
				.setTracks(app, r.getIdentifier("Radio" + n + "_track_files", "array", app.getPackageName()),
						r.getIdentifier("Radio" + n + "_track_titles", "array", app.getPackageName()),
						r.getIdentifier("Radio" + n + "_track_descriptions", "array", app.getPackageName()),
						r.getIdentifier("Radio" + n + "_track_types", "array", app.getPackageName())).build())
				.save(app, "Radio" + n + "_playlist.json");
		// ShadowMediaPlayer needs media info registered for a data source before it can prepare
		// it. Here each track lasts 600000 ms with no preparation delay. No server listens on port
		// n, because the URLs are only keys for the shadow.
		for (String track : new String[] {"live", "jingle.mp3"})
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://localhost:" + n + "/" + track), new ShadowMediaPlayer.MediaInfo(600000, 0));
		final IBinder binder = Robolectric.buildService(AudioService.class).create().get().onBind(null);
		service = (AudioService) ((ServiceBinder) binder).getService();
		// Without this mapping, the activity's bindService would not reach the service created
		// above.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), binder);
	}

	/** Opens the station from its launcher row and lets its manager load the saved playlist. */
	void open() throws Exception
	{
		final StationList launcher = Robolectric.buildActivity(StationList.class).setup().get();
		// The row is the number minus 57085, so Radio57087 is row 2 and Radio57105 is row 20. Rows
		// 0 and 1 belong to 57085 and 57086.
		shadowOf(launcher.getListView()).performItemClick(Integer.parseInt(n) - 57085);
		final Intent intent = shadowOf(launcher).getNextStartedActivity();
		// The activity class is taken from the intent the launcher started. The intent is passed
		// on so the station sees the same extras, and setup() runs create, start and resume.
		controller = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
		// Fails if a row opens a different station than the number predicts.
		assertEquals("Radio" + n, controller.get().getClass().getSimpleName());
		pump();
		list = (ListView) controller.get().findViewById(android.R.id.list);
	}

	void pump() throws Exception
	{
		StationTest.pump(app, service);
	}

	void click(int id) throws Exception
	{
		// The pump after the click delivers any service intents the click started, so the asserts
		// read the service's updated state.
		controller.get().findViewById(id).performClick();
		pump();
	}

	boolean timeShown()
	{
		return controller.get().findViewById(R.id.time_current).getVisibility() == View.VISIBLE;
	}

	/** Taps the jingle, the second row, and checks that AudioService is told to play it. */
	void playJingle() throws Exception
	{
		// The saved playlist has two rows, live at index 0 and jingle at index 1.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Radio " + n + " jingle", ((AudioItem) list.getAdapter().getItem(1)).getTitle());
		// Clearing first makes the next peek return the intent started by this click rather than
		// an older one.
		shadowOf(app).clearStartedServices();
		shadowOf(list).performItemClick(1);
		final Intent play = shadowOf(app).peekNextStartedService();
		assertEquals("com.mivorio.dev315366.app339857.audio.action.PLAY", play.getAction());
		assertEquals(1, play.getIntExtra("com.mivorio.dev315366.app339857.extra.TRACK_INDEX", -1));
		pump();
		assertTrue(service.isPlaying());
	}

	@Test
	public void opensFromTheLauncherAndPlaysTheTappedRow() throws Exception
	{
		open();
		playJingle();
	}

	@Test
	public void reopeningKeepsThePlayingTrack() throws Exception
	{
		open();
		playJingle();
		// Ends the activity's lifecycle. The service object lives on and keeps its playlist and
		// index.
		controller.pause().stop().destroy();
		pump();
		open();
		assertEquals(1, service.getPlaylist().getCurrentIndex());
		click(R.id.next);
		// Moving next from the last row, index 1, lands on row 0, the live stream.
		assertEquals("Radio " + n + " live", service.getCurrentItem().getTitle());
	}

	@Test
	public void indicatorsCycleTheModesAndAReopenedStationKeepsThem() throws Exception
	{
		open();
		playJingle();
		click(R.id.indicator_shuffle_box);
		assertEquals("Shuffle is on.", ShadowToast.getTextOfLatestToast());
		click(R.id.indicator_shuffle_box);
		assertEquals("Shuffle is off.", ShadowToast.getTextOfLatestToast());
		click(R.id.indicator_repeat_box);
		assertEquals("Repeating the current song.", ShadowToast.getTextOfLatestToast());
		click(R.id.indicator_repeat_box);
		assertEquals("Repeating all songs.", ShadowToast.getTextOfLatestToast());
		// A fifth click turns shuffle on again, so the reopened station should show shuffle
		// together with repeat-all.
		click(R.id.indicator_shuffle_box);
		controller.pause().stop().destroy();
		pump();
		open();
		assertEquals(RepeatMode.ALL_TRACKS, service.getPlaylist().getRepeatMode());
		assertEquals(PlaylistMode.SHUFFLE, service.getPlaylist().getPlaylistMode());
		click(R.id.indicator_repeat_box);
		// From ALL_TRACKS one click gives off, which closes the cycle off, one track, all tracks,
		// off.
		assertEquals("Repeat is off.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void elapsedTimeBlinksOnlyWhilePaused() throws Exception
	{
		open();
		playJingle();
		// Four steps of 500 ms make 2 s of playback, during which the elapsed time must stay
		// visible at every check.
		for (int i = 0; i < 4; i++)
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			assertTrue(timeShown());
		}
		click(R.id.pause);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// Two samples 500 ms apart must differ, which shows the visibility toggles. This holds
		// whichever phase the blink starts in.
		final boolean first = timeShown();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(first != timeShown());
	}

	@Test
	public void returningLeavesAnotherStationsPlaybackAlone() throws Exception
	{
		open();
		controller.pause().stop();
		// Meanwhile another station plays its own playlist.
		final Playlist other = new Playlist("Other/other", null, Arrays.asList(
				new AudioItem(TrackType.FILE, "http://localhost:" + n + "/jingle.mp3", "Other one", "", "", "", ""),
				new AudioItem(TrackType.STREAM, "http://localhost:" + n + "/live", "Other two", "", "", "", "")));
		service.setPlaylist(other);
		// Playing starts directly on the service, as another station would start it, without this
		// activity taking part.
		service.onStartCommand(new Intent("com.mivorio.dev315366.app339857.audio.action.PLAY", null, app, AudioService.class), 0, 1);
		controller.restart().start().resume();
		pump();
		// The identity check shows that returning to the station did not swap in its own playlist.
		assertSame(other, service.getPlaylist());
		assertTrue(service.isPlaying());
	}
}
