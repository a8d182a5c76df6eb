package com.norveno.fit.activity;

import android.app.Application;

/**
 * Application object that holds references to the sports activities. Each field starts null, so
 * readers must check for null before using it.
 */
public class BleApp extends Application {
	SportsMainActivity mainActivity = null;
	SportsSettingsActivity settingsActivity = null;
	SportsDataChartsActivity datachartsActivity = null;
	SportsDataActivity sportsdataActivity = null;

	SportsUserInfoActivity sportsuserinfoActivity = null;

	SportsHeartLineActivity sportsheartlineActivity = null;
	SportsContentsActivity sportscontentsActivity = null;

	@Override
	public void onCreate() {
		super.onCreate();
	}
}
