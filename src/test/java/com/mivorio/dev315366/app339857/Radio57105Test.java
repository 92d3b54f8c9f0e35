package com.mivorio.dev315366.app339857;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Radio57105Test
{
	@Test
	public void opensFromTheLauncherAndPlaysTheTappedRow() throws Exception
	{
		final Application app = RuntimeEnvironment.getApplication();
		// A playlist saved on an earlier visit: the station loads it rather than fetching its playlist URL.
		new PlaylistStore(new PlaylistBuilder(app).setPath("Radio57105/radio_playlist_339857_315366_57105")
				.setTracks(app, R.array.Radio57105_track_files, R.array.Radio57105_track_titles,
						R.array.Radio57105_track_descriptions, R.array.Radio57105_track_types).build())
				.save(app, "Radio57105_playlist.json");
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
				Robolectric.buildService(AudioService.class).create().get().onBind(null));

		final StationList launcher = Robolectric.buildActivity(StationList.class).setup().get();
		shadowOf(launcher.getListView()).performItemClick(20);
		final Radio57105 radio = Robolectric.buildActivity(Radio57105.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
		Robolectric.buildIntentService(Radio57105_PlaylistManager.class).create().get().onHandleIntent(shadowOf(app).getNextStartedService());
		shadowOf(Looper.getMainLooper()).idle();
		final ListView list = radio.getListView();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Radio 57105 jingle", ((AudioItem) list.getAdapter().getItem(1)).getTitle());

		shadowOf(app).clearStartedServices();
		shadowOf(list).performItemClick(1);
		final Intent play = shadowOf(app).getNextStartedService();
		assertEquals("com.mivorio.dev315366.app339857.audio.action.PLAY", play.getAction());
		assertEquals(1, play.getIntExtra("com.mivorio.dev315366.app339857.extra.TRACK_INDEX", -1));
	}
}
