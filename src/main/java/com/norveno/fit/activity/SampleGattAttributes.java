/*
 * Holds the GATT UUID strings for one service, its measurement and parameter characteristics, and
 * a descriptor UUID. A static name table keyed by UUID is filled once when the class loads, and
 * lookup returns the name for a UUID or the caller's fallback.
 */
package com.norveno.fit.activity;

import java.util.HashMap;

/**
 * Maps the device's GATT service and characteristic UUIDs to readable names.
 */
public class SampleGattAttributes {
    private static HashMap<String, String> attributes = new HashMap<String, String>();
    public static final String IHEALTH_SERVICE = "14701820-620a-3973-7c78-9cfff0876abd";
    public static final String IHEALTH_MEASUREMENT = "14702853-620a-3973-7c78-9cfff0876abd";
    public static final String PARAM_CHARACTERISTIC_CONFIG = "14702856-620a-3973-7c78-9cfff0876abd";
    public static String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";
    static {
        // Services.
        attributes.put(IHEALTH_SERVICE, "iHealth Service");
        // Characteristics.
        attributes.put(IHEALTH_MEASUREMENT, "iHealth Measurement");
        attributes.put(PARAM_CHARACTERISTIC_CONFIG, "iHealth param");
    }

    /**
     * Matches the exact string against the lowercase keys; any UUID not in the table, including
     * CLIENT_CHARACTERISTIC_CONFIG and null, yields defaultName.
     */
    public static String lookup(String uuid, String defaultName) {
        String name = attributes.get(uuid);
        return name == null ? defaultName : name;
    }
}
