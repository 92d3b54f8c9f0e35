/*
 * Boots the app's launcher under Robolectric and prints the title and list rows of one screen.
 * With no screen property it prints the launcher itself. Given a station class name, it starts a
 * loopback HTTP server that answers every path with a fixed two-entry M3U playlist, clicks that
 * station's row and builds the activity the click started. It then runs by hand the services that
 * activity started, and prints the station's screen. The audio service is created once and its
 * binder registered up front, so bindService calls from any screen and the start loop below reach
 * the same instance.
 */
package com.mivorio.dev315366.app339857;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * README's start command: starts the launcher under Robolectric and prints its screen; with
 * -Dscreen=RadioNNNNN it opens that station from the launcher, serves the station's playlist on
 * localhost:NNNNN (where its data points), and prints the station's screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart
{
	@Test
	public void start() throws Exception
	{
		final Application app = RuntimeEnvironment.getApplication();
		// The binder's getService() is used again in the start loop, so the screens and the loop
		// below share one AudioService instance.
		final IBinder binder = Robolectric.buildService(AudioService.class).create().get().onBind(null);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), binder);
		Activity screen = Robolectric.buildActivity(StationList.class).setup().get();
		// Empty by default, which skips the whole station branch and prints the launcher.
		final String station = System.getProperty("screen", "");
		HttpServer server = null;
		if(station.length() > 0)
		{
			// The port is the text after the five-letter prefix, so "Radio57097" gives 57097; a
			// name not in that form makes parseInt throw. A backlog of 0 leaves the system
			// default.
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(station.substring(5))), 0);
			server.createContext("/", new HttpHandler()
			{
				@Override
				public void handle(final HttpExchange exchange) throws java.io.IOException
				{
					// Every path gets the same body; each #EXTINF line gives a duration of -1 and
					// a title, followed by a relative URI.
					final byte[] body = "#EXTM3U\n#EXTINF:-1,Mix one\none.mp3\n#EXTINF:-1,Mix two\ntwo.mp3\n".getBytes("UTF-8");
					exchange.sendResponseHeaders(200, body.length);
					exchange.getResponseBody().write(body);
					exchange.close();
				}
			});
			server.start();
			final String[] classes = screen.getResources().getStringArray(R.array.station_classes);
			// Only the row whose position in station_classes matches the name is clicked; with no
			// match no activity is started and reading the intent's component below fails.
			for(int i = 0; i < classes.length; i++)
				if(classes[i].equals(station)) shadowOf(((StationList) screen).getListView()).performItemClick(i);
			final Intent intent = shadowOf(screen).getNextStartedActivity();
			// Built from the captured intent, so the station sees the same extras as a real launch
			// would give it.
			screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
			// Runs the services the station started (its playlist manager, the audio service) as Android would.
			for(Intent started; (started = shadowOf(app).getNextStartedService()) != null; shadowOf(Looper.getMainLooper()).idle())
			{
				// Robolectric only records startService calls. Each recorded intent is routed by
				// class: AudioService gets onStartCommand on the bound instance, a class ending in
				// _PlaylistManager has onHandleIntent run on a fresh instance, and anything else
				// is dropped. Idling after each start lets posted work record further starts.
				final Class<?> cls = Class.forName(started.getComponent().getClassName());
				if(cls == AudioService.class)
					((ServiceBinder) binder).getService().onStartCommand(started, 0, 1);
				else if(started.getComponent().getClassName().endsWith("_PlaylistManager"))
				{
					// getDeclaredMethod finds onHandleIntent only if the class itself declares it,
					// and setAccessible lets it be called even when it is not public.
					final Method handle = cls.getDeclaredMethod("onHandleIntent", Intent.class);
					handle.setAccessible(true);
					handle.invoke(Robolectric.buildService(cls.asSubclass(Service.class)).create().get(), started);
				}
			}
		}
		// Rows that are AudioItems print their title and URI, and any other row prints its
		// toString; a null adapter prints only the title.
		System.out.println("== " + screen.getTitle());
		final ListAdapter rows = ((ListView) screen.findViewById(android.R.id.list)).getAdapter();
		for(int i = 0; rows != null && i < rows.getCount(); i++)
		{
			final Object row = rows.getItem(i);
			System.out.println("  " + (row instanceof AudioItem ? ((AudioItem) row).getTitle() + "  " + ((AudioItem) row).getUri() : row));
		}
		// Stopped with no delay; without a station the server is still null and nothing is
		// stopped.
		if(server != null) server.stop(0);
	}
}
