/*
 * Listens for posted status-bar notifications and rebroadcasts qualifying ones within this app as
 * an intent carrying the source package and the text. Notifications with no ticker text, or from
 * this app itself, are dropped. Dialer and call UI notifications are sent as a localized
 * incoming-call string. Ones tagged charging_state are only logged. A receiver is registered in
 * onCreate and unregistered in onDestroy.
 */
package com.norveno.fit.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import com.norveno.fit.R;

import java.util.Locale;

public class NLService extends NotificationListenerService {

	private NLServiceReceiver nlservicereciver;
	private String TAG = this.getClass().getSimpleName();

	@Override
	public void onCreate() {
		super.onCreate();
		nlservicereciver = new NLServiceReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.norveno.fit.activity.NOTIFICATION_LISTENER_SERVICE_EXAMPLE");
		registerReceiver(nlservicereciver, filter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(nlservicereciver);
	}

	class NLServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

		}

	}

	public static int getAndroidSDKVersion() {
		int version = 0;
		try {
			version = Integer.valueOf(Build.VERSION.SDK_INT);
		} catch (NumberFormatException e) {}
		return version;
	}

	@Override
	public void onNotificationPosted(StatusBarNotification sbn) {
		// Runs for every posted notification, before any filtering, so even notifications that are
		// ignored below start the BLE service.
		NLService.this.startService(new Intent(this, BluetoothLeService.class));

		Log.i(TAG, "**********  onNotificationPosted");
		// Upper-cased with a fixed locale so the package comparisons below match whatever the
		// device language is.
		String packageName = sbn.getPackageName().toUpperCase(Locale.ENGLISH);
		if (sbn == null || sbn.getNotification() == null
				|| sbn.getNotification().tickerText == null || packageName.equals("COM.NORVENO.FIT")) {
			return;
		}
		String notifyKeystring = sbn.getNotification().tickerText.toString();
		// Dialer / telecom notifications are reported as an incoming call
		if (packageName.equals("COM.GOOGLE.ANDROID.DIALER")
				|| packageName.equals("COM.ANDROID.SERVER.TELECOM")
				|| packageName.equals("COM.ANDROID.INCALLUI")) {
			
			Log.i(TAG, "12222222");
			notifyKeystring = getString(R.string.settings_telincome);
		}

		if (notifyKeystring != null) {
			Log.i(TAG, "-----" + sbn.getPackageName());
			if (sbn.getTag() != null
					&& sbn.getTag().toString().equals("charging_state")) {
				Log.i(TAG, "------->>>>>>");
			} else {
				// The action differs from the one the service's own receiver filters on, so this
				// service does not receive its own broadcast.
				Intent i = new Intent(
						"com.norveno.fit.activity.NOTIFICATION_LISTENER_EXAMPLE");
				// Limits delivery to receivers in this app's own package.
				i.setPackage(getPackageName());
				i.putExtra("notification_event", sbn.getPackageName());
				i.putExtra("notification_txt", notifyKeystring);
				sendBroadcast(i);
			}
		}
	}

	@Override
	public void onNotificationRemoved(StatusBarNotification sbn) {
		Log.i(TAG, "********** onNOtificationRemoved");
	}
}
