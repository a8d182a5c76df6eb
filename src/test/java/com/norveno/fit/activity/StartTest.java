/*
 * Robolectric tests that start the app through Host, either with no saved bracelet (null) or with
 * Bracelet.ADDRESS, then drive it as a user would by switching SportsMainActivity's tabs, clicking
 * settings rows and confirming dialogs. Each test calls Host.start first, because tab reads the
 * static SportsMainActivity.tabHost. The checks look at what the bracelet received, at the
 * service's link state, or at the sportsDB and sportsDetailDB rows a sync wrote, polling with
 * waitFor up to the given milliseconds.
 */
package com.norveno.fit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.norveno.fit.AppTest;
import com.norveno.fit.R;
import com.norveno.fit.blebracelet.acceData;
import com.norveno.fit.blebracelet.detailData;
import com.norveno.fit.blebracelet.sportsDB;
import com.norveno.fit.blebracelet.sportsDetailDB;
import com.norveno.fit.bracelet.Bracelet;
import com.norveno.fit.host.Host;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StartTest extends AppTest {

	/**
	 * Switches the shared static tab host, idles so the tab's activity exists, then returns the
	 * activity now current in the main activity's LocalActivityManager.
	 */
	static Activity tab(Host h, int index) {
		SportsMainActivity.tabHost.setCurrentTab(index);
		h.idle();
		return h.main.getLocalActivityManager().getCurrentActivity();
	}

	/**
	 * Clicks the positive button of the most recent dialog and idles; the cast fails unless that
	 * dialog is an AlertDialog, so call it right after a click that opens a confirmation.
	 */
	static void confirm(Host h) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		h.idle();
	}

	@Test
	public void launcherShowsFourTabs() {
		h = Host.start(null);
		TabWidget tabs = SportsMainActivity.tabHost.getTabWidget();
		assertEquals(4, tabs.getTabCount());
		String[] titles = new String[4];
		for (int i = 0; i < 4; i++)
			titles[i] = ((TextView) tabs.getChildTabViewAt(i).findViewById(R.id.tabsText)).getText().toString();
		assertEquals(h.main.getString(R.string.data_charts_activity_title), titles[0]);
		assertEquals(h.main.getString(R.string.data_heart_activity_title), titles[1]);
		assertEquals(h.main.getString(R.string.setting_activity_title), titles[2]);
		assertEquals(h.main.getString(R.string.userinfo_activity_title), titles[3]);
		assertTrue(tab(h, 0) instanceof SportsDataChartsActivity);
	}

	@Test
	public void pairingSavesTheBraceletAndPushesTheProfile() {
		h = Host.start(null);
		Activity settings = tab(h, 2);
		// The profile is stored before scanning so the bracelet's frames can be matched to it: age
		// 41, height 168, weight 63, sex 0.
		h.app.getSharedPreferences("bleSettings", 0).edit().putInt("age", 41).putInt("bodyHeight", 168)
				.putInt("bodyWeight", 63).putInt("sex", 0).commit();
		settings.findViewById(R.id.layout_settings_bluetooth).performClick();
		ScanningActivity scan = h.follow(settings);
		ListView list = scan.getListView();
		assertTrue(h.waitFor(() -> list.getCount() == 1, 2000));
		shadowOf(list).performItemClick(0);
		assertEquals(Bracelet.ADDRESS, h.service.getAddress());

		assertTrue(h.waitConnected(30000));
		// received(0x50, 0, 41, 168, 63) lines up with the stored sex, age, height and weight; a
		// 0x51 frame must also arrive, both within 30 s.
		assertTrue(h.waitFor(() -> h.bracelet.received(0x50, 0, 41, 168, 63) && h.bracelet.received(0x51), 30000));
	}

	@Test
	public void syncStoresTheBraceletsDayAndHours() {
		h = Host.start(Bracelet.ADDRESS);
		assertTrue(h.waitConnected(30000));
		List<acceData> days = new ArrayList<acceData>();
		Date today = new Date();
		// The list is cleared on every poll so a retry does not count rows from an earlier
		// attempt; the wait ends once today has exactly one row with steps above zero.
		assertTrue(h.waitFor(() -> { days.clear(); return sportsDB.getInstance(null).get_month_data(days, today, today) == 1 && days.get(0).step > 0; }, 60000));
		assertEquals(h.bracelet.steps, days.get(0).step);
		assertEquals(h.bracelet.calories, days.get(0).calories);
		// The delta is 0, so the stored distance must equal the bracelet's distance divided by
		// 1000 exactly.
		assertEquals(h.bracelet.distance / 1000, days.get(0).distance, 0);
		int[] sleep = new int[4];
		assertTrue(h.waitFor(() -> sportsDB.getInstance(null).get_sleep_data(sleep, today) == 1, 30000));
		assertEquals(h.bracelet.sleep[2], sleep[2]);
		List<detailData> slots = new ArrayList<detailData>();
		assertTrue(h.waitFor(() -> { slots.clear(); return sportsDetailDB.getInstance(null).get_single_data(slots, today) > 0; }, 60000));
	}

	/** A destroyed service's loop ends, so the instance the system starts again syncs. */
	@Test
	public void aRestartedServiceSyncsAgain() {
		h = Host.start(Bracelet.ADDRESS);
		// Waits until the first instance has asked for the day data, so its loop is known to run
		// before it is destroyed.
		assertTrue(h.waitFor(() -> h.bracelet.received(BluetoothLeService.CMD_TYPE_GETDAY_DATA), 30000));
		BluetoothLeService old = h.service;
		old.onDestroy();
		// Frames counted here are skipped below, so only a request sent after onDestroy can pass.
		int before = h.bracelet.getFrames().size();
		// A fresh BluetoothLeService built by Robolectric and set on the host plays the part of
		// the system starting the service again.
		h.service = Robolectric.buildService(BluetoothLeService.class).create().get();
		assertTrue(h.waitFor(() -> h.bracelet.getFrames().stream().skip(before)
				.anyMatch(f -> f[0] == BluetoothLeService.CMD_TYPE_GETDAY_DATA), 30000));
		// the request came over the new instance's link: the old one stays down
		assertTrue(h.service.m_ble.isConnected());
		assertTrue(old.m_ble.isDisconnected());
	}

	/** Without the CTRL characteristic nothing is written, and the write says so. */
	@Test
	public void anUnsentWriteReportsFailure() {
		h = Host.start(Bracelet.ADDRESS);
		assertTrue(h.waitConnected(30000));
		// Dropping the characteristic after the link is up leaves writeData nothing to write to.
		h.service.mCTRLCharacteristic = null;
		assertFalse(h.service.writeData(new byte[] {BluetoothLeService.CMD_TYPE_GETDAY_DATA}));
	}

	@Test
	public void unbindingForgetsTheBracelet() {
		h = Host.start(Bracelet.ADDRESS);
		assertTrue(h.waitConnected(30000));
		// With a bracelet already set, the bluetooth row asks for confirmation; confirming must
		// clear the service's address.
		tab(h, 2).findViewById(R.id.layout_settings_bluetooth).performClick();
		confirm(h);
		assertNull(h.service.getAddress());
	}

	@Test
	public void exitStopsTheService() {
		h = Host.start(null);
		h.main.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.app_exit));
		SecurityManager before = System.getSecurityManager();
		// checkPermission allows everything so installing and restoring the manager are not
		// refused, while checkExit turns System.exit into a SecurityException so the test JVM
		// keeps running.
		System.setSecurityManager(new SecurityManager() {
			@Override public void checkPermission(java.security.Permission p) { }
			@Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
		});
		try {
			confirm(h);
		} catch (SecurityException expected) {
		} finally {
			System.setSecurityManager(before);
		}
		assertEquals(BluetoothLeService.class.getName(), shadowOf(h.app).getNextStoppedService().getComponent().getClassName());
		assertTrue(h.service.m_ble.isDisconnected());
		assertNull(SportsMainActivity.mBLeService);
	}
}
