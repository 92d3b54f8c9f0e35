/*
 * Checks the station launcher list and the ActivityLauncher it uses. The first test counts the
 * rows and checks that tapping row 0 starts Radio57085. The second test names a class that is no
 * activity, which ActivityLauncher runs through its runIntent method. It also names a missing
 * class, which throws with a message naming the full class and its label. No activity starts in
 * either case.
 */
package com.mivorio.dev315366.app339857;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StationListTest
{
	/** Called by ActivityLauncher through reflection: a class that is no activity. */
	public static class LaunchProbe
	{
		/**
		 * Static so the test can see which activity the reflective call passed in.
		 */
		static Activity ranWith;
		public void runIntent(final Activity parent) { ranWith = parent; }
	}
	
	@Test
	public void listsStationsAndOpensTheChosenOne()
	{
		final StationList launcher = Robolectric.buildActivity(StationList.class).setup().get();
		final ListView list = launcher.getListView();
		// The 21 rows are the stations 57085 to 57105, inclusive.
		assertEquals(21, list.getAdapter().getCount());
		assertEquals("Radio 57085", list.getAdapter().getItem(0));
		
		shadowOf(list).performItemClick(0);
		final Intent started = shadowOf(launcher).getNextStartedActivity();
		assertEquals(Radio57085.class.getName(), started.getComponent().getClassName());
	}
	
	@Test
	public void launcherRunsANonActivityClassAndReportsAnUnknownName()
	{
		final StationList launcher = Robolectric.buildActivity(StationList.class).setup().get();
		ActivityLauncher.launchActivityByName(launcher, "StationListTest$LaunchProbe", "Probe");
		assertTrue(LaunchProbe.ranWith == launcher);
		try
		{
			ActivityLauncher.launchActivityByName(launcher, "NoSuchStation", "None");
			fail();
		}
		catch (IllegalArgumentException e)
		{
			assertEquals("Unknown class 'com.mivorio.dev315366.app339857.NoSuchStation' for 'None' activity.", e.getMessage());
		}
		assertNull(shadowOf(launcher).getNextStartedActivity());
	}
}
