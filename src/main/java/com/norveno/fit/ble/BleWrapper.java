package com.norveno.fit.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothStatusCodes;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * One Bluetooth LE device at a time on Android's own API: LE scans, a GATT client made by
 * connectGatt, service discovery, notifications and characteristic writes.
 *
 * States: disconnected; connecting, from connect() until the discovered services have been handed
 * to uiAvailableServices and that call has returned; connected. isConnected() and isDisconnected()
 * are both false while connecting; close() makes it disconnected at once. A connection is
 * suspended (isNetSuspend) when it failed (connectGatt gave nothing, a connection or discovery
 * status was not success, the link dropped before it was up) or stalled (connecting for longer
 * than CONNECT_TIMEOUT_MS, or a GATT operation unanswered for longer than OP_TIMEOUT_MS);
 * clearNetStatus forgets a failure.
 *
 * Android runs one GATT operation at a time, so characteristic and descriptor writes are queued
 * and the next starts when onCharacteristicWrite or onDescriptorWrite reports the current one,
 * which may happen before the write call returns. Callbacks of an earlier, closed connection are
 * ignored.
 */
public class BleWrapper {
    private static final int STATE_DISCONNECTED = 0;
    private static final int STATE_CONNECTING = 1;
    private static final int STATE_CONNECTED = 2;
    private static final long CONNECT_TIMEOUT_MS = 20000;
    private static final long OP_TIMEOUT_MS = 5000;

    /**
     * Set by the service when the device asks to pair and cleared when it is unbound; while set, a
     * device found unbonded on connection is asked to bond.
     */
    public boolean m_NeedPair = false;

    private final Context mContext;
    private final BleWrapperUiCallbacks mUiCallback;
    private BluetoothAdapter mAdapter = null;
    private volatile BluetoothDevice mDevice = null;
    private volatile BluetoothGatt mGatt = null;
    // The callback handed to the current connectGatt; null once closed.
    private volatile GattCallback mGattCallback = null;
    private volatile List<BluetoothGattService> mServices = new ArrayList<BluetoothGattService>();
    private volatile int mState = STATE_DISCONNECTED;
    private volatile long mConnectTime = 0;
    private volatile boolean mNetFailed = false;

    // A queued write: of a descriptor when desc is set, else of the characteristic.
    private static class GattOp {
        final BluetoothGattCharacteristic ch;
        final BluetoothGattDescriptor desc;
        final byte[] value;

        GattOp(BluetoothGattCharacteristic ch, BluetoothGattDescriptor desc, byte[] value) {
            this.ch = ch;
            this.desc = desc;
            this.value = value;
        }
    }

    // Guarded by mOps: the waiting operations, the one in flight and the last characteristic write,
    // whose acknowledgement isWriteEnd reports.
    private final LinkedList<GattOp> mOps = new LinkedList<GattOp>();
    private volatile GattOp mCurrentOp = null;
    private volatile long mOpTime = 0;
    private GattOp mLastWrite = null;
    private volatile boolean mWriteEnd = false;

    public BleWrapper(Context context, BleWrapperUiCallbacks callback) {
        mContext = context;
        mUiCallback = (callback == null) ? new BleWrapperUiCallbacks.Null() : callback;
    }

    public boolean initialize() {
        BluetoothManager manager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        mAdapter = (manager == null) ? null : manager.getAdapter();
        return mAdapter != null;
    }

    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            ScanRecord record = result.getScanRecord();
            mUiCallback.uiDeviceFound(result.getDevice(), result.getRssi(), (record == null) ? null : record.getBytes());
        }
    };

    private BluetoothLeScanner getScanner() {
        return (mAdapter == null) ? null : mAdapter.getBluetoothLeScanner();
    }

    /**
     * (Re)starts an LE scan; each result goes to uiDeviceFound. Nothing happens while Bluetooth is
     * off.
     */
    public void startScanning() {
        BluetoothLeScanner scanner = getScanner();
        if (scanner != null) {
            scanner.stopScan(mScanCallback);
            scanner.startScan(mScanCallback);
        }
    }

    public void stopScanning() {
        BluetoothLeScanner scanner = getScanner();
        if (scanner != null) scanner.stopScan(mScanCallback);
    }

    /**
     * Connects to the saved address: nothing for null or while connecting to or connected with
     * that address.
     */
    public void findBondDevie(String address) {
        if (address != null) connect(address);
    }

    /**
     * Starts a GATT connection to the address, closing any other connection and any suspended
     * attempt first. Returns true when connecting or already connecting/connected to it; false
     * without an adapter, for an invalid address, or when the attempt failed at once.
     */
    public boolean connect(String address) {
        if ((mAdapter == null) || (address == null) || !BluetoothAdapter.checkBluetoothAddress(address)) return false;
        if (isNetSuspend()) {
            disconnect();
            close();
            clearNetStatus();
        }
        BluetoothDevice device = mDevice;
        if ((mState != STATE_DISCONNECTED) && (device != null) && address.equals(device.getAddress())) return true;
        close();
        GattCallback callback = new GattCallback();
        mDevice = device = mAdapter.getRemoteDevice(address);
        mConnectTime = SystemClock.elapsedRealtime();
        mState = STATE_CONNECTING;
        mGattCallback = callback;
        // The callback may already have run, and even ended this attempt, before this returns.
        BluetoothGatt gatt = device.connectGatt(mContext, false, callback);
        if ((mGattCallback == callback) && (gatt != null)) {
            if (mGatt == null) mGatt = gatt;
            return true;
        }
        if (mGattCallback == callback) {
            mNetFailed = true;
            close();
        } else if ((gatt != null) && (gatt != mGatt)) {
            gatt.close();
        }
        return false;
    }

    /**
     * Asks the link to drop; the state changes when the stack reports it or on close().
     */
    public void disconnect() {
        BluetoothGatt gatt = mGatt;
        if (gatt != null) gatt.disconnect();
    }

    /**
     * Releases the GATT client and drops queued operations; the wrapper is disconnected after it.
     */
    public void close() {
        BluetoothGatt gatt = mGatt;
        mGattCallback = null;
        mGatt = null;
        mState = STATE_DISCONNECTED;
        mServices = new ArrayList<BluetoothGattService>();
        synchronized (mOps) {
            mOps.clear();
            mCurrentOp = null;
        }
        if (gatt != null) gatt.close();
    }

    public boolean isConnected() {
        return mState == STATE_CONNECTED;
    }

    public boolean isDisconnected() {
        return mState == STATE_DISCONNECTED;
    }

    public boolean isNetSuspend() {
        long now = SystemClock.elapsedRealtime();
        return mNetFailed || ((mState == STATE_CONNECTING) && (now - mConnectTime > CONNECT_TIMEOUT_MS))
                || ((mCurrentOp != null) && (now - mOpTime > OP_TIMEOUT_MS));
    }

    public void clearNetStatus() {
        mNetFailed = false;
    }

    /**
     * Nothing starts RSSI polling, so there is nothing to stop; the callers' teardown calls it.
     */
    public void stopMonitoringRssiValue() {
    }

    public List<BluetoothGattService> getCachedServices() {
        return mServices;
    }

    public BluetoothDevice getDevice() {
        return mDevice;
    }

    /**
     * Queues a write of data to the characteristic. isWriteEnd turns true when this write is
     * acknowledged; a null characteristic, or no link, writes nothing and leaves it false.
     */
    public void writeDataToCharacteristic(BluetoothGattCharacteristic ch, byte[] data) {
        synchronized (mOps) {
            mWriteEnd = false;
            mLastWrite = null;
            if ((ch == null) || (data == null) || (mGatt == null)) return;
            mLastWrite = new GattOp(ch, null, data);
            mOps.add(mLastWrite);
        }
        nextOp();
    }

    public boolean isWriteEnd() {
        return mWriteEnd;
    }

    /**
     * Turns notifications of the characteristic on or off locally and queues the matching write
     * of its 0x2902 descriptor, when it has one. The local switch's result is not checked.
     */
    public void setNotificationForCharacteristic(BluetoothGattCharacteristic ch, boolean enabled) {
        BluetoothGatt gatt = mGatt;
        if ((ch == null) || (gatt == null)) return;
        gatt.setCharacteristicNotification(ch, enabled);
        BluetoothGattDescriptor desc = ch.getDescriptor(BleDefinedUUIDs.Descriptor.CHAR_CLIENT_CONFIG);
        if (desc == null) return;
        synchronized (mOps) {
            mOps.add(new GattOp(null, desc, enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE));
        }
        nextOp();
    }

    // Starts the next queued operation unless one is in flight; one unanswered for too long is
    // dropped and counted as a stall. An operation that does not start is finished at once.
    private void nextOp() {
        GattOp op;
        BluetoothGatt gatt;
        synchronized (mOps) {
            if ((mCurrentOp != null) && (SystemClock.elapsedRealtime() - mOpTime > OP_TIMEOUT_MS)) {
                mCurrentOp = null;
                mNetFailed = true;
            }
            gatt = mGatt;
            if ((mCurrentOp != null) || mOps.isEmpty() || (gatt == null)) return;
            op = mCurrentOp = mOps.poll();
            mOpTime = SystemClock.elapsedRealtime();
        }
        if (!startOp(gatt, op)) opDone(op, false);
    }

    private boolean startOp(BluetoothGatt gatt, GattOp op) {
        boolean api33 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
        if (op.desc != null) {
            if (api33) return gatt.writeDescriptor(op.desc, op.value) == BluetoothStatusCodes.SUCCESS;
            op.desc.setValue(op.value);
            return gatt.writeDescriptor(op.desc);
        }
        if (api33) return gatt.writeCharacteristic(op.ch, op.value, op.ch.getWriteType()) == BluetoothStatusCodes.SUCCESS;
        op.ch.setValue(op.value);
        return gatt.writeCharacteristic(op.ch);
    }

    private void opDone(GattOp op, boolean ok) {
        synchronized (mOps) {
            if ((op == null) || (op != mCurrentOp)) return;
            mCurrentOp = null;
            if (ok && (op == mLastWrite)) mWriteEnd = true;
        }
        nextOp();
    }

    private class GattCallback extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (this != mGattCallback) return;
            if ((status == BluetoothGatt.GATT_SUCCESS) && (newState == BluetoothProfile.STATE_CONNECTED)) {
                mGatt = gatt;
                BluetoothDevice device = gatt.getDevice();
                if (m_NeedPair && (device.getBondState() == BluetoothDevice.BOND_NONE)) device.createBond();
                mUiCallback.uiDeviceConnected(gatt, device);
                if ((this == mGattCallback) && !gatt.discoverServices()) {
                    mNetFailed = true;
                    gatt.disconnect();
                    close();
                }
            } else if ((status != BluetoothGatt.GATT_SUCCESS) || (newState == BluetoothProfile.STATE_DISCONNECTED)) {
                if ((status != BluetoothGatt.GATT_SUCCESS) || (mState == STATE_CONNECTING)) mNetFailed = true;
                close();
                mUiCallback.uiDeviceDisconnected(gatt, gatt.getDevice());
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (this != mGattCallback) return;
            if (status != BluetoothGatt.GATT_SUCCESS) {
                mNetFailed = true;
                gatt.disconnect();
                close();
                return;
            }
            mServices = gatt.getServices();
            mUiCallback.uiAvailableServices(gatt, gatt.getDevice(), mServices);
            if (this == mGattCallback) mState = STATE_CONNECTED;
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic ch, int status) {
            if (this == mGattCallback) opDone(mCurrentOp, status == BluetoothGatt.GATT_SUCCESS);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor desc, int status) {
            if (this == mGattCallback) opDone(mCurrentOp, status == BluetoothGatt.GATT_SUCCESS);
        }

        // Before API 33 only this form is called, with the value in the characteristic.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic ch) {
            newValue(gatt, ch, ch.getValue());
        }

        // From API 33 the stack calls this form; not calling super keeps it from also reaching the
        // form above, so each value is reported once.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic ch, byte[] value) {
            newValue(gatt, ch, value);
        }

        private void newValue(BluetoothGatt gatt, BluetoothGattCharacteristic ch, byte[] raw) {
            if (this != mGattCallback) return;
            if (raw == null) raw = new byte[0];
            StringBuilder hex = new StringBuilder();
            for (byte b : raw) hex.append(String.format("%02X", b));
            String time = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date());
            mUiCallback.uiNewValueForCharacteristic(gatt, gatt.getDevice(), ch.getService(), ch, hex.toString(),
                    (raw.length > 0) ? (raw[0] & 0xff) : 0, raw, time);
        }
    }
}
