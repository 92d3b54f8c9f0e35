/*
 * Exercises AudioCacheService and AudioCacheMap against a loopback HTTP server whose answer
 * depends on the path prefix. /page answers with an HTML content type, /missing with 404, and
 * /slow sends half of the 20000-byte track and waits on a latch; any other path gets the whole
 * track as audio/mpeg. Robolectric records the services the cache starts instead of running them,
 * so each test pulls the next started intent and drives FileDownloader, AudioCacheSaver or
 * AudioCacheLoader by hand. It then idles the main looper so that posted results become broadcasts
 * the test can read. Tests that need real threads poll with short sleeps, and tearDown releases
 * the latch before stopping the server.
 */
package com.mivorio.dev315366.app339857;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest
{
	private static final String P = "com.mivorio.dev315366.app339857.";
	/**
	 * Filled with 7s in setUp. Every response declares this length, 404 and HTML answers included,
	 * so only the status and content type tell them apart.
	 */
	private static final byte[] TRACK = new byte[20000];

	/**
	 * One latch per test instance, counted down by cancelStopsARunningDownload or by tearDown; the
	 * slow handler also gives up waiting after 10 seconds.
	 */
	private final CountDownLatch release = new CountDownLatch(1);
	private HttpServer server;
	private String base;
	private Application app;

	@Before
	public void setUp() throws Exception
	{
		Arrays.fill(TRACK, (byte) 7);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app = RuntimeEnvironment.getApplication();
		// Port 0 lets the system pick a free port, and base reads back the one actually bound.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws java.io.IOException
			{
				String path = exchange.getRequestURI().getPath();
				exchange.getResponseHeaders().set("Content-Type", path.startsWith("/page") ? "text/html; charset=utf-8" : "audio/mpeg");
				// The length is declared before the body; for /slow the two written halves of
				// 10000 bytes add up to it.
				exchange.sendResponseHeaders(path.startsWith("/missing") ? 404 : 200, TRACK.length);
				OutputStream out = exchange.getResponseBody();
				if (path.startsWith("/slow"))
				{
					// half now, the rest once the test lets it go
					out.write(TRACK, 0, TRACK.length / 2);
					out.flush();
					try
					{
						// Holding the body mid-way keeps the download in DOWNLOADING long enough
						// to cancel it; an interrupt is ignored and the second half is still
						// written.
						release.await(10, TimeUnit.SECONDS);
					}
					catch (InterruptedException e)
					{
					}
					out.write(TRACK, TRACK.length / 2, TRACK.length / 2);
				}
				else
					out.write(TRACK);
				exchange.close();
			}
		});
		server.start();
		base = "http://localhost:" + server.getAddress().getPort();
	}

	@After
	public void tearDown()
	{
		release.countDown();
		server.stop(0);
	}

	private Intent action(String name)
	{
		// The action is the package prefix P, then "AudioCache.action.", then the given name.
		return new Intent(app, AudioCacheService.class).setAction(P + "AudioCache.action." + name);
	}

	private Intent download(String uri)
	{
		return action("DOWNLOAD").putExtra(P + "extra.FROM_URI", uri);
	}

	private Intent next(Class<?> service)
	{
		// Fails unless the next recorded start targets the given class; Robolectric hands back
		// started services in the order they were started.
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(service.getName(), intent.getComponent().getClassName());
		return intent;
	}

	// Runs the FileDownloader the cache service started, and delivers its broadcasts.
	private void runDownloader()
	{
		Intent intent = next(FileDownloader.class);
		// onHandleIntent runs on the test thread, so the whole download finishes before the idle
		// delivers what it posted to the main thread.
		Robolectric.buildService(FileDownloader.class, intent).create().get().onHandleIntent(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Intent sent(String name)
	{
		// Looks through every broadcast recorded so far and returns the first with the full
		// action, so an earlier broadcast of the same name hides later ones.
		for (Intent intent : shadowOf(app).getBroadcastIntents())
			if ((P + "AudioCache.broadcast." + name).equals(intent.getAction()))
				return intent;
		return null;
	}

	// Waits for work on other threads, delivering what they post to the main thread.
	private Intent await(String name) throws InterruptedException
	{
		// At most 500 rounds of 10 ms, about five seconds, then one last look; null if the
		// broadcast never came.
		for (int i = 0; (i < 500) && (sent(name) == null); i++)
		{
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return sent(name);
	}

	@Test
	public void downloadPutsTheTrackInTheCache() throws Exception
	{
		AudioCacheService service = Robolectric.buildService(AudioCacheService.class).create().get();
		String uri = base + "/track.mp3";
		service.onStartCommand(download(uri), 0, 1);
		runDownloader();

		// The service chooses the file name; the test only checks that the file lies in the cache
		// directory and holds exactly the bytes served.
		File file = new File(service.getPath(uri));
		assertEquals(new File(service.getDirectory()), file.getParentFile());
		assertArrayEquals(TRACK, Files.readAllBytes(file.toPath()));
		assertEquals(CacheState.DOWNLOADED, service.getStatus(uri));
		assertTrue(service.getItem(uri).isCached());
		assertEquals(file.getPath(), sent("DOWNLOADED").getStringExtra(P + "extra.TO_PATH"));

		// asked again, the cache answers without a download
		service.onStartCommand(download(uri), 0, 2);
		// The repeat request moves the status from DOWNLOADED to READY and echoes the URI in the
		// ALREADY_IN_CACHE broadcast.
		assertEquals(CacheState.READY, service.getStatus(uri));
		assertEquals(uri, sent("ALREADY_IN_CACHE").getStringExtra(P + "extra.FROM_URI"));
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void downloadRefusesHtmlAndFailedAnswers() throws Exception
	{
		AudioCacheService service = Robolectric.buildService(AudioCacheService.class).create().get();
		String page = base + "/page.mp3";
		service.onStartCommand(download(page), 0, 1);
		runDownloader();
		// The HTML page is refused even though it came with status 200; the error extra names its
		// content type.
		assertEquals(CacheState.ERROR, service.getStatus(page));
		assertFalse(service.isCached(page));
		assertFalse(new File(service.getPath(page)).exists());
		assertTrue(sent("ERROR").getStringExtra(P + "extra.FILE").contains("text/html"));

		String missing = base + "/missing.mp3";
		service.onStartCommand(download(missing), 0, 2);
		runDownloader();
		// A 404 likewise ends in ERROR and leaves no file behind.
		assertEquals(CacheState.ERROR, service.getStatus(missing));
		assertFalse(new File(service.getPath(missing)).exists());
	}

	@Test
	public void deleteRemovesTheCachedFile() throws Exception
	{
		AudioCacheService service = Robolectric.buildService(AudioCacheService.class).create().get();
		String uri = base + "/track.mp3";
		service.onStartCommand(download(uri), 0, 1);
		runDownloader();
		File file = new File(service.getPath(uri));
		assertTrue(file.exists());

		service.onStartCommand(action("DELETE").putExtra(P + "extra.FROM_URI", uri), 0, 2);
		// The deletion finishes off the main thread, so the test polls for DELETED, which carries
		// the removed path.
		assertEquals(file.getPath(), await("DELETED").getStringExtra(P + "extra.TO_PATH"));
		assertFalse(file.exists());
		assertFalse(service.isCached(uri));
		assertEquals(CacheState.NONE, service.getStatus(uri));
	}

	@Test
	public void savedCacheLoadsIntoANewService() throws Exception
	{
		AudioCacheService first = Robolectric.buildService(AudioCacheService.class).create().get();
		String uri = base + "/track.mp3";
		// The state is set directly rather than downloaded, so the saved file holds known values:
		// a path, progress 100, DOWNLOADED and available.
		first.setTargetPath(uri, "/cache/a.mp3");
		first.setProgressAndStatus(uri, 100, CacheState.DOWNLOADED);
		first.setAvailable(uri, true);
		first.onStartCommand(action("SAVE_CACHE").putExtra(P + "extra.FILENAME", "Radio57085_cache.dat"), 0, 1);
		Intent save = next(AudioCacheSaver.class);
		Robolectric.buildService(AudioCacheSaver.class, save).create().get().onHandleIntent(save);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Radio57085_cache.dat", sent("SAVED").getStringExtra(P + "extra.FILENAME"));

		AudioCacheService second = Robolectric.buildService(AudioCacheService.class).create().get();
		// The fresh service does not know the URI, so everything asserted after the load must have
		// come from the saved file.
		assertFalse(second.contains(uri));
		second.onStartCommand(action("LOAD_CACHE").putExtra(P + "extra.FILENAME", "Radio57085_cache.dat"), 0, 1);
		Intent load = next(AudioCacheLoader.class);
		Robolectric.buildService(AudioCacheLoader.class, load).create().get().onHandleIntent(load);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(sent("LOADED") != null);
		assertEquals(CacheState.DOWNLOADED, second.getStatus(uri));
		assertTrue(second.isCached(uri));
		assertEquals("/cache/a.mp3", second.getPath(uri));
		assertEquals(100, second.getItem(uri).progress);
	}

	@Test
	public void cancelStopsARunningDownload() throws Exception
	{
		AudioCacheService service = Robolectric.buildService(AudioCacheService.class).create().get();
		String uri = base + "/slow.mp3";
		service.onStartCommand(download(uri), 0, 1);
		Intent intent = next(FileDownloader.class);
		FileDownloader downloader = Robolectric.buildService(FileDownloader.class, intent).create().get();
		// on the downloader's own worker thread, as startService would run it
		downloader.onStartCommand(intent, 0, 1);
		await("DOWNLOADING");
		assertEquals(CacheState.DOWNLOADING, service.getStatus(uri));

		// cancelDownload records a second FileDownloader start, which is delivered to the same
		// downloader mid-body. The latch is released only after that, and the loop waits about
		// five seconds for CANCELLED.
		service.cancelDownload(uri);
		downloader.onStartCommand(next(FileDownloader.class), 0, 2);
		release.countDown();
		for (int i = 0; (i < 500) && (service.getStatus(uri) != CacheState.CANCELLED); i++)
		{
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(CacheState.CANCELLED, service.getStatus(uri));
		assertFalse(new File(service.getPath(uri)).exists());
		assertNull(sent("DOWNLOADED"));
	}

	@Test
	public void cancelStopsAQueuedDownload() throws Exception
	{
		AudioCacheService service = Robolectric.buildService(AudioCacheService.class).create().get();
		String uri = base + "/track.mp3";
		service.onStartCommand(download(uri), 0, 1);
		// The downloader's intent is taken but never run, so the item stays QUEUED.
		next(FileDownloader.class);
		assertEquals(CacheState.QUEUED, service.getStatus(uri));

		// The downloader has the item but has not started it: it is still told to drop it.
		service.cancelDownload(uri);
		Intent cancel = next(FileDownloader.class);
		// The cancel reaches FileDownloader as its own CANCEL action with the same FROM_URI extra.
		assertEquals(P + "FileDownloader.action.CANCEL", cancel.getAction());
		assertEquals(uri, cancel.getStringExtra(P + "extra.FROM_URI"));
	}

	@Test
	public void loadOfANewOrBrokenCacheFile() throws Exception
	{
		// never saved: an empty cache, which the service takes as loaded
		AudioCacheService service = Robolectric.buildService(AudioCacheService.class).create().get();
		// changeCache on a file that was never written still starts the loader, and the resulting
		// empty load is recorded as loadedFile.
		service.changeCache("Radio57086_cache.dat");
		Intent load = next(AudioCacheLoader.class);
		Robolectric.buildService(AudioCacheLoader.class, load).create().get().onHandleIntent(load);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(sent("LOADED") != null);
		assertEquals("Radio57086_cache.dat", service.loadedFile);

		FileOutputStream out = app.openFileOutput("Radio57087_cache.dat", 0);
		// A short file that the loader cannot read as a cache.
		out.write(new byte[] { 0, 0, 0, 1, 0 });
		out.close();
		service.loadCache("Radio57087_cache.dat");
		load = next(AudioCacheLoader.class);
		Robolectric.buildService(AudioCacheLoader.class, load).create().get().onHandleIntent(load);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(sent("ERROR") != null);
		// The failed load leaves loadedFile on the last file that loaded.
		assertEquals("Radio57086_cache.dat", service.loadedFile);
	}

	@Test
	public void mapRules()
	{
		// The map is used on its own, with no service around it.
		AudioCacheMap map = new AudioCacheMap();
		String uri = "http://localhost/a/track.mp3";
		// an unknown URI reads as nothing, and reading adds nothing
		assertEquals(CacheState.NONE, map.getStatus(uri));
		assertFalse(map.getItem(uri).isCached());
		assertEquals("", map.getPath(uri));
		assertFalse(map.contains(uri));

		// any setter adds the URI; the listener hears of changes of state only
		final List<CacheState> told = new ArrayList<CacheState>();
		map.setListener(new CacheListener() {
			public void onStatusChanged(String fromUri, CacheState status)
			{
				told.add(status);
			}
		});
		map.setProgress(uri, 5);
		assertTrue(map.contains(uri));
		map.setStatus(uri, CacheState.QUEUED);
		// The second QUEUED is no change, so the listener hears QUEUED once; setProgress added the
		// URI without any notice.
		map.setStatus(uri, CacheState.QUEUED);
		map.setProgressAndStatus(uri, 50, CacheState.DOWNLOADING);
		assertEquals(Arrays.asList(CacheState.QUEUED, CacheState.DOWNLOADING), told);
		assertEquals(50, map.getItem(uri).progress);

		// a path per URI in the cache directory, keeping a short extension only
		String path = map.generatePath(uri);
		assertEquals(new File(map.getDirectory()), new File(path).getParentFile());
		assertTrue(path.endsWith(".mp3"));
		assertEquals(path, map.generatePath(uri));
		assertNotEquals(path, map.generatePath("http://localhost/b/track.mp3"));
		// A query string after the extension, and a dotted host with an undotted path, both give a
		// name with no dot at all.
		assertFalse(new File(map.generatePath("http://localhost/live.m3u8?x=1")).getName().contains("."));
		assertFalse(new File(map.generatePath("http://local.host/live")).getName().contains("."));

		// a parcelled map keeps its items
		map.setTargetPath(uri, path);
		map.setAvailable(uri, true);
		Parcel parcel = Parcel.obtain();
		map.writeToParcel(parcel, 0);
		// Rewound to position 0 before reading, because a Parcel reads from its current position.
		parcel.setDataPosition(0);
		AudioCacheMap copy = AudioCacheMap.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		assertEquals(CacheState.DOWNLOADING, copy.getStatus(uri));
		assertEquals(path, copy.getPath(uri));
		assertTrue(copy.isCached(uri));
		// getName is the part of the stored path after its last slash.
		assertEquals(path.substring(path.lastIndexOf('/') + 1), copy.getName(uri));
	}
}
