/*
 * Shows the preference screen defined in the podcast_prefs XML and offers a static reader for the
 * stored default play mode. While the screen is resumed it listens for preference changes and
 * shows each list preference's chosen entry as its summary. The listener is registered in onResume
 * and unregistered in onPause, so it is only active while the screen is in front.
 */
package com.mivorio.dev456237.app427487;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;

public class PodcastPreferences extends SherlockPreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener{
	
	private ListPreference playModePreference;
	
	/**
	 * Returns STREAM when the key is absent. A stored name that matches no PlayMode constant makes
	 * valueOf throw IllegalArgumentException.
	 */
	public static PlayMode getDefaultPlayMode(Context context) {
		PlayMode playMode = PlayMode.STREAM;
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		if (prefs != null) {
			String s = prefs.getString("DEFAULT_PLAY_MODE", PlayMode.STREAM.name());
			playMode = PlayMode.valueOf(s);
		}
		
		return playMode;
	}

    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        addPreferencesFromResource(R.xml.podcast_prefs);
		
		// Show the app name as the title, without a home button.
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setDisplayOptions(actionBar, true, false);
			ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));
			actionBar.setHomeButtonEnabled(false);
		}
		
        // Kept so onResume can set its summary. The cast needs the XML to declare this key as a
        // ListPreference.
        playModePreference = (ListPreference) getPreferenceScreen().findPreference("DEFAULT_PLAY_MODE");
	}

    @Override
	protected void onResume() {
	    super.onResume();

	    // The summary is refreshed on each resume because the change listener is not registered
	    // while paused. getEntry() is null if the stored value matches none of the list's values.
	    playModePreference.setSummary(playModePreference.getEntry().toString());
	    
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
	    if (prefs != null) {
	    	prefs.registerOnSharedPreferenceChangeListener(this);
	    }
	}

	@Override
	protected void onPause() {
		super.onPause();
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		// findPreference returns null for keys not on this screen, and null fails the instanceof
		// test, so only list preferences get their summary updated.
		Preference pref = findPreference(key);
		
		if (pref instanceof ListPreference) {
			ListPreference listPref = (ListPreference) pref;
			listPref.setSummary(listPref.getEntry());
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() { 
		super.onStop();
		
		ActivityHelper.onStop(this);
	}
}
