package com.norveno.fit.activity;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Plain keep-alive service started by SportsMainActivity: each start (re)starts BluetoothLeService.
 */
public class Service1 extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		startService(new Intent(this, BluetoothLeService.class));
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
