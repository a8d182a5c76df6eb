/*
 * Shows the about screen with the app name as title and the installed package's version name in a
 * text view, and closes when the title bar's back control is used.
 */
package com.norveno.fit.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.norveno.fit.R;
import com.norveno.fit.ui.TitleActivity;

public class AboutActivity extends TitleActivity
		implements DialogInterface.OnClickListener {
	private final String TAG = "AboutActivity";
	BleApp app;
	private Context mContext = null;
	public static final String STORE_NAME = "bleSettings";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		setTitle(R.string.app_name);
		showBackwardView(R.string.button_backward, true);
		mContext = getApplicationContext();
		// The cast succeeds only if the manifest declares BleApp as the application class;
		// otherwise it throws ClassCastException.
		app = (BleApp)getApplicationContext();

		// Any exception from the package lookup or the view lookup is swallowed, leaving the text
		// view at its layout default.
		try {
			PackageManager pm = mContext.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), 0);
			TextView tv_app = (TextView) findViewById(R.id.text_app_name);
			tv_app.setText(pi.versionName);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onBackward(View backwardView) {
		super.onBackward(backwardView);
		// Called after the base handling, so this screen always closes on back.
		finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

	}


	@Override
	public void onClick(DialogInterface dialog, int which) {
	}





	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

}
