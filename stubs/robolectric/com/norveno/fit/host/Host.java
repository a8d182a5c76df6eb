/*
 * Stands in for the parts of the Android system that Robolectric only records: it creates and
 * binds BluetoothLeService when the app starts and binds it, launches the manifest's launcher
 * activity, opens the screens the app starts, and runs the main looper while the service's own
 * thread works. The bracelet stand-in plays the phone's bracelet.
 */
package com.norveno.fit.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;

import com.norveno.fit.activity.BluetoothLeService;
import com.norveno.fit.activity.SportsMainActivity;
import com.norveno.fit.bracelet.Bracelet;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

public class Host {
	public final Application app = RuntimeEnvironment.getApplication();
	public final Bracelet bracelet = Bracelet.install();
	public BluetoothLeService service;
	public SportsMainActivity main;

	/** Starts the app from the launcher; with a saved address the service connects at once. */
	public static Host start(String savedAddress) {
		return start(savedAddress, b -> { });
	}

	/** As start, with the bracelet's state set before the service can ask for it. */
	public static Host start(String savedAddress, Consumer<Bracelet> state) {
		Host h = new Host();
		state.accept(h.bracelet);
		// the phone's wall clock: Robolectric's framework clock starts at 1970
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		shadowOf(h.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		h.app.getSharedPreferences("bleSettings", 0).edit().putString("address", savedAddress).commit();
		h.service = Robolectric.buildService(BluetoothLeService.class).create().get();
		shadowOf(h.app).setComponentNameAndServiceForBindService(
				new ComponentName(h.app, BluetoothLeService.class), h.service.onBind(null));
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(h.app.getPackageName());
		ResolveInfo ri = h.app.getPackageManager().queryIntentActivities(launcher, 0).get(0);
		launcher.setClassName(h.app, ri.activityInfo.name);
		h.main = (SportsMainActivity) Robolectric.buildActivity(SportsMainActivity.class, launcher).setup().get();
		h.idle();
		return h;
	}

	/**
	 * Ends the service's background loop and leaves it nothing to reconnect with, as the process
	 * ending would: every path to a connection reads the saved address, and the scan is stopped.
	 */
	public void stop() {
		service.stopFMTask();
		service.saveAddress(null);
		service.m_ble.stopScanning();
		service.m_ble.close();
	}

	public void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds; false when the time ran out. */
	public boolean waitFor(BooleanSupplier condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				return false;
			idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
		idle();
		return true;
	}

	/** Waits until the service is connected and ready to write to the bracelet. */
	public boolean waitConnected(long timeoutMs) {
		return waitFor(() -> service.m_ble.isConnected() && bracelet.received(0x4F, 0x5A), timeoutMs);
	}

	/** Opens the screen that {@code from} asked for last, as the system would. */
	@SuppressWarnings("unchecked")
	public <T extends Activity> T follow(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		try {
			Class<T> cls = (Class<T>) Class.forName(next.getComponent().getClassName());
			T a = Robolectric.buildActivity(cls, next).setup().get();
			idle();
			return a;
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
