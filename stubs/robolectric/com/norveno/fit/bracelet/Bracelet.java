/*
 * Stands in for the bracelet device: a Bluetooth LE peripheral built on Robolectric's Bluetooth
 * shadows. It advertises to LE scans, accepts the GATT connection, offers HpService with CTRL,
 * MEAS (notify, 0x2902 descriptor) and READ, keeps every frame written to CTRL and answers on MEAS
 * with frames computed from its public fields, the way BluetoothLeService.DecodeData reads them.
 * Distances are kept in metres and sent in hundredths of a kilometre. Every answer is posted to
 * the main looper (advance with shadowOf(getMainLooper()).idle()) and is sent only while the link
 * is up and the app has written ENABLE_NOTIFICATION_VALUE to MEAS's 0x2902 descriptor.
 */
package com.norveno.fit.bracelet;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.norveno.fit.ble.BleDefinedUUIDs;

import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class Bracelet {
	public static final String ADDRESS = "C0:FF:EE:00:00:01";
	public static final String NAME = "NF Band";
	public static final int RSSI = -60;

	/** Day totals (0x34/0x36 day frame and 0x33 live frame). */
	public int steps = 8000, distance = 6000, calories = 320, restCalories = 1200, activeMinutes = 75;
	public int heartRate = 72, maxHr = 128, minHr = 55, battery = 80, sbp = 120, dbp = 80;
	/** true: answer {0x15} with the 0x36 day frame (heart rates added), false: with 0x34. */
	public boolean extendedDay = true;
	/** Minutes falling asleep, light, deep, REM and awake; wakeups and the time sleep began. */
	public int[] sleep = {15, 210, 130, 60, 10};
	public int wakeups = 2, sleepHour = 23, sleepMinute = 10;
	/** How many days before today the day totals and sleep are dated. */
	public int daysAgo = 0;
	/** Steps and heart rate per hour of today: the 0x27 and 0x52 records. */
	public int[] hourSteps = {0, 0, 0, 0, 0, 0, 0, 400, 900, 700, 500, 600, 800, 500, 400, 600, 700, 900, 500, 300, 200, 0, 0, 0};
	public int[] hourHr = {58, 57, 56, 56, 57, 58, 62, 78, 84, 80, 76, 77, 82, 76, 75, 78, 80, 86, 79, 74, 70, 66, 62, 60};
	/** Model frame: type id, font (1: "Unicode" charset), blood and GPS flags; version low byte minor. */
	public int typeId = 0x1607, font = 1, blood = 1, gps = 1, version = 0x0332;
	public final List<Exercise> exercises = new ArrayList<>();

	public static class Exercise {
		public int steps, distance, calories, lap, type, seconds;
		public Calendar start;
		/** Track points as latitude, longitude pairs. */
		public double[] track = {};
	}

	private final BluetoothDevice device;
	private final Handler main = new Handler(Looper.getMainLooper());
	private final List<byte[]> frames = Collections.synchronizedList(new ArrayList<>());
	private volatile Link link;

	private Bracelet(BluetoothDevice device) {
		this.device = device;
		Exercise run = new Exercise();
		run.steps = 4200; run.distance = 5000; run.calories = 310; run.type = 1; run.seconds = 1800;
		run.start = Calendar.getInstance();
		run.start.set(Calendar.HOUR_OF_DAY, 7);
		run.start.set(Calendar.MINUTE, 0);
		run.start.set(Calendar.SECOND, 0);
		run.track = new double[] {48.8566, 2.3522, 48.8584, 2.3550, 48.8610, 2.3580, 48.8635, 2.3601, 48.8650, 2.3635};
		exercises.add(run);
	}

	/** Turns the default adapter on and puts the bracelet in range: scans started from now on find it. */
	public static Bracelet install() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
		shadowOf(device).setName(NAME);
		Bracelet b = new Bracelet(device);
		shadowOf(device).setGattConnectionInterceptor(gatt -> {
			b.link = b.new Link(gatt);
			b.main.post(() -> shadowOf(gatt).notifyConnection(ADDRESS));
		});
		shadowOf(adapter.getBluetoothLeScanner()).addScanResult(b.scanResult());
		return b;
	}

	public BluetoothDevice getDevice() {
		return device;
	}

	/** Delivers one advertisement to the scans running now, also those of startLeScan. */
	public void advertise() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		ScanResult r = scanResult();
		for (ShadowBluetoothLeScanner.ScanParams p : shadowOf(adapter.getBluetoothLeScanner()).getActiveScans()) {
			if (p.scanCallback() != null && (p.scanFilters() == null || p.scanFilters().isEmpty()
					|| p.scanFilters().stream().anyMatch(f -> f.matches(r)))) {
				p.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, r);
			}
		}
		for (BluetoothAdapter.LeScanCallback cb : shadowOf(adapter).getLeScanCallbacks()) {
			cb.onLeScan(device, RSSI, r.getScanRecord().getBytes());
		}
	}

	/** Flags, the 128-bit HpService UUID and the complete local name. */
	private ScanResult scanResult() {
		ByteBuffer b = ByteBuffer.allocate(31).order(ByteOrder.LITTLE_ENDIAN);
		UUID u = BleDefinedUUIDs.Service.HP_SERVICE;
		b.put(new byte[] {2, 1, 6, 17, 7}).putLong(u.getLeastSignificantBits()).putLong(u.getMostSignificantBits());
		b.put((byte) (NAME.length() + 1)).put((byte) 9).put(NAME.getBytes());
		return new ScanResult(device, ScanRecord.parseFromBytes(Arrays.copyOf(b.array(), b.position())), RSSI,
				SystemClock.elapsedRealtimeNanos());
	}

	/** True while the app holds a connected, open link. */
	public boolean isConnected() {
		Link l = link;
		return l != null && shadowOf(l.gatt).isConnected() && !shadowOf(l.gatt).isClosed();
	}

	/** The link drops, as when the bracelet goes out of range. */
	public void drop() {
		if (isConnected()) shadowOf(link.gatt).notifyDisconnection(ADDRESS);
	}

	/** Every frame the app wrote to CTRL, oldest first. */
	public List<byte[]> getFrames() {
		synchronized (frames) {
			return new ArrayList<>(frames);
		}
	}

	/** Whether some frame written to CTRL starts with these bytes. */
	public boolean received(int... prefix) {
		for (byte[] f : getFrames()) {
			boolean match = f.length >= prefix.length;
			for (int i = 0; match && i < prefix.length; i++) match = f[i] == (byte) prefix[i];
			if (match) return true;
		}
		return false;
	}

	/** Sends a frame on MEAS (posted to the main looper). */
	public void send(byte[] frame) {
		main.post(() -> notifyApp(frame));
	}

	/** Live totals frame 0x33: steps, distance, calories, battery, blood pressure, heart rate. */
	public void sendLive() {
		int d = distance / 10;
		send(f(20, 0x33, steps, steps >> 8, d, d >> 8, calories, calories >> 8, restCalories, restCalories >> 8,
				battery, sbp, heartRate, dbp));
	}

	/** Asks the phone to hang up the ringing call. */
	public void sendHangUp() {
		send(f(2, 0x3B, 1));
	}

	private void notifyApp(byte[] v) {
		Link l = link;
		if (!isConnected()) return;
		byte[] ccc = l.meas.getDescriptor(BleDefinedUUIDs.Descriptor.CHAR_CLIENT_CONFIG).getValue();
		if (!Arrays.equals(ccc, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) return;
		l.meas.setValue(v);
		l.app.onCharacteristicChanged(l.gatt, l.meas, v);
	}

	private void receive(byte[] q) {
		frames.add(q);
		for (byte[] a : answer(q)) send(a);
	}

	private List<byte[]> answer(byte[] q) {
		List<byte[]> out = new ArrayList<>();
		if (q.length == 0) return out;
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -daysAgo);
		int y = c.get(Calendar.YEAR), mo = c.get(Calendar.MONTH) + 1, d = c.get(Calendar.DAY_OF_MONTH);
		int dist = distance / 10;
		switch (q[0]) {
			case 0x4F: // device id: model frame, type id high byte first, version low byte first
				out.add(f(20, 0x2E, typeId >> 8, typeId, font, blood, gps, 0, 0, 0, version, version >> 8));
				break;
			case 0x17:
				out.add(f(3, 0x18, version, version >> 8));
				break;
			case 0x15: { // day totals, all low byte first; 0x36 adds max, min, hour steps/calories, average hr
				byte[] day = f(20, extendedDay ? 0x36 : 0x34, steps, steps >> 8, dist, dist >> 8, calories, calories >> 8,
						restCalories, restCalories >> 8, y, y >> 8, mo, d, activeMinutes, activeMinutes >> 8,
						maxHr, minHr, 0, 0, heartRate);
				out.add(extendedDay ? day : Arrays.copyOf(day, 15));
				break;
			}
			case 0x19:
				out.add(f(20, 0x1A, y, y >> 8, mo, d, sleep[0], sleep[0] >> 8, sleep[1], sleep[1] >> 8, sleep[2],
						sleep[2] >> 8, sleep[3], sleep[3] >> 8, sleep[4], sleep[4] >> 8, wakeups, wakeups >> 8,
						sleepHour, sleepMinute));
				break;
			case 0x52: { // 10-minute records up to now, three per frame: hr, steps high first, index, temp, active
				int n = Math.min(143, (c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE)) / 10);
				for (int k = 0; k <= n; k += 3) {
					byte[] b = f(20, 0x52);
					for (int j = 0, i = k; j < 3; j++, i++) {
						int st = i > n ? 0 : part(hourSteps[i / 6], 6, i % 6);
						System.arraycopy(f(6, i > n ? 0 : hourHr[i / 6], st >> 8, st, i > n ? 255 : i), 0, b, 1 + 6 * j, 6);
					}
					out.add(b);
				}
				break;
			}
			case 0x27: // 5-minute slots of {0x27, start h, start m, end h, end m}: hr, steps and slot high first
				if (q.length < 5) break;
				for (int s = ((q[1] & 255) * 60 + (q[2] & 255)) / 5; s <= Math.min(287, ((q[3] & 255) * 60 + (q[4] & 255)) / 5); s++) {
					int st = part(hourSteps[s / 12], 12, s % 12);
					out.add(f(10, 0x27, 0, hourHr[s / 12], st >> 8, st, s >> 8, s));
				}
				break;
			case 0x4D: // exercise records, each followed by its track fragments (0x53)
				for (int e = 0; e < exercises.size(); e++) {
					Exercise x = exercises.get(e);
					Calendar t = x.start;
					int ty = t.get(Calendar.YEAR), xd = x.distance / 10;
					int[] time = {ty, ty >> 8, t.get(Calendar.MONTH) + 1, t.get(Calendar.DAY_OF_MONTH),
							t.get(Calendar.HOUR_OF_DAY), t.get(Calendar.MINUTE), t.get(Calendar.SECOND)};
					byte[] b = f(20, 0x4D, x.steps, x.steps >> 8, xd, xd >> 8, x.calories, x.calories >> 8, x.lap, x.type,
							0, 0, 0, 0, 0, 0, 0, 0, x.seconds / 3600, x.seconds / 60 % 60, x.seconds % 60);
					for (int i = 0; i < 7; i++) b[9 + i] = (byte) time[i];
					out.add(b);
					track(out, e + 1, time, x.track);
				}
				break;
		}
		return out;
	}

	/**
	 * Track frames: 1 exercise number, 2 fragment count, 3 fragment number. Fragment 1 holds the
	 * start time, the piece number (byte 11) and one point; the others two points each, the last
	 * point repeated to fill. The app stores a piece only at a fragment after the first, so a
	 * piece always has at least two fragments; up to 509 points go in one piece.
	 */
	private static void track(List<byte[]> out, int e, int[] time, double[] t) {
		int n = t.length / 2;
		for (int a = 0, piece = 1; a < n; a += 509, piece++) {
			int m = Math.min(509, n - a), total = Math.max(2, 1 + m / 2);
			for (int fr = 1; fr <= total; fr++) {
				ByteBuffer b = ByteBuffer.allocate(20).order(ByteOrder.LITTLE_ENDIAN);
				b.put(new byte[] {0x53, (byte) e, (byte) total, (byte) fr});
				if (fr == 1) {
					for (int v : time) b.put((byte) v);
					b.put((byte) piece);
				}
				for (int j = fr == 1 ? 0 : 1 + 2 * (fr - 2); b.hasRemaining(); j++) {
					int p = a + Math.min(j, m - 1);
					b.putInt((int) Math.round(t[2 * p] * 1e6)).putInt((int) Math.round(t[2 * p + 1] * 1e6));
				}
				out.add(b.array());
			}
		}
	}

	/** Share k of n of total, spreading the remainder. */
	private static int part(int total, int n, int k) {
		return total * (k + 1) / n - total * k / n;
	}

	private static byte[] f(int len, int... v) {
		byte[] b = new byte[len];
		for (int i = 0; i < v.length; i++) b[i] = (byte) v[i];
		return b;
	}

	/** One connection: the app's callback wrapped, so writes to CTRL reach the bracelet. */
	private class Link extends BluetoothGattCallback {
		final BluetoothGatt gatt;
		final BluetoothGattCallback app;
		final BluetoothGattCharacteristic meas;

		Link(BluetoothGatt gatt) {
			this.gatt = gatt;
			ShadowBluetoothGatt s = shadowOf(gatt);
			app = s.getGattCallback();
			s.setGattCallback(this);
			BluetoothGattService hp = new BluetoothGattService(BleDefinedUUIDs.Service.HP_SERVICE,
					BluetoothGattService.SERVICE_TYPE_PRIMARY);
			hp.addCharacteristic(new BluetoothGattCharacteristic(BleDefinedUUIDs.Characteristic.CTRL_CHAR,
					BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
			meas = new BluetoothGattCharacteristic(BleDefinedUUIDs.Characteristic.MEAS_CHAR,
					BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
			meas.addDescriptor(new BluetoothGattDescriptor(BleDefinedUUIDs.Descriptor.CHAR_CLIENT_CONFIG,
					BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
			hp.addCharacteristic(meas);
			hp.addCharacteristic(new BluetoothGattCharacteristic(BleDefinedUUIDs.Characteristic.READ_CHAR,
					BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ));
			s.addDiscoverableService(hp);
			s.allowCharacteristicNotification(meas);
		}

		@Override public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
			if (c.getUuid().equals(BleDefinedUUIDs.Characteristic.CTRL_CHAR) && c.getValue() != null) receive(c.getValue().clone());
			app.onCharacteristicWrite(g, c, status);
		}

		@Override public void onConnectionStateChange(BluetoothGatt g, int status, int state) { app.onConnectionStateChange(g, status, state); }
		@Override public void onServicesDiscovered(BluetoothGatt g, int status) { app.onServicesDiscovered(g, status); }
		@Override public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) { app.onDescriptorWrite(g, d, status); }
		@Override public void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor d, int status) { app.onDescriptorRead(g, d, status); }
		@Override public void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor d, int status, byte[] v) { app.onDescriptorRead(g, d, status, v); }
		@Override public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) { app.onCharacteristicRead(g, c, status); }
		@Override public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] v, int status) { app.onCharacteristicRead(g, c, v, status); }
		@Override public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) { app.onReadRemoteRssi(g, rssi, status); }
		@Override public void onMtuChanged(BluetoothGatt g, int mtu, int status) { app.onMtuChanged(g, mtu, status); }
		@Override public void onReliableWriteCompleted(BluetoothGatt g, int status) { app.onReliableWriteCompleted(g, status); }
		@Override public void onPhyUpdate(BluetoothGatt g, int tx, int rx, int status) { app.onPhyUpdate(g, tx, rx, status); }
		@Override public void onPhyRead(BluetoothGatt g, int tx, int rx, int status) { app.onPhyRead(g, tx, rx, status); }
	}
}
