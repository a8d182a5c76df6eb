package com.norveno.fit.ble;

import java.util.UUID;

/**
 * Groups the Bluetooth GATT UUIDs into nested holder classes by role (service, characteristic,
 * descriptor), so callers refer to them as, for example, BleDefinedUUIDs.Characteristic.MEAS_CHAR.
 */
public class BleDefinedUUIDs {
    /**
     * The vendor characteristic UUIDs below share this service's trailing segments and differ only
     * in the leading 32-bit group.
     */
    public static class Service {
        // Vendor-specific service
        public final static UUID HP_SERVICE = UUID.fromString("14701820-620a-3973-7c78-9cfff0876abd");
    }

    /**
     * The static constants can be read without an instance. The ANCS fields are instance fields,
     * so reading them needs a new Characteristic(), and each instance parses its own UUIDs.
     */
    public static class Characteristic {
        // Vendor-specific measurement characteristic
        public final static UUID MEAS_CHAR  = UUID.fromString("14702853-620a-3973-7c78-9cfff0876abd");
        // Vendor-specific control characteristic
        public final static UUID CTRL_CHAR  = UUID.fromString("14702856-620a-3973-7c78-9cfff0876abd");
        // Vendor-specific read characteristic
        public final static UUID READ_CHAR  = UUID.fromString("14702857-620a-3973-7c78-9cfff0876abd");
        // org.bluetooth.characteristic.battery_level
        public final static UUID BATTERY_LEVEL  = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");

        // ANCS ====================
        // ANCS Service UUID is 7905F431-B5CE-4E99-A40F-4B1E122D00D0
        public UUID ANCS_SERVICE =                  UUID.fromString("7905F431-B5CE-4E99-A40F-4B1E122D00D0");
        // ANCS Notification Source UUID is 9FBF120D-6301-42D9-8C58-25E699A21DBD
        public UUID ANCS_NOTIFICATION_SOURCE =      UUID.fromString("9FBF120D-6301-42D9-8C58-25E699A21DBD");
        // ANCS Control Point UUID is 69D1D8F3-45E1-49A8-9821-9BBDFDAAD9D9
        public UUID ANCS_CONTROL_POINT =            UUID.fromString("69D1D8F3-45E1-49A8-9821-9BBDFDAAD9D9");
        // ANCS Data Source UUID is 22EAC6E9-24D6-4BB5-BE44-B36ACE7C7BFB
        public UUID ANCS_DATA_SOURCE =              UUID.fromString("22EAC6E9-24D6-4BB5-BE44-B36ACE7C7BFB");
        // ====================
    }

    // org.bluetooth.descriptor.gatt.client_characteristic_configuration
    public static class Descriptor {
        /**
         * Writing this standard descriptor on a characteristic turns that characteristic's
         * notifications or indications on or off.
         */
        public final static UUID CHAR_CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    }
}
