package com.mivorio.dev315366.app339857;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Radio57096Test
{
	/**
	 * Opens launcher row `row` (station `n`) with the playlist saved on an earlier visit, lets its
	 * manager load it, taps row 1 and checks that AudioService is told to play index 1.
	 */
	static void opensAndPlaysTappedRow(int row, String n, Class<? extends IntentService> manager) throws Exception
	{
		final Application app = RuntimeEnvironment.getApplication();
		final Resources r = app.getResources();
		new PlaylistStore(new PlaylistBuilder(app).setPath("Radio" + n + "/radio_playlist_339857_315366_" + n)
				.setTracks(app, r.getIdentifier("Radio" + n + "_track_files", "array", app.getPackageName()),
						r.getIdentifier("Radio" + n + "_track_titles", "array", app.getPackageName()),
						r.getIdentifier("Radio" + n + "_track_descriptions", "array", app.getPackageName()),
						r.getIdentifier("Radio" + n + "_track_types", "array", app.getPackageName())).build())
				.save(app, "Radio" + n + "_playlist.json");
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
				Robolectric.buildService(AudioService.class).create().get().onBind(null));

		final StationList launcher = Robolectric.buildActivity(StationList.class).setup().get();
		shadowOf(launcher.getListView()).performItemClick(row);
		final Intent open = shadowOf(launcher).getNextStartedActivity();
		final Activity radio = Robolectric.buildActivity(Class.forName(open.getComponent().getClassName()).asSubclass(Activity.class), open).setup().get();
		assertEquals("Radio" + n, radio.getClass().getSimpleName());
		final Intent load = shadowOf(app).getNextStartedService();
		final java.lang.reflect.Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
		handle.setAccessible(true);
		handle.invoke(Robolectric.buildIntentService(manager).create().get(), load);
		shadowOf(Looper.getMainLooper()).idle();
		final ListView list = (ListView) radio.findViewById(android.R.id.list);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Radio " + n + " jingle", ((AudioItem) list.getAdapter().getItem(1)).getTitle());

		shadowOf(app).clearStartedServices();
		shadowOf(list).performItemClick(1);
		final Intent play = shadowOf(app).getNextStartedService();
		assertEquals("com.mivorio.dev315366.app339857.audio.action.PLAY", play.getAction());
		assertEquals(1, play.getIntExtra("com.mivorio.dev315366.app339857.extra.TRACK_INDEX", -1));
	}

	@Test
	public void opensFromTheLauncherAndPlaysTheTappedRow() throws Exception
	{
		opensAndPlaysTappedRow(11, "57096", Radio57096_PlaylistManager.class);
	}
}
