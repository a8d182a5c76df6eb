/*
 * Checks how the bracelet service relays phone events (incoming calls, SMS and app notifications)
 * as frames to the simulated bracelet, and how the keep-alive entry points restart that service.
 * connect() brings up a connected bracelet reporting a chosen firmware version, and pref() sets
 * the switches in the "bleSettings" preferences that gate each alert. ring(), post() and SMS
 * broadcasts create the events, and count() and last() inspect the frames the bracelet recorded.
 * Versions 0x0110 and 0x0332 expect different call frames: an alert plus a 0x23 number frame,
 * against separate number and name frames.
 */
package com.norveno.fit.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import com.norveno.fit.AppTest;
import com.norveno.fit.R;
import com.norveno.fit.bracelet.Bracelet;
import com.norveno.fit.host.Host;
import com.norveno.fit.jobsch.MyJobService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTelecomManager;

public class PhoneAlertsTest extends AppTest {
	/**
	 * Seven ASCII digits, so the 13-byte number frames below carry them in bytes 1 to 7 and leave
	 * the rest zero.
	 */
	static final String NUMBER = "5551234";

	/** Robolectric's endCall does nothing and keeps no record: count the calls. */
	@Implements(TelecomManager.class)
	public static class EndCallShadow extends ShadowTelecomManager {
		/**
		 * Static so the test can reset and read it, since Robolectric, not the test, creates the
		 * shadow instance.
		 */
		static int ended;

		@Implementation
		@Override
		public boolean endCall() {
			ended++;
			return true;
		}
	}

	/** The phone's contacts: every number belongs to Ann. */
	public static class Contacts extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		/**
		 * The row's columns are whatever projection the caller asks for, with "Ann" as the only
		 * value; MatrixCursor rejects a row of another width, so the query must name exactly one
		 * column.
		 */
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(p);
			c.addRow(new Object[] {"Ann"});
			return c;
		}
		@Override public String getType(Uri u) { return null; }
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}


	/** A connected bracelet reporting this firmware version (the service asks for its model frame again). */
	void connect(int version) {
		h = Host.start(Bracelet.ADDRESS);
		assertTrue(h.waitConnected(30000));
		h.bracelet.version = version;
		// The device-id request makes the bracelet answer with a model frame carrying the version
		// just set; the wait ends when BluetoothLeService.device_ver matches.
		h.service.writeData(new byte[] {BluetoothLeService.CMD_TYPE_DEVICEID, BluetoothLeService.CMD_TYPE_OFF_EN});
		assertTrue(h.waitFor(() -> BluetoothLeService.device_ver == version, 5000));
	}

	void pref(String key, boolean on) {
		// commit() writes synchronously, so the switch is stored before the event that reads it.
		h.app.getSharedPreferences("bleSettings", 0).edit().putBoolean(key, on).commit();
	}

	/** The call rings: the phone-state listener hears it, then the phone-state broadcast. */
	void ring() {
		TelephonyManager tm = h.service.getSystemService(TelephonyManager.class);
		// Setting IDLE first makes RINGING a real state change, so the listener hears a transition
		// even if the state was already RINGING.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, NUMBER);
		// The broadcast carries state and number as the system's phone-state broadcast does, so
		// both paths fire for one call.
		h.app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
				.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, NUMBER));
		h.idle();
	}

	void post(NLService nl, String pkg, String text) {
		Notification n = new Notification();
		n.tickerText = text;
		// The StatusBarNotification uses pkg as package and op package, id 1, no tag, and this
		// process's uid and user; only tickerText holds the message.
		nl.onNotificationPosted(new StatusBarNotification(pkg, pkg, 1, null, Process.myUid(), 0, 0, n, Process.myUserHandle(), 0));
		h.idle();
	}

	/**
	 * Counts recorded frames that start with the given bytes; each int is cast to byte, so 0xAA
	 * matches the signed -86 a frame holds, and frames shorter than the prefix never match.
	 */
	int count(int... prefix) {
		int n = 0;
		for (byte[] f : h.bracelet.getFrames()) {
			boolean match = f.length >= prefix.length;
			for (int i = 0; match && i < prefix.length; i++) match = f[i] == (byte) prefix[i];
			if (match) n++;
		}
		return n;
	}

	/**
	 * Returns the latest frame whose first byte is type, or null when none was sent.
	 */
	byte[] last(int type) {
		byte[] last = null;
		for (byte[] f : h.bracelet.getFrames())
			if (f[0] == (byte) type) last = f;
		return last;
	}

	/** A destroyed service stops listening to the phone's calls. */
	@Test
	public void aDestroyedServiceHearsNoMoreCalls() {
		Bracelet.install();
		// The service is created and destroyed without being started; a RINGING state set
		// afterwards must log nothing under CALL_STATE_RINGING, which shows its phone listener is
		// gone.
		Robolectric.buildService(SportsService.class).create().destroy();
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING, NUMBER);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowLog.getLogsForTag("CALL_STATE_RINGING").isEmpty());
	}

	@Test
	public void ringingCallOnAnOldBraceletSendsTheAlertAndTheNumberFrameOnceItHasTheNumber() {
		connect(0x0110);
		// With telIncome off, a ringing call must send neither the 0x06 alert nor the 0x23 number
		// frame.
		pref("telIncome", false);
		ring();
		assertFalse(h.bracelet.received(0x06) || h.bracelet.received(0x23));

		pref("telIncome", true);
		// Android 9 on: the first ringing broadcast comes without the number
		h.app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
		h.idle();
		// Across the number-less broadcast and this ring, exactly one 0x06 0xAA alert and exactly
		// one 0x23 frame must be sent.
		ring();
		assertEquals(1, count(0x06, 0xAA));
		assertEquals(1, count(0x23));
		byte[] num = new byte[13];
		num[0] = 0x23;
		System.arraycopy(NUMBER.getBytes(), 0, num, 1, NUMBER.length());
		assertArrayEquals(num, last(0x23));
	}

	@Test
	@Config(shadows = EndCallShadow.class)
	public void ringingCallOnANewBraceletSendsNumberThenNameAndTheBraceletHangsUp() throws Exception {
		// Registers Contacts under the contacts authority so the caller lookup finds "Ann".
		Robolectric.buildContentProvider(Contacts.class).create("com.android.contacts");
		connect(0x0332);
		ring();
		byte[] num = new byte[13], name = new byte[13];
		num[0] = 0x3F;
		System.arraycopy(NUMBER.getBytes(), 0, num, 1, NUMBER.length());
		name[0] = 0x3E;
		// Java's "Unicode" charset writes UTF-16 with a two-byte byte-order mark, so "Ann" becomes
		// 2 + 3 × 2 = 8 bytes, all of which fit after the 0x3E type byte.
		System.arraycopy("Ann".getBytes("Unicode"), 0, name, 1, 8);
		assertArrayEquals(num, last(0x3F));
		assertArrayEquals(name, last(0x3E));
		// The 0x0332 bracelet gets the number and name frames in place of the 0x06 0xAA alert the
		// older one receives.
		assertEquals(0, count(0x06, 0xAA));

		EndCallShadow.ended = 0;
		// The bracelet's hang-up request must reach TelecomManager.endCall exactly once within 5
		// s, as counted by EndCallShadow.
		h.bracelet.sendHangUp();
		assertTrue(h.waitFor(() -> EndCallShadow.ended == 1, 5000));
	}

	@Test
	public void smsSendsTheMessageAlertUnlessSwitchedOff() {
		connect(0x0332);
		// One SMS in PDU form, put under the "pdus" extra the way the SMS_RECEIVED broadcast
		// carries it.
		byte[] pdu = new java.math.BigInteger("07911326040000F0040B911346610089F60000208062917314080CC8F71D14969741F977FD07", 16).toByteArray();
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] {pdu});
		pref("msgIncome", false);
		h.app.sendBroadcast(sms);
		h.idle();
		assertFalse(h.bracelet.received(0x07, 0xAA));
		pref("msgIncome", true);
		h.app.sendBroadcast(sms);
		h.idle();
		assertEquals(1, count(0x07, 0xAA));
	}

	@Test
	public void appNotificationSendsItsTypeAndTextUnlessItsSwitchIsOff() throws Exception {
		connect(0x0332);
		// The manifest must protect the listener service with the binding permission the system
		// requires.
		assertEquals("android.permission.BIND_NOTIFICATION_LISTENER_SERVICE", h.app.getPackageManager().resolveService(
				new Intent(NotificationListenerService.SERVICE_INTERFACE).setPackage(h.app.getPackageName()), 0).serviceInfo.permission);
		NLService nl = Robolectric.buildService(NLService.class).create().get();
		pref("SocialWhatsapp", false);
		// Only WhatsApp's switch is off, so its post must be dropped while Facebook's is sent.
		post(nl, "com.whatsapp", "Hi from Bob");
		post(nl, "com.facebook.katana", "Hi from Eve");
		// Waiting for the 0x43 2 2 frame gives the service time to send every frame of the
		// Facebook post before the counts are checked.
		assertTrue(h.waitFor(() -> h.bracelet.received(0x43, 2, 2), 5000));
		assertEquals(1, count(0x31));
		assertTrue(h.bracelet.received(0x31, 0x03));
		byte[] text = new byte[20];
		text[0] = 0x43;
		text[1] = 2;
		text[2] = 1;
		// "Hi from Eve" in Java's "Unicode" charset is 2 + 11 × 2 = 24 bytes; the 20-byte frame
		// holds the three header bytes and only the first 17 of those.
		System.arraycopy("Hi from Eve".getBytes("Unicode"), 0, text, 3, 17);
		assertArrayEquals(text, h.bracelet.getFrames().stream().filter(f -> f[0] == 0x43 && f[2] == 1).findFirst().get());
		assertEquals(1, count(0x43, 2, 1));
	}

	@Test
	public void keepAliveStartsTheServiceSchedulesItsJobAndShowsItsNotification() throws Exception {
		h = Host.start(null);
		shadowOf(h.app).clearStartedServices();
		// Each keep-alive entry point must start BluetoothLeService: the alarm receiver, the sync
		// broadcast, the job and Service1; assertStarts after each reads the next recorded start.
		h.app.sendBroadcast(new Intent(h.app, AlarmReceiver.class));
		h.idle();
		assertStarts();
		new bleOnReceiver().onReceive(h.app, new Intent("com.norveno.fit.sync"));
		assertStarts();
		// onStartJob gets null JobParameters, so starting the service must not depend on them.
		Robolectric.buildService(MyJobService.class).create().get().onStartJob(null);
		assertStarts();
		Robolectric.buildService(Service1.class).create().startCommand(0, 1);
		assertStarts();

		assertEquals(JobService.PERMISSION_BIND, h.app.getPackageManager().getServiceInfo(new ComponentName(h.app, MyJobService.class), 0).permission);
		// onStartCommand must schedule job id 1 on MyJobService as a periodic job.
		h.service.onStartCommand(new Intent(), 0, 1);
		JobInfo job = h.app.getSystemService(JobScheduler.class).getPendingJob(1);
		assertEquals(MyJobService.class.getName(), job.getService().getClassName());
		assertTrue(job.isPeriodic());

		h.service.showNotification();
		// The notification is looked up with R.string.app_name as its id, which must also be the
		// foreground notification id; FLAG_ONGOING_EVENT keeps it from being dismissed.
		Notification n = shadowOf(h.app.getSystemService(NotificationManager.class)).getNotification(R.string.app_name);
		assertNotNull(n);
		assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertEquals(R.string.app_name, shadowOf(h.service).getLastForegroundNotificationId());
		// a phone refuses a foreground notification without an icon: the bare one takes the app's
		assertEquals(R.drawable.ic_launcher, h.app.getApplicationInfo().icon);
	}

	/**
	 * Takes the next recorded started service and requires it to be BluetoothLeService; if there
	 * is none, the null Intent fails the test.
	 */
	void assertStarts() {
		Intent started = shadowOf(h.app).getNextStartedService();
		assertEquals(BluetoothLeService.class.getName(), started.getComponent().getClassName());
	}
}
