/*
 * Robolectric tests for the background tasks that report track tags and stream status to listener
 * callbacks. Results gathers whatever MetadataTask or ArtTask deliver. Each test runs a task to
 * the end of its background work, then idles the paused main looper so the result is handed over.
 * Stream status comes from a throwaway local HTTP server that is stopped after each test.
 */
package com.mivorio.dev315366.app339857;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoTasksTest
{
	/** Collects what the tasks report, as a station's callbacks would. */
	static class Results implements TrackInfoListener, StreamInfoListener
	{
		/**
		 * Holds every callback in arrival order, so tests can index into it and check the runtime
		 * type.
		 */
		final List<Object> got = new ArrayList<Object>();
		public void onTrackInfo(TrackInfo info) { got.add(info); }
		public void onStreamInfo(StreamInfo info) { got.add(info); }
	}

	private HttpServer server;

	@After
	public void stopServer() { if(server != null) server.stop(0); }

	/** Runs the task's background part, then delivers its result on the main looper. */
	private static void finish(AsyncTask<?, ?, ?> task) throws Exception
	{
		// This waits only for the background work; the result is queued on the main looper and is
		// not delivered until the looper is idled.
		task.get(10, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String serve(final String page) throws Exception
	{
		// Port 0 lets the system pick a free port, so tests never collide over a fixed one.
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/7.html", new HttpHandler() {
			public void handle(HttpExchange exchange) throws java.io.IOException
			{
				byte[] body = page.getBytes("UTF-8");
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		// The page is served only at /7.html, yet the /stream address is returned, so the status
		// readers must fetch /7.html from a stream address.
		return "http://localhost:" + server.getAddress().getPort() + "/stream";
	}

	private static File track() throws Exception
	{
		File file = File.createTempFile("track", ".mp3");
		file.deleteOnExit();
		FileOutputStream out = new FileOutputStream(file);
		// The shadow retriever looks up tags by data source, not by file contents, so 64 zero
		// bytes are enough.
		out.write(new byte[64]);
		out.close();
		return file;
	}

	@Test
	public void metadataTaskReadsTheTagsOfAPackagedTrack() throws Exception
	{
		File file = track();
		AssetFileDescriptor fd = new AssetFileDescriptor(
				ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0, file.length());
		// This must match the descriptor, offset and length the task will hand to the retriever,
		// or the shadow finds no tags.
		DataSource source = DataSource.toDataSource(fd.getFileDescriptor(), 0, file.length());
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_TITLE, "Song");
		// No artist tag: the album artist stands in.
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, "Band");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Album");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "1999");
		Results results = new Results();

		finish(new MetadataTask(results).execute(fd));

		// Assumes the track info is the first and only callback.
		TrackInfo info = (TrackInfo) results.got.get(0);
		assertEquals("Band", info.getArtist());
		assertEquals("Album", info.getAlbum());
		assertEquals("1999", info.getYear());
	}

	@Test
	public void offlineServerShowsOfflineAndUnreachableOrOtherPagesGiveEmpty() throws Exception
	{
		// The fields read here are status 0, peak listeners 5 and an empty song title after the
		// trailing comma.
		StreamInfo offline = ArtTask.readStatus(serve("<html><body>0,0,5,100,0,0,</body></html>"));
		assertNotSame(StreamInfo.empty(), offline);
		assertEquals(0, offline.getStatus());
		assertEquals("", offline.getSongTitle());
		assertEquals(5, offline.getPeakListeners());

		// A port nobody listens on.
		String unreachable = serve("");
		// Stopping frees the port, and nulling stops the @After method from stopping the server a
		// second time.
		server.stop(0);
		server = null;
		assertSame(StreamInfo.empty(), ArtTask.readStatus(unreachable));

		assertSame(StreamInfo.empty(), ArtTask.parseStatus("<html><body>Not found</body></html>"));
		// The sixth field is not a number, so the whole line is rejected and the shared empty
		// instance comes back.
		assertSame(StreamInfo.empty(), ArtTask.parseStatus("1,1,2,3,4,x,Song"));
	}

	@Test
	public void cancelledTaskReportsNothing() throws Exception
	{
		Results results = new Results();
		ArtTask task = new ArtTask(results);
		task.execute(serve("<html><body>1,1,1,1,1,64,Song</body></html>"));
		task.get(10, TimeUnit.SECONDS);
		// Cancelled after the status was read but before it was handed over.
		task.cancel(true);
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(results.got.isEmpty());
	}
}
