package com.norveno.fit.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.List;

/**
 * Events BleWrapper hands to its owner. They arrive on whichever thread the Bluetooth stack calls
 * back on, not on the main thread. For a new value, rawValue holds the bytes as received, strValue
 * the same bytes as hex text, intValue the first byte unsigned (0 when empty), and timestamp the
 * local time of arrival as HH:mm:ss.SSS.
 */
public interface BleWrapperUiCallbacks {
    void uiDeviceFound(BluetoothDevice device, int rssi, byte[] record);

    void uiDeviceConnected(BluetoothGatt gatt, BluetoothDevice device);

    void uiDeviceDisconnected(BluetoothGatt gatt, BluetoothDevice device);

    void uiAvailableServices(BluetoothGatt gatt, BluetoothDevice device, List<BluetoothGattService> services);

    void uiNewValueForCharacteristic(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service,
                                     BluetoothGattCharacteristic characteristic, String strValue, int intValue,
                                     byte[] rawValue, String timestamp);

    void uiNewRssiAvailable(BluetoothGatt gatt, BluetoothDevice device, int rssi);

    /**
     * Ignores every event; extend it and override only the events wanted.
     */
    public static class Null implements BleWrapperUiCallbacks {
        public void uiDeviceFound(BluetoothDevice device, int rssi, byte[] record) {}
        public void uiDeviceConnected(BluetoothGatt gatt, BluetoothDevice device) {}
        public void uiDeviceDisconnected(BluetoothGatt gatt, BluetoothDevice device) {}
        public void uiAvailableServices(BluetoothGatt gatt, BluetoothDevice device, List<BluetoothGattService> services) {}
        public void uiNewValueForCharacteristic(BluetoothGatt gatt, BluetoothDevice device, BluetoothGattService service,
                                                BluetoothGattCharacteristic characteristic, String strValue, int intValue,
                                                byte[] rawValue, String timestamp) {}
        public void uiNewRssiAvailable(BluetoothGatt gatt, BluetoothDevice device, int rssi) {}
    }
}
