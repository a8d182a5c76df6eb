/*
 * Builds two static name tables when the class loads, one for services and one for
 * characteristics, each keyed by the string form of the UUID. resolve looks up a query string in
 * one table and substitutes a caller-given fallback for a null query or a missing key.
 */
package com.norveno.fit.ble;

import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

/**
 * Names for the service and characteristic UUIDs in BleDefinedUUIDs. Lookups ignore case; a UUID
 * not listed gives "Unknown Service" or "Unknown Characteristic", never null.
 */
public class BleNamesResolver {
    private static final HashMap<String, String> mServices = new HashMap<String, String>();
    private static final HashMap<String, String> mCharacteristics = new HashMap<String, String>();

    static {
        // Values on Characteristic are read through this instance, while the other constants are
        // read through the class.
        BleDefinedUUIDs.Characteristic ancs = new BleDefinedUUIDs.Characteristic();
        put(mServices, BleDefinedUUIDs.Service.HP_SERVICE, "HpService");
        put(mServices, ancs.ANCS_SERVICE, "ANCSNotify");
        put(mCharacteristics, BleDefinedUUIDs.Characteristic.MEAS_CHAR, "MEAS Characteristic");
        put(mCharacteristics, BleDefinedUUIDs.Characteristic.CTRL_CHAR, "CTRL Characteristic");
        put(mCharacteristics, BleDefinedUUIDs.Characteristic.READ_CHAR, "READ Characteristic");
        put(mCharacteristics, BleDefinedUUIDs.Characteristic.BATTERY_LEVEL, "Battery Level");
        put(mCharacteristics, ancs.ANCS_NOTIFICATION_SOURCE, "ANCS Notification Source");
        put(mCharacteristics, ancs.ANCS_CONTROL_POINT, "ANCS Control Point");
        put(mCharacteristics, ancs.ANCS_DATA_SOURCE, "ANCS Data Source");
    }

    private static void put(HashMap<String, String> map, UUID uuid, String name) {
        // UUID.toString gives lower-case hex, which is why resolve lowers the query before looking
        // it up. A second put of the same UUID would replace the first name.
        map.put(uuid.toString(), name);
    }

    private static String resolve(HashMap<String, String> map, String uuid, String unknown) {
        // For example, the upper-case string of a listed UUID lowers to the stored key and finds
        // its name; a null query skips the lookup.
        String name = (uuid == null) ? null : map.get(uuid.toLowerCase(Locale.US));
        return (name == null) ? unknown : name;
    }

    public static String resolveServiceName(String uuid) {
        return resolve(mServices, uuid, "Unknown Service");
    }

    public static String resolveCharacteristicName(String uuid) {
        return resolve(mCharacteristics, uuid, "Unknown Characteristic");
    }
}
