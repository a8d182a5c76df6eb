/*
 * Starts BluetoothLeService on any broadcast it receives; the intent's action and extras are
 * ignored.
 */
package com.norveno.fit.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {

		context.startService(new Intent(context, BluetoothLeService.class));
	}
}
