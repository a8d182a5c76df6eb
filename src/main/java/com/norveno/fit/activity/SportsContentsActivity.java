/*
 * Hosts one tab whose content area shows either a user-info fragment or an exercise fragment,
 * depending on static BluetoothLeService state. onCreate loads the stored GPS-module flag,
 * registers itself in BleApp, then picks the fragment and refreshes the main task bar. onResume
 * repeats the fragment choice and refresh, and the label of tab index 3 is changed to match the
 * fragment shown.
 */
package com.norveno.fit.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.norveno.fit.R;

@SuppressLint("NewApi")
public class SportsContentsActivity extends Activity 
	implements DialogInterface.OnClickListener
{
	
	/**
	 * m_gps_module other than 1 shows user info; with 1, devcie_type_id 5637 also shows user info
	 * and any other id shows exercise. Each call commits a fresh fragment that replaces the
	 * current one.
	 */
	public void switchTab(){
		FragmentManager fragmentManager = getFragmentManager();
	    FragmentTransaction transaction = fragmentManager.beginTransaction();
		if( BluetoothLeService.m_gps_module!=1 ){
			UserInfoFragment fr = new UserInfoFragment();
			transaction.replace(R.id.sportscontent, fr);
			transaction.commit();
			// Depends on SportsMainActivity.tabHost already holding at least four tabs.
			View vv = SportsMainActivity.tabHost.getTabWidget().getChildAt(3);
			TextView tt = (TextView)vv.findViewById(R.id.tabsText);
			tt.setText(getString(R.string.userinfo_activity_title));	
		}else{
			if( BluetoothLeService.devcie_type_id==5637 ){
				UserInfoFragment fr = new UserInfoFragment();
				transaction.replace(R.id.sportscontent, fr);
				transaction.commit();
				View vv = SportsMainActivity.tabHost.getTabWidget().getChildAt(3);
				TextView tt = (TextView)vv.findViewById(R.id.tabsText);
				tt.setText(getString(R.string.userinfo_activity_title));	
			}else {			
				ExerciseFragment  frm = new ExerciseFragment();
				transaction.replace(R.id.sportscontent, frm);
				transaction.commit();
				View vv = SportsMainActivity.tabHost.getTabWidget().getChildAt(3);
				TextView tt = (TextView)vv.findViewById(R.id.tabsText);
				tt.setText(getString(R.string.title_activity_sports_exercise));
			}	
		}	

	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sports_contents);
		
		SharedPreferences settings = getSharedPreferences("bleSettings", Context.MODE_PRIVATE);
		// The stored int is narrowed to a byte; a missing key gives 0, which leads to the
		// user-info fragment.
		BluetoothLeService.m_gps_module = (byte)settings.getInt("gpsmodule",0);
		app = (BleApp)getApplicationContext();
		app.sportscontentsActivity = this;
		switchTab();
        // app.mainActivity must already be set in BleApp before this activity starts.
        app.mainActivity. refTaskBar();
	}

	BleApp app;
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}


	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
	@Override
	public void onResume() {
		super.onResume();
		switchTab();
        app.mainActivity. refTaskBar();
	}
	
	/**
	 * Skips super and returns false, so this activity does no default key handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	public void onClick(View v) {
	}
}
