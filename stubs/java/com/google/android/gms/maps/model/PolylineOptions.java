// Stands in for Google Maps (com.google.android.gms.maps.model.PolylineOptions): points, width and colour of a line.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public class PolylineOptions {
	final List<LatLng> mPoints = new ArrayList<LatLng>();
	float mWidth = 10f;
	int mColor = 0xff000000;

	public PolylineOptions addAll(Iterable<LatLng> points) {
		for (LatLng p : points) mPoints.add(p);
		return this;
	}

	public PolylineOptions width(float width) {
		mWidth = width;
		return this;
	}

	public PolylineOptions color(int color) {
		mColor = color;
		return this;
	}
}
