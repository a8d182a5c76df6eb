/*
 * A broadcast receiver whose onReceive body is empty, so every intent it receives has no effect.
 */
package com.norveno.fit.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Receiver2 extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
