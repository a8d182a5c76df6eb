package com.norveno.fit.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.norveno.fit.R;

/**
 * Tab 0: three rows that open the sum charts, the last-day report and the day list.
 */
public class SportsDataChartsActivity extends Activity implements View.OnClickListener {
	BleApp app;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sports_data_charts);
		app = (BleApp) getApplicationContext();
		app.datachartsActivity = this;
		findViewById(R.id.datachart_datasum).setOnClickListener(this);
		findViewById(R.id.datachart_lastreport).setOnClickListener(this);
		findViewById(R.id.datachart_totalsteps).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.datachart_datasum:
			startActivity(new Intent(this, SportsDataSumChartActivity.class));
			break;
		case R.id.datachart_lastreport:
			startActivity(new Intent(this, SportsLastReportActivity.class));
			break;
		case R.id.datachart_totalsteps:
			startActivity(new Intent(this, SportsDataActivity.class));
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// As on the other tabs, keys are left to the tab host.
		return false;
	}
}
