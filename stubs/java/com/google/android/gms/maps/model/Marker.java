// Stands in for Google Maps (com.google.android.gms.maps.model.Marker): a marker a GoogleMap holds.
package com.google.android.gms.maps.model;

public class Marker {
	private final LatLng mPosition;
	private final String mTitle;

	public Marker(MarkerOptions options) {
		mPosition = options.mPosition;
		mTitle = options.mTitle;
	}

	public LatLng getPosition() { return mPosition; }

	public String getTitle() { return mTitle; }
}
