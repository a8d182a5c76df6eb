// Stands in for Google Maps (com.google.android.gms.maps.model.Polyline): a line a GoogleMap holds.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public class Polyline {
	private final List<LatLng> mPoints;
	private final float mWidth;
	private final int mColor;

	/**
	 * Built from options; Google Maps returns them from addPolyline.
	 */
	public Polyline(PolylineOptions options) {
		mPoints = new ArrayList<LatLng>(options.mPoints);
		mWidth = options.mWidth;
		mColor = options.mColor;
	}

	public List<LatLng> getPoints() { return mPoints; }

	public float getWidth() { return mWidth; }

	public int getColor() { return mColor; }
}
