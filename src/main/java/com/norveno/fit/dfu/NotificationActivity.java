package com.norveno.fit.dfu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.norveno.fit.activity.SportsDfuActivity;

/**
 * Opened by tapping the DFU progress notification: brings SportsDfuActivity to the front with the
 * notification's extras (in a new task when the app's task is not running) and finishes.
 */
public class NotificationActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(this, SportsDfuActivity.class);
		intent.addFlags(isTaskRoot() ? Intent.FLAG_ACTIVITY_NEW_TASK : Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		if (getIntent().getExtras() != null) {
			intent.putExtras(getIntent().getExtras());
		}
		startActivity(intent);
		finish();
	}
}
