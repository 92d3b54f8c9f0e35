package com.mivorio.dev315366.app339857;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * README's start command: starts the launcher under Robolectric and prints its screen; with
 * -Dscreen=RadioNNNNN it opens that station from the launcher and prints the station's screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart
{
	@Test
	public void start() throws Exception
	{
		Activity screen = Robolectric.buildActivity(StationList.class).setup().get();
		final String station = System.getProperty("screen", "");
		if(station.length() > 0)
		{
			final String[] classes = screen.getResources().getStringArray(R.array.station_classes);
			final ListView list = ((StationList) screen).getListView();
			for(int i = 0; i < classes.length; i++)
				if(classes[i].equals(station)) shadowOf(list).performItemClick(i);
			final Intent intent = shadowOf(screen).getNextStartedActivity();
			screen = (Activity) Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
			ShadowLooper.idleMainLooper();
		}
		System.out.println("== " + screen.getTitle());
		final ListAdapter rows = ((ListView) screen.findViewById(android.R.id.list)).getAdapter();
		for(int i = 0; rows != null && i < rows.getCount(); i++)
			System.out.println("  " + rows.getItem(i));
	}
}
