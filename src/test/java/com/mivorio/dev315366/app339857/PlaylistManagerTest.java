/*
 * Tests Radio57085's playlist manager by calling onHandleIntent directly with EXPAND and LOAD
 * intents, then checks the broadcasts, the status, the static current playlist and the saved file.
 * A loopback HttpServer on a free port serves one .pls body and one .m3u body for the expansion
 * tests. The Manager subclass serves the EXPAND intent's array ids 1 to 4 from the static arrays
 * field, which expand() fills before each send. The current playlist is static in the manager, so
 * setUp clears it and the tests set or clear it between steps.
 */
package com.mivorio.dev315366.app339857;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Runs Radio57085's playlist manager with the intents its station sends. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest
{
	/**
	 * The action and broadcast prefixes carry the station's class name. The extra prefix does not.
	 */
	private static final String ACTION = "com.mivorio.dev315366.app339857.Radio57085.PlaylistManager.action.";
	private static final String BROADCAST = "com.mivorio.dev315366.app339857.Radio57085.PlaylistManager.broadcast.";
	private static final String EXTRA = "com.mivorio.dev315366.app339857.PlaylistManager.extra.";
	private static final String FILENAME = "Radio57085_playlist.json";
	private static final String ID = "Radio57085/radio_playlist_339857_315366_57085";

	/** The station's four arrays, served under the ids 1 to 4 the EXPAND intent names. */
	public static class Manager extends Radio57085_PlaylistManager
	{
		/**
		 * Static because Robolectric, not the test, constructs the manager. It has to be set
		 * before send() creates the service.
		 */
		static String[][] arrays;

		@Override
		public Resources getResources()
		{
			Resources r = super.getResources();
			// A new Resources object over the same assets and configuration. Only getStringArray
			// is replaced.
			return new Resources(r.getAssets(), r.getDisplayMetrics(), r.getConfiguration())
			{
				@Override
				public String[] getStringArray(int id)
				{
					// Id 1 gives the files, 2 the titles, 3 the descriptions and 4 the types. Any
					// id outside 1 to 4 indexes past the array and throws.
					return arrays[id - 1];
				}
			};
		}
	}

	private HttpServer server;
	private String base;
	private Application app;

	@Before
	public void setUp() throws Exception
	{
		// Port 0 lets the system pick a free port, and a backlog of 0 means the default backlog.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// Entry 2 has no Title2 line. The expected output shows it takes the PLAYLIST row's title,
		// Listed.
		serve("/live.pls", "[playlist]\nNumberOfEntries=2\nFile1=http://localhost:8000/one\nTitle1=One\nFile2=http://localhost:8000/two\nVersion=2\n");
		// The body has a relative entry with an #EXTINF title, a blank line, and an absolute URL
		// without a title.
		serve("/list/live.m3u", "#EXTM3U\n#EXTINF:-1,Three\nthree.mp3\n\nhttp://localhost:8000/four\n");
		server.start();
		// The port is read after start, since it is only known once the server has bound.
		base = "http://localhost:" + server.getAddress().getPort();
		app = RuntimeEnvironment.getApplication();
		Radio57085_PlaylistManager.setCurrentPlaylist(null);
	}

	@After
	public void tearDown()
	{
		server.stop(0);
	}

	private void serve(String path, final String body)
	{
		server.createContext(path, new HttpHandler()
		{
			@Override
			public void handle(HttpExchange exchange) throws java.io.IOException
			{
				// The content length is the UTF-8 byte count that is actually written.
				byte[] bytes = body.getBytes("UTF-8");
				exchange.sendResponseHeaders(200, bytes.length);
				exchange.getResponseBody().write(bytes);
				exchange.close();
			}
		});
	}

	/** Handles the intent as the station sends it; returns the broadcasts it gave. */
	private List<Intent> send(Intent intent)
	{
		// Clearing first makes the returned list hold only the broadcasts from this intent.
		shadowOf(app).clearBroadcastIntents();
		// A fresh manager handles each intent synchronously, so all of its broadcasts exist when
		// this returns.
		Robolectric.buildService(Manager.class).create().get().onHandleIntent(intent);
		return shadowOf(app).getBroadcastIntents();
	}

	private List<Intent> expand(String... playlistUrls)
	{
		// A stream, a packaged track, then the playlist URLs.
		List<String> files = new ArrayList<String>(Arrays.asList("http://localhost:8000/live", "song.mp3"));
		// types and titles stay index-aligned with files. Each playlist URL adds one PLAYLIST row
		// titled Listed.
		List<String> types = new ArrayList<String>(Arrays.asList("STREAM", "ASSET"));
		List<String> titles = new ArrayList<String>(Arrays.asList("Live", "Song"));
		for (String url : playlistUrls)
		{
			files.add(url);
			types.add("PLAYLIST");
			titles.add("Listed");
		}
		String[] descriptions = new String[files.size()];
		Arrays.fill(descriptions, "About");
		Manager.arrays = new String[][] { files.toArray(new String[0]), titles.toArray(new String[0]), descriptions,
				types.toArray(new String[0]) };
		// EXPAND works on the current playlist, which starts with this id and no tracks.
		Radio57085_PlaylistManager.setCurrentPlaylist(new Playlist(ID, "Radio57085", new ArrayList<AudioItem>()));
		Intent intent = new Intent(ACTION + "EXPAND");
		intent.putExtra(EXTRA + "FILES_RES_ID", 1);
		intent.putExtra(EXTRA + "TITLES_RES_ID", 2);
		intent.putExtra(EXTRA + "DESCRIPTIONS_RES_ID", 3);
		intent.putExtra(EXTRA + "TRACK_TYPES_RES_ID", 4);
		intent.putExtra(EXTRA + "FILENAME", FILENAME);
		// Asks for a save after expanding, which adds the PLAYLIST_SAVED broadcast and writes
		// FILENAME.
		intent.putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
		return send(intent);
	}

	private List<Intent> load(long maxAgeMillis)
	{
		Intent intent = new Intent(ACTION + "LOAD");
		intent.putExtra(EXTRA + "FILENAME", FILENAME);
		// The saved file counts as fresh only while it is younger than this many milliseconds.
		intent.putExtra(EXTRA + "MAX_AGE_MILLISECS", maxAgeMillis);
		return send(intent);
	}

	private static String describe(Playlist playlist)
	{
		StringBuilder s = new StringBuilder();
		// Writes one line per track: its source, URI, title and description, separated by spaces.
		for (AudioItem item : playlist.getTracks())
			s.append(item.getSource()).append(' ').append(item.getUri()).append(' ').append(item.getTitle()).append(' ')
					.append(item.getDescription()).append('\n');
		return s.toString();
	}

	@Test
	public void expandReplacesPlaylistEntriesByTheirTracksAndSaves() throws Exception
	{
		List<Intent> broadcasts = expand(base + "/live.pls", base + "/list/live.m3u");

		assertEquals(BROADCAST + "PLAYLIST_EXPANDED", broadcasts.get(0).getAction());
		assertEquals(ID, broadcasts.get(0).getStringExtra(EXTRA + "PLAYLIST_ID"));
		assertEquals(BROADCAST + "PLAYLIST_SAVED", broadcasts.get(1).getAction());
		assertEquals(PlaylistStatus.SAVED, Radio57085_PlaylistManager.readStatus(app));
		// .pls: an entry without a title takes the PLAYLIST line's; .m3u: #EXTINF titles, relative URLs.
		assertEquals("STREAM http://localhost:8000/live Live About\n"
				+ "ASSET song.mp3 Song About\n"
				+ "STREAM http://localhost:8000/one One About\n"
				+ "STREAM http://localhost:8000/two Listed About\n"
				+ "STREAM " + base + "/list/three.mp3 Three About\n"
				+ "STREAM http://localhost:8000/four Listed About\n",
				describe(Radio57085_PlaylistManager.getCurrentPlaylist()));
		// The save goes to the app's files directory under the name given in the intent.
		assertTrue(new File(app.getFilesDir(), FILENAME).exists());
	}

	@Test
	public void loadGivesTheSavedPlaylistOnlyWhileFresh() throws Exception
	{
		// 24 * 60 * 60 * 1000 is 86400000 ms, one day. No file has been saved yet, so the status
		// is NOT_FOUND.
		List<Intent> broadcasts = load(24 * 60 * 60 * 1000L);
		assertEquals(BROADCAST + "PLAYLIST_NOT_LOADED", broadcasts.get(0).getAction());
		assertEquals("NOT_FOUND", broadcasts.get(0).getStringExtra(EXTRA + "STATUS"));

		expand(base + "/live.pls");
		String expanded = describe(Radio57085_PlaylistManager.getCurrentPlaylist());
		// Clearing the playlist means the LOAD that follows must rebuild it from the file.
		Radio57085_PlaylistManager.setCurrentPlaylist(null);
		broadcasts = load(24 * 60 * 60 * 1000L);
		assertEquals(BROADCAST + "PLAYLIST_LOADED", broadcasts.get(0).getAction());
		assertEquals(PlaylistStatus.FRESH, Radio57085_PlaylistManager.readStatus(app));
		assertEquals(ID, Radio57085_PlaylistManager.getCurrentPlaylist().getId());
		assertEquals(expanded, describe(Radio57085_PlaylistManager.getCurrentPlaylist()));

		// After a 10 ms wait, a 5 ms limit makes the same file STALE.
		Thread.sleep(10);
		broadcasts = load(5);
		assertEquals(BROADCAST + "PLAYLIST_NOT_LOADED", broadcasts.get(0).getAction());
		assertEquals("STALE", broadcasts.get(0).getStringExtra(EXTRA + "STATUS"));

		// Overwrites the saved file with text that is not JSON, which makes LOAD report
		// ERROR_LOADING.
		OutputStream out = new FileOutputStream(new File(app.getFilesDir(), FILENAME));
		out.write("not json".getBytes("UTF-8"));
		out.close();
		broadcasts = load(24 * 60 * 60 * 1000L);
		assertEquals(BROADCAST + "PLAYLIST_NOT_LOADED", broadcasts.get(0).getAction());
		assertEquals("ERROR_LOADING", broadcasts.get(0).getStringExtra(EXTRA + "STATUS"));
	}

	@Test
	public void unreachablePlaylistUrlFailsTheExpansion() throws Exception
	{
		// Binding and then closing the socket gives a loopback port with nothing listening, so the
		// fetch fails.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		closed.close();
		List<Intent> broadcasts = expand("http://localhost:" + closed.getLocalPort() + "/live.pls");

		assertEquals(1, broadcasts.size());
		assertEquals(BROADCAST + "ERROR", broadcasts.get(0).getAction());
		assertEquals("ERROR_EXPANDING", broadcasts.get(0).getStringExtra(EXTRA + "STATUS"));
		assertEquals(ID, broadcasts.get(0).getStringExtra(EXTRA + "PLAYLIST_ID"));
		assertEquals(PlaylistStatus.ERROR_EXPANDING, Radio57085_PlaylistManager.readStatus(app));
		assertFalse(new File(app.getFilesDir(), FILENAME).exists());
	}

	@Test
	public void cancelledExpanderBuildsNothing()
	{
		PlaylistExpander expander = new PlaylistExpander(ID, "radio_playlist_339857_315366_57085")
				.addTracks(new String[] { "song.mp3" }, new String[] { "Song" }, new String[] { "" }, new String[] { "ASSET" });
		// A new expander with tracks added is pending before anything runs. Cancelling it first
		// makes build() return null.
		assertTrue(expander.isPending());
		expander.cancel();
		assertNull(expander.build());
		assertTrue(expander.isCancelled());
		assertFalse(expander.isPending() || expander.isRunning());
	}
}
