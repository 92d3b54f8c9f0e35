/*
 * Checks the settings entry of the options menu and the play-mode preference behind it. The first
 * test inflates the launcher's default menu and checks that an unknown item is not handled. It
 * then opens PodcastPreferences through the settings item and checks that the mode list offers the
 * PlaybackSource names and reads back the chosen one. The second test checks the STREAM default
 * and that an unknown stored name throws IllegalArgumentException.
 */
package com.mivorio.dev315366.app339857;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.ListPreference;
import android.preference.PreferenceManager;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest
{
	@SuppressWarnings("deprecation")
	@Test
	public void settingsItemOpensPreferencesWhoseChoiceIsThePlayMode()
	{
		final StationList launcher = Robolectric.buildActivity(StationList.class).setup().get();
		// An ActionBarSherlock MenuBuilder is filled from the same menu resource the launcher
		// uses.
		final MenuBuilder menu = new MenuBuilder(launcher);
		launcher.getSupportMenuInflater().inflate(R.menu.default_options_menu, menu);
		// An item with id 1 is not one of the menu's items, so handleOptionsItem returns false.
		assertFalse(MenuHelper.handleOptionsItem(launcher, menu.add(0, 1, 0, "other")));
		assertTrue(shadowOf(launcher).clickMenuItem(R.id.settings));
		final Intent started = shadowOf(launcher).getNextStartedActivity();
		assertEquals(PodcastPreferences.class.getName(), started.getComponent().getClassName());
		
		final PodcastPreferences settings = Robolectric.buildActivity(PodcastPreferences.class, started).setup().get();
		final ListPreference modes = (ListPreference) settings.findPreference("DEFAULT_PLAY_MODE");
		final PlaybackSource[] sources = PlaybackSource.values();
		final String[] names = new String[sources.length];
		for(int i = 0; i < sources.length; i++) names[i] = sources[i].name();
		// The entry values must be the enum names in declaration order, which lets getPlayMode map
		// a stored string back to a constant.
		assertArrayEquals(names, modes.getEntryValues());
		
		final int last = sources.length - 1;
		// The last index is chosen so that a value other than the first is read back, and the
		// summary must show that entry's label.
		modes.setValueIndex(last);
		assertEquals(sources[last], PodcastPreferences.getPlayMode(settings));
		assertEquals(modes.getEntries()[last], modes.getSummary());
	}
	
	@Test
	public void playModeDefaultsToStreamAndRejectsAnUnknownName()
	{
		assertEquals(PlaybackSource.STREAM, PodcastPreferences.getPlayMode(RuntimeEnvironment.getApplication()));
		// commit() writes synchronously, so the getPlayMode call that follows reads the unknown
		// name.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
			.putString("DEFAULT_PLAY_MODE", "NO_SUCH_MODE").commit();
		try
		{
			PodcastPreferences.getPlayMode(RuntimeEnvironment.getApplication());
			fail();
		}
		catch(IllegalArgumentException expected) {}
	}
}
