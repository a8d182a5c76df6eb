// Stands in for Google Maps (com.google.android.gms.maps.model.LatLng): a point, latitude first.
package com.google.android.gms.maps.model;

public class LatLng {
	public final double latitude, longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override
	public String toString() { return "lat/lng: (" + latitude + "," + longitude + ")"; }
}
