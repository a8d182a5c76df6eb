/*
 * Shows nearby Bluetooth LE devices in a list as the scan reports them, and hands the tapped
 * device's address to SportsMainActivity.mBLeService.saveAddress before closing. The scan runs
 * from onCreate to onDestroy with one callback object. That callback appends to the same list the
 * adapter wraps, so notifyDataSetChanged is all the list view needs.
 */
package com.norveno.fit.activity;

import android.app.ListActivity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norveno.fit.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings' Bluetooth row with no bracelet saved: an LE scan lists each device found once; tapping
 * one saves its address, and the service's own loop then connects to it.
 */
public class ScanningActivity extends ListActivity {
	/**
	 * This is the adapter's backing list; only the first result for each address is kept, so its
	 * RSSI is the one shown.
	 */
	private final List<ScanResult> devices = new ArrayList<ScanResult>();
	private ArrayAdapter<ScanResult> adapter;
	private BluetoothLeScanner scanner;

	private final ScanCallback callback = new ScanCallback() {
		@Override
		public void onScanResult(int callbackType, ScanResult result) {
			// This is a linear search by address; a repeat sighting returns early and never
			// updates the row.
			for (ScanResult r : devices)
				if (r.getDevice().getAddress().equals(result.getDevice().getAddress()))
					return;
			devices.add(result);
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.scanning);
		adapter = new ArrayAdapter<ScanResult>(this, R.layout.listitem_device, devices) {
			@Override
			public View getView(int position, View view, ViewGroup parent) {
				// A recycled row is reused; a new one is inflated without attaching it, because
				// the ListView attaches it itself.
				if (view == null)
					view = getLayoutInflater().inflate(R.layout.listitem_device, parent, false);
				ScanResult r = getItem(position);
				// getName can be null, for a device that advertised no name, and the row then
				// shows "?".
				String name = r.getDevice().getName();
				((TextView) view.findViewById(R.id.deviceName)).setText(name == null ? "?" : name);
				((TextView) view.findViewById(R.id.deviceAddress)).setText(r.getDevice().getAddress());
				((TextView) view.findViewById(R.id.deviceRssi)).setText(r.getRssi() + " dBm");
				return view;
			}
		};
		setListAdapter(adapter);
		BluetoothAdapter bt = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		// The adapter is null without Bluetooth hardware, and the scanner is null while Bluetooth
		// is off; in both cases no scan runs and the list stays empty.
		scanner = bt == null ? null : bt.getBluetoothLeScanner();
		if (scanner != null)
			scanner.startScan(callback);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		BluetoothDevice device = devices.get(position).getDevice();
		// When the service is not bound, the tap closes the screen without saving anything.
		if (SportsMainActivity.mBLeService != null)
			SportsMainActivity.mBLeService.saveAddress(device.getAddress());
		finish();
	}

	@Override
	protected void onDestroy() {
		// stopScan needs the same callback object that startScan was given.
		if (scanner != null)
			scanner.stopScan(callback);
		super.onDestroy();
	}
}
