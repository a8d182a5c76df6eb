/*
 * Drives the firmware-upgrade screen opened from the Settings tab under Robolectric, with the DFU
 * library's service as what it starts. Each test begins in setUp, which opens the screen and
 * clears the record of started services. choose() then returns a file through the picker, a click
 * on update hands an Intent to the library's service, and run() executes that service's work on a
 * thread until it ends. The static BluetoothLeService.m_isDfuMode flag is shared across tests, so
 * setUp resets it before every one.
 */
package com.norveno.fit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.norveno.fit.AppTest;
import com.norveno.fit.R;
import com.norveno.fit.bracelet.Bracelet;
import com.norveno.fit.dfu.DfuService;
import com.norveno.fit.dfu.NotificationActivity;
import com.norveno.fit.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Method;

import no.nordicsemi.android.dfu.DfuBaseService;

public class DfuTest extends AppTest {
	/**
	 * Both test URIs share one authority, so the single Files provider registered in choose()
	 * answers for either, and query tells them apart by the whole URI.
	 */
	static final Uri FILE = Uri.parse("content://com.norveno.fit.test.files/1");
	static final Uri HEX = Uri.parse("content://com.norveno.fit.test.files/2");
	/**
	 * The Settings tab the upgrade row was clicked on; results are delivered back to it to
	 * simulate leaving the DFU screen.
	 */
	Activity settings;
	SportsDfuActivity dfu;

	/** The file picker's provider: a 2048-byte zip and a 64-byte hex file. */
	public static class Files extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		/**
		 * Returns one row of display name and size: fw.hex at 64 bytes for HEX, fw.zip at 2048
		 * bytes for every other URI it is asked about.
		 */
		@Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE });
			c.addRow(HEX.equals(uri) ? new Object[] { "fw.hex", 64L } : new Object[] { "fw.zip", 2048L });
			return c;
		}
		@Override public String getType(Uri uri) { return "application/zip"; }
		@Override public Uri insert(Uri uri, ContentValues v) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Before
	public void setUp() throws Exception {
		// m_isDfuMode is static and survives between tests, so it is cleared before the screen is
		// built; the test without a file relies on it starting false.
		BluetoothLeService.m_isDfuMode = false;
		h = Host.start(Bracelet.ADDRESS);
		settings = StartTest.tab(h, 2);
		settings.findViewById(R.id.layout_settings_upgrade).performClick();
		dfu = h.follow(settings);
		// Drops services started while the app came up, so getNextStartedService in the tests
		// returns the first one the update button starts.
		shadowOf(h.app).clearStartedServices();
	}

	private String text(int id) {
		return ((TextView) dfu.findViewById(id)).getText().toString();
	}

	/** Chooses the file through the picker, as the user would. */
	private void choose(Uri file) {
		// Registering under FILE's authority makes both FILE and HEX resolve to Files.
		Robolectric.setupContentProvider(Files.class, FILE.getAuthority());
		dfu.findViewById(R.id.button_ok).performClick();
		// The OK button must start the picker for a result with ACTION_GET_CONTENT; its own Intent
		// is reused so receiveResult matches the pending request.
		Intent picker = shadowOf(dfu).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
		shadowOf(dfu).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(file));
	}

	@Test
	public void uploadStartsDfuServiceAndReturningClearsDfuMode() {
		assertEquals(Bracelet.ADDRESS, text(R.id.dfuvalue1));
		choose(FILE);
		// The second value row joins the provider's display name with its size formatted through
		// dfu_file_size_text, here 2048.
		assertEquals("fw.zip, " + dfu.getString(R.string.dfu_file_size_text, 2048), text(R.id.dfuvalue2));

		dfu.findViewById(R.id.update).performClick();
		// The first service started after setUp's clear must be DfuService, and its extras must
		// carry what the library reads: the target address and the file URI.
		Intent started = shadowOf(h.app).getNextStartedService();
		assertEquals(DfuService.class.getName(), started.getComponent().getClassName());
		assertEquals(Bracelet.ADDRESS, started.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS));
		assertEquals(FILE, started.getParcelableExtra(DfuBaseService.EXTRA_FILE_URI));
		assertTrue(BluetoothLeService.m_isDfuMode);

		// Simulates the DFU screen returning to Settings with RESULT_CANCELED; the flag must be
		// false again once Settings has received that result.
		shadowOf(settings).receiveResult(dfu.getIntent(), Activity.RESULT_CANCELED, null);
		assertFalse(BluetoothLeService.m_isDfuMode);
	}

	@Test
	public void progressEventShowsItsPercent() {
		// The progress broadcast goes through LocalBroadcastManager; EXTRA_DATA 42 must render as
		// "42%" together with the uploading status.
		LocalBroadcastManager.getInstance(h.app).sendBroadcast(new Intent(DfuBaseService.BROADCAST_PROGRESS)
				.putExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS, Bracelet.ADDRESS).putExtra(DfuBaseService.EXTRA_DATA, 42));
		h.idle();
		assertEquals("42%", text(R.id.txtPercentage));
		assertEquals(dfu.getString(R.string.dfu_status_uploading), text(R.id.txtUploading));
	}

	@Test
	public void uploadWithoutFileStartsNothing() {
		// Without a chosen file the update click must start no DfuService; the loop tolerates
		// other services having been started.
		dfu.findViewById(R.id.update).performClick();
		for (Intent i : shadowOf(h.app).getAllStartedServices())
			assertNotEquals(DfuService.class.getName(), i.getComponent().getClassName());
		assertFalse(BluetoothLeService.m_isDfuMode);
		assertEquals(dfu.getString(R.string.dfu_file_status_invalid), text(R.id.txtUploading));
	}

	/** A 64-byte firmware at 0x1000, after the MBR the library skips. */
	static byte[] hex() {
		// Builds Intel HEX text: four data records of 16 zero bytes at 0x1000, 0x1010, 0x1020 and
		// 0x1030, then the end-of-file record, 64 data bytes in all.
		StringBuilder hex = new StringBuilder();
		for (int i = 0; i < 4; i++)
			hex.append(String.format(":1010%X000%s%02X\n", i, "00".repeat(16), 0xE0 - 0x10 * i));
		return hex.append(":00000001FF\n").toString().getBytes();
	}

	/**
	 * The stand-in offers no DFU service: the library connects, finds none and reports its error,
	 * which the screen shows when the user comes back to it through the library's notification.
	 */
	@Test
	public void uploadAgainstTheBraceletEndsInTheLibrarysErrorShownOnReturnThroughItsNotification() throws Exception {
		byte[] bytes = hex();
		// The content resolver serves the hex bytes for HEX, with a fresh stream each time it is
		// opened; the provider registered in choose() still supplies name and size.
		shadowOf(h.app.getContentResolver()).registerInputStreamSupplier(HEX, () -> new ByteArrayInputStream(bytes));
		choose(HEX);
		dfu.findViewById(R.id.update).performClick();
		Intent started = shadowOf(h.app).getNextStartedService();
		Instrumentation screen = new Instrumentation();
		// Pausing and stopping the screen before the library runs means its result arrives while
		// the screen is in the background and must show once it comes back.
		screen.callActivityOnPause(dfu); // Home
		screen.callActivityOnStop(dfu);
		run(started);

		// The library posts its notification under its own NOTIFICATION_ID; the tap is simulated
		// by launching the saved content Intent into NotificationActivity, which must forward to
		// SportsDfuActivity.
		Notification n = shadowOf(h.app.getSystemService(NotificationManager.class)).getNotification(DfuBaseService.NOTIFICATION_ID);
		Activity tapped = Robolectric.buildActivity(NotificationActivity.class, shadowOf(n.contentIntent).getSavedIntent()).setup().get();
		assertEquals(SportsDfuActivity.class.getName(), shadowOf(tapped).getNextStartedActivity().getComponent().getClassName());
		// Restarts and resumes the same instance, as a return from Home does; the error text and
		// an enabled update button must then be on screen.
		screen.callActivityOnRestart(dfu);
		screen.callActivityOnStart(dfu);
		screen.callActivityOnResume(dfu);
		h.idle();
		assertEquals(dfu.getString(R.string.dfu_status_error) + ": DFU CHARACTERISTICS NOT FOUND", text(R.id.txtUploading));
		assertTrue(dfu.findViewById(R.id.update).isEnabled());
	}

	/** A hex chosen as a file: the library gets its path, opens it and goes on to the bracelet. */
	@Test
	public void hexChosenAsAFileReachesTheLibraryAsItsPath() throws Exception {
		// A file: URI points at a real path; the screen must report its name and file.length() and
		// give the library the path rather than a URI.
		File file = new File(h.app.getCacheDir(), "fw.hex");
		java.nio.file.Files.write(file.toPath(), hex());
		choose(Uri.fromFile(file));
		assertEquals("fw.hex, " + dfu.getString(R.string.dfu_file_size_text, file.length()), text(R.id.dfuvalue2));
		dfu.findViewById(R.id.update).performClick();
		Intent started = shadowOf(h.app).getNextStartedService();
		assertEquals(file.getPath(), started.getStringExtra(DfuBaseService.EXTRA_FILE_PATH));
		assertNull(started.getParcelableExtra(DfuBaseService.EXTRA_FILE_URI));
		run(started);
		assertEquals(dfu.getString(R.string.dfu_status_error) + ": DFU CHARACTERISTICS NOT FOUND", text(R.id.txtUploading));
	}

	/** Runs the DFU library's service on what the screen handed it, until the library ends. */
	private void run(Intent started) throws Exception {
		// create() calls only onCreate, not onStartCommand, so nothing is queued and
		// onHandleIntent is called directly below.
		ServiceController<DfuService> service = Robolectric.buildService(DfuService.class, started).create();
		// onHandleIntent is protected in DfuBaseService, so it is looked up on that class and
		// opened by reflection from this package.
		Method run = DfuBaseService.class.getDeclaredMethod("onHandleIntent", Intent.class);
		run.setAccessible(true);
		// The library blocks while it talks to the bracelet, so it runs on its own thread and the
		// test thread stays free to wait; a reflective failure is rethrown on that thread, not the
		// test's.
		Thread t = new Thread(() -> {
			try {
				run.invoke(service.get(), started);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		});
		t.start();
		try {
			// Waits up to 30 s for the thread to end; the finally block interrupts it, joins for
			// up to 5 s and destroys the service even when the wait fails.
			assertTrue(h.waitFor(() -> !t.isAlive(), 30000));
		} finally {
			t.interrupt();
			t.join(5000);
			service.destroy();
		}
	}
}
