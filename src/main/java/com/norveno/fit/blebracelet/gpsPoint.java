/*
 * A plain holder for one position as latitude and longitude values.
 */
package com.norveno.fit.blebracelet;

public class gpsPoint {
    public double lat;
    public double lng;
}
