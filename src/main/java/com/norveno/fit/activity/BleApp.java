/*
 * Application subclass that creates the three database singletons when the process starts. It also
 * holds package-visible slots for screen instances, all of which start null.
 */
package com.norveno.fit.activity;

import android.app.Application;

import com.norveno.fit.blebracelet.ExerciseDB;
import com.norveno.fit.blebracelet.sportsDB;
import com.norveno.fit.blebracelet.sportsDetailDB;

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
		// Application.onCreate runs before any activity, service or receiver of the app is
		// created, so the singletons exist before those components start.
		super.onCreate();
		// The databases keep the first Context they are handed; the service and screens pass null.
		sportsDB.getInstance(this);
		sportsDetailDB.getInstance(this);
		ExerciseDB.getInstance(this);
	}
}
