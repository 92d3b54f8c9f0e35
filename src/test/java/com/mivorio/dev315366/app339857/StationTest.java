/*
 * Runs Radio57085 (row 0) and Radio57086 (row 1) from the launcher against a loopback HttpServer.
 * The server answers .m3u paths with a two-track M3U and every other path with one HTML status
 * line. Manager85 and Manager86 rewrite the localhost:57085 and localhost:57086 URLs in the
 * station arrays to that server's port. setUp creates one AudioService, routes every bind to it,
 * opens the station and pumps. The static pump, which OtherStationsTest also calls, keeps running
 * the services that were started until none are left.
 */
package com.mivorio.dev315366.app339857;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collection;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Radio57085 and Radio57086 opened from the launcher and used as a listener would. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class StationTest
{
	/**
	 * The package prefix used for service action names and the AudioActivity preferences file.
	 */
	static final String P = "com.mivorio.dev315366.app339857.";

	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static Collection<Object[]> stations()
	{
		// Each pair is the station class name and its launcher row.
		return Arrays.asList(new Object[][] {{"Radio57085", 0}, {"Radio57086", 1}});
	}

	/** The manager as the station runs it, its arrays' URLs pointed at the test's server. */
	static Resources served(final Resources r)
	{
		return new Resources(r.getAssets(), r.getDisplayMetrics(), r.getConfiguration())
		{
			@Override
			public String[] getStringArray(int id)
			{
				// Each line is rewritten in the array that r returned before that array is
				// returned. Only the first 57085 or 57086 port in a line is replaced.
				final String[] lines = r.getStringArray(id);
				for (int i = 0; i < lines.length; i++)
					lines[i] = lines[i].replaceFirst("localhost:5708[56]", "localhost:" + port);
				return lines;
			}
		};
	}

	public static class Manager85 extends Radio57085_PlaylistManager
	{
		@Override
		public Resources getResources() { return served(super.getResources()); }
	}

	public static class Manager86 extends Radio57086_PlaylistManager
	{
		@Override
		public Resources getResources() { return served(super.getResources()); }
	}

	/**
	 * Static because served() is static and Robolectric constructs the managers. setUp sets it
	 * before any manager runs.
	 */
	static int port;
	final String station;
	final int row;
	final Application app = RuntimeEnvironment.getApplication();
	HttpServer server;
	AudioService service;
	ActivityController<? extends Activity> controller;
	Activity radio;

	public StationTest(String station, int row)
	{
		this.station = station;
		this.row = row;
	}

	@Before
	public void setUp() throws Exception
	{
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", new HttpHandler()
		{
			@Override
			public void handle(HttpExchange exchange) throws java.io.IOException
			{
				final String path = exchange.getRequestURI().getPath();
				// The track-info test reads from the status line the listeners 12, unique 9, peak
				// 40, max 100, bitrate 128 kbps and the title Song on air.
				final String body = path.endsWith(".m3u") ? "#EXTM3U\n#EXTINF:-1,Mix one\none.mp3\n#EXTINF:-1,Mix two\ntwo.mp3\n"
						: "<html><body>12,1,40,100,9,128,Song on air</body></html>";
				final byte[] bytes = body.getBytes("UTF-8");
				exchange.sendResponseHeaders(200, bytes.length);
				exchange.getResponseBody().write(bytes);
				exchange.close();
			}
		});
		server.start();
		port = server.getAddress().getPort();
		for (String track : new String[] {"live", "one.mp3", "two.mp3", "jingle.mp3"})
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://localhost:" + port + "/" + track), new ShadowMediaPlayer.MediaInfo(600000, 0));

		final Service created = Robolectric.buildService(AudioService.class).create().get();
		// The service is bound once here with a START intent, and its binder is then handed to
		// every later bind.
		final IBinder binder = created.onBind(new Intent(P + "audio.action.START", null, app, AudioService.class));
		service = (AudioService) ((ServiceBinder) binder).getService();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), binder);

		// From the launcher, as a new user opens the station.
		final StationList launcher = Robolectric.buildActivity(StationList.class).setup().get();
		shadowOf(launcher.getListView()).performItemClick(row);
		final Intent intent = shadowOf(launcher).getNextStartedActivity();
		controller = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
		radio = controller.get();
		pump();
	}

	@After
	public void tearDown()
	{
		server.stop(0);
	}

	void pump() throws Exception
	{
		pump(app, service);
	}

	/** Runs the services a station started, as Android would, until none is left. */
	static void pump(Application app, AudioService service) throws Exception
	{
		for (Intent intent; ; )
		{
			// The main looper is idled before each check, so work posted by the last handled
			// intent can start more services.
			shadowOf(Looper.getMainLooper()).idle();
			if ((intent = shadowOf(app).getNextStartedService()) == null)
				return;
			final String name = intent.getComponent().getClassName();
			// Each AudioService intent goes to the one shared instance, always with start id 1.
			if (name.equals(AudioService.class.getName()))
				service.onStartCommand(intent, 0, 1);
			else if (name.endsWith("_PlaylistManager"))
			{
				// The station managers are replaced by the subclasses that point their URLs at the
				// test server.
				Class<? extends Service> manager = Class.forName(name).asSubclass(Service.class);
				if (manager == Radio57085_PlaylistManager.class)
					manager = Manager85.class;
				else if (manager == Radio57086_PlaylistManager.class)
					manager = Manager86.class;
				// onHandleIntent is protected on IntentService, so it is looked up there and made
				// accessible. The invoke still runs the manager's override.
				final Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
				handle.setAccessible(true);
				handle.invoke(Robolectric.buildService(manager).create().get(), intent);
			}
		}
	}

	void waitFor(Callable<Boolean> condition) throws Exception
	{
		// Polls up to 200 times, 20 ms apart, about 4 s in all. Each pass idles the main looper so
		// results posted from other threads get delivered, and the final assert fails if the
		// condition never held.
		for (int i = 0; i < 200 && !condition.call(); i++)
		{
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.call());
	}

	ListView list()
	{
		return (ListView) radio.findViewById(android.R.id.list);
	}

	String text(int id)
	{
		return ((TextView) radio.findViewById(id)).getText().toString();
	}

	boolean shown(int id)
	{
		return radio.findViewById(id).getVisibility() == View.VISIBLE;
	}

	void click(int id) throws Exception
	{
		radio.findViewById(id).performClick();
		pump();
	}

	@Test
	public void opensWithTitleAndExpandedRows()
	{
		// substring(5) drops "Radio", so Radio57085 gives "Radio 57085".
		assertEquals("Radio " + station.substring(5), radio.getTitle().toString());
		// The rows are live, Mix one and Mix two from the M3U, then jingle. The M3U row becomes
		// two rows.
		assertEquals(4, list().getAdapter().getCount());
		assertEquals("Radio " + station.substring(5) + " live", ((AudioItem) list().getAdapter().getItem(0)).getTitle());
		assertEquals("Mix one", ((AudioItem) list().getAdapter().getItem(1)).getTitle());
	}

	@Test
	public void playsPausesSkipsAndStops() throws Exception
	{
		shadowOf(list()).performItemClick(1);
		pump();
		assertTrue(service.isPlaying());
		assertEquals("Mix one", text(R.id.track_title));
		assertTrue(shown(R.id.pause) && !shown(R.id.play));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		// 2000 ms of looper time shows as 0:02.
		assertEquals("0:02", text(R.id.time_current));

		click(R.id.pause);
		assertTrue(service.isPaused() && shown(R.id.play) && !shown(R.id.pause));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		final boolean first = shown(R.id.time_current);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// While paused, samples 500 ms apart must differ, which shows the elapsed time blinking.
		assertTrue(first != shown(R.id.time_current));

		click(R.id.play);
		assertTrue(service.isPlaying() && shown(R.id.time_current));
		click(R.id.next);
		assertEquals("Mix two", text(R.id.track_title));
		click(R.id.prev);
		assertEquals("Mix one", text(R.id.track_title));
		click(R.id.stop);
		assertTrue(service.isStopped() && shown(R.id.play) && !shown(R.id.pause));
		// Stopping resets the elapsed time to 0:00 and shows play again.
		assertEquals("0:00", text(R.id.time_current));
	}

	@Test
	public void shuffleAndRepeatFromMenuAndIndicators() throws Exception
	{
		// Mode 0 is MODE_PRIVATE. The station writes its shuffle and repeat choices to this file.
		final SharedPreferences prefs = app.getSharedPreferences(P + "AudioActivity", 0);
		shadowOf(radio).clickMenuItem(R.id.shuffle_mode_on);
		assertEquals("SHUFFLE", prefs.getString("PLAYLIST_MODE", null));
		shadowOf(radio).clickMenuItem(R.id.shuffle_mode_off);
		assertEquals("SEQUENTIAL", prefs.getString("PLAYLIST_MODE", null));
		shadowOf(radio).clickMenuItem(R.id.repeat_mode_all);
		assertEquals("ALL_TRACKS", prefs.getString("REPEAT_MODE", null));
		assertEquals(RepeatMode.ALL_TRACKS, service.getPlaylist().getRepeatMode());
		shadowOf(radio).clickMenuItem(R.id.repeat_mode_off);
		assertEquals("OFF", prefs.getString("REPEAT_MODE", null));

		// The boxes go on from the saved modes: sequential and repeat off.
		click(R.id.indicator_shuffle_box);
		assertEquals("Shuffle is on.", ShadowToast.getTextOfLatestToast());
		assertEquals("SHUFFLE", prefs.getString("PLAYLIST_MODE", null));
		click(R.id.indicator_shuffle_box);
		assertEquals("Shuffle is off.", ShadowToast.getTextOfLatestToast());
		click(R.id.indicator_repeat_box);
		assertEquals("Repeating the current song.", ShadowToast.getTextOfLatestToast());
		assertEquals("ONE_TRACK", prefs.getString("REPEAT_MODE", null));
		click(R.id.indicator_repeat_box);
		assertEquals("Repeating all songs.", ShadowToast.getTextOfLatestToast());
		click(R.id.indicator_repeat_box);
		assertEquals("Repeat is off.", ShadowToast.getTextOfLatestToast());
	}

	ProgressBar spinner(View view)
	{
		// Searches depth first for the first visible indeterminate ProgressBar, and returns null
		// when there is none.
		if (view instanceof ProgressBar && ((ProgressBar) view).isIndeterminate() && view.isShown())
			return (ProgressBar) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			if (spinner(((ViewGroup) view).getChildAt(i)) != null)
				return spinner(((ViewGroup) view).getChildAt(i));
		return null;
	}

	@Test
	public void refreshExpandsThePlaylistAgain() throws Exception
	{
		shadowOf(radio).clickMenuItem(R.id.refresh);
		shadowOf(Looper.getMainLooper()).idle();
		// The spinner shows as soon as refresh is chosen, before the pump runs the manager.
		assertNotNull(spinner(radio.getWindow().getDecorView()));
		final Object before = list().getAdapter().getItem(1);
		pump();
		assertEquals(null, spinner(radio.getWindow().getDecorView()));
		assertEquals(4, list().getAdapter().getCount());
		// A different object at row 1 shows the list was rebuilt from the new expansion.
		assertTrue(before != list().getAdapter().getItem(1));

		// With the playlist's server gone the manager reports an error: the spinner goes, the rows stay.
		server.stop(0);
		shadowOf(radio).clickMenuItem(R.id.refresh);
		pump();
		assertEquals(null, spinner(radio.getWindow().getDecorView()));
		assertEquals(4, list().getAdapter().getCount());
	}

	/** Long-presses row position and picks entry from its context menu. */
	void contextMenu(int position, String entry) throws Exception
	{
		// getChildAt counts visible children, so position matches a row only while the list is
		// scrolled to the top.
		list().showContextMenuForChild(list().getChildAt(position));
		final AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		final ListView entries = menu.getListView();
		for (int i = 0; i < entries.getAdapter().getCount(); i++)
			if (entries.getAdapter().getItem(i).toString().equals(entry))
				shadowOf(entries).performItemClick(i);
		pump();
	}

	@Test
	public void trackInfoShowsTheStreamsStatus() throws Exception
	{
		contextMenu(0, "Track info");
		// The track info arrives after a network read, so the test polls until the dialog with its
		// title view is showing.
		waitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				final Dialog dialog = ShadowDialog.getLatestDialog();
				return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.title_text) != null;
			}
		});
		final Dialog info = ShadowDialog.getLatestDialog();
		assertEquals("Radio " + station.substring(5) + " live\n\nSong on air", ((TextView) info.findViewById(R.id.title_text)).getText().toString());
		assertEquals("Online\nListeners: 12 (9 unique)\nPeak listeners: 40\nMax listeners: 100\nBitrate: 128 kbps", ((TextView) info.findViewById(R.id.shoutcast_text)).getText().toString());
		assertEquals(View.GONE, info.findViewById(R.id.artist_text).getVisibility());
		assertEquals("The live stream", ((TextView) info.findViewById(R.id.description_text)).getText().toString());

		// Dialog 3 with no track to read gives the toast instead.
		info.dismiss();
		radio.showDialog(3);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Unable to get track info", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareSendsTheListeningToText() throws Exception
	{
		contextMenu(1, "Share");
		final Intent sent = shadowOf(radio).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		// The share text is "Listening to", then the row's title and its URI on the test server.
		assertEquals("Listening to Mix one http://localhost:" + port + "/one.mp3", sent.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void rotationKeepsThePlayingTrack() throws Exception
	{
		// Row 2 is Mix two.
		shadowOf(list()).performItemClick(2);
		pump();
		click(R.id.indicator_repeat_box);
		// recreate() builds a new activity, as a rotation does, so radio must be fetched again.
		controller.recreate();
		radio = controller.get();
		pump();
		assertEquals(4, list().getAdapter().getCount());
		assertEquals("Mix two", text(R.id.track_title));
		assertTrue(shown(R.id.pause) && !shown(R.id.play));
		// One click from the saved repeat-off state gives ONE_TRACK, which must survive the
		// recreate.
		assertEquals(RepeatMode.ONE_TRACK, service.getPlaylist().getRepeatMode());
	}

	@Test
	public void reopeningKeepsThePlayingTrack() throws Exception
	{
		shadowOf(list()).performItemClick(1);
		pump();
		controller.pause().stop().destroy();
		pump();
		// While the station is closed the track ends and the service goes on to the next row.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600000));
		assertEquals("Mix two", service.getCurrentItem().getTitle());
		final StationList launcher = Robolectric.buildActivity(StationList.class).setup().get();
		shadowOf(launcher.getListView()).performItemClick(row);
		final Intent intent = shadowOf(launcher).getNextStartedActivity();
		controller = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
		radio = controller.get();
		pump();
		assertEquals(2, service.getPlaylist().getCurrentIndex());
		// The current-row marker shows on the third visible child, which is Mix two.
		assertTrue(list().getChildAt(2).findViewById(R.id.row_current).isShown());
		click(R.id.next);
		// Moving next from index 2 goes to row 3, the jingle.
		assertEquals("Radio " + station.substring(5) + " jingle", service.getCurrentItem().getTitle());
	}
}
