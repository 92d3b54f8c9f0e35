/*
 * Shows the settings screen built from podcast_prefs and keeps the play-mode list's summary set to
 * the label of the chosen entry. The static getPlayMode reads the same DEFAULT_PLAY_MODE key from
 * the default preferences, so other code can learn the play mode without opening this screen.
 */
package com.mivorio.dev315366.app339857;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;

public class PodcastPreferences extends SherlockPreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	
	
	/**
	 * Falls back to STREAM when nothing is stored. valueOf throws IllegalArgumentException if the
	 * stored name matches no PlaybackSource constant.
	 */
	public static PlaybackSource getPlayMode(final Context context) {
		PlaybackSource playMode = PlaybackSource.STREAM;
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	    if ( prefs != null) { 		
	        playMode = PlaybackSource.valueOf(prefs.getString("DEFAULT_PLAY_MODE", PlaybackSource.STREAM.name()));
	    }
	    
	    return playMode;
	}
    
    private ListPreference playModePreference;
    
    @SuppressWarnings("deprecation")
	@Override
    protected void onCreate(Bundle savedInstanceState) {        
		super.onCreate(savedInstanceState);		
        
        addPreferencesFromResource(R.xml.podcast_prefs);
        
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
	        ActionBarHelper.setDisplayOptions(actionBar, true, false);
	        ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));
	        actionBar.setHomeButtonEnabled(false);
        }
        
		// The key is the one getPlayMode reads. The cast assumes the screen declares it as a
		// ListPreference, and onResume relies on this field being set here.
		playModePreference = (ListPreference) getPreferenceScreen().findPreference("DEFAULT_PLAY_MODE");
    }
	
    @SuppressWarnings("deprecation")
	@Override
    protected void onResume() {
        super.onResume();
        
        // The listener below fires only when a value changes, so the summary for the value already
        // stored is set here each time the screen comes back.
        playModePreference.setSummary(playModePreference.getEntry().toString());
        
        // Set up a listener whenever a key changes             
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (prefs != null) {
        	// Registered here and removed in onPause, so summaries are updated only while this
        	// screen is in the foreground.
        	prefs.registerOnSharedPreferenceChangeListener(this);
        }
    }

	@SuppressWarnings("deprecation")
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
        // findPreference returns null for keys that are not on this screen, and the instanceof
        // test skips those as well as preferences that are not lists.
        Preference connectionPref = findPreference(key);
        // Set summary to be the user-description for the selected value
        if (connectionPref instanceof ListPreference) {
            connectionPref.setSummary(((ListPreference) connectionPref).getEntry());
        }
	}
    
    @Override
    protected void onPause() {
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }
    
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();        
        ActivityTracker.onStop(this);
    }
}
