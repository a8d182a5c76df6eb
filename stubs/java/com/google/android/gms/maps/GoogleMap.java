// Stands in for Google Maps (com.google.android.gms.maps.GoogleMap): keeps the camera, markers and
// polylines it is handed, so that a run can read them; it draws no map.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
	public static final int MAP_TYPE_NORMAL = 1;

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	private final UiSettings mUiSettings = new UiSettings();
	private final List<Marker> mMarkers = new ArrayList<Marker>();
	private final List<Polyline> mPolylines = new ArrayList<Polyline>();
	private CameraUpdate mCamera;
	private OnMapClickListener mClickListener;

	GoogleMap() { }

	public UiSettings getUiSettings() { return mUiSettings; }

	/** Does nothing: there is no location layer. */
	public void setMyLocationEnabled(boolean enabled) { }

	public void moveCamera(CameraUpdate update) { mCamera = update; }

	/** The last camera update, or null. */
	public CameraUpdate getCamera() { return mCamera; }

	public Marker addMarker(MarkerOptions options) {
		Marker m = new Marker(options);
		mMarkers.add(m);
		return m;
	}

	public List<Marker> getMarkers() { return mMarkers; }

	public Polyline addPolyline(PolylineOptions options) {
		Polyline p = new Polyline(options);
		mPolylines.add(p);
		return p;
	}

	public List<Polyline> getPolylines() { return mPolylines; }

	/** Removes the markers and polylines. */
	public void clear() {
		mMarkers.clear();
		mPolylines.clear();
	}

	/** Does nothing: no map is drawn. */
	public void setMapType(int type) { }

	public void setOnMapClickListener(OnMapClickListener l) { mClickListener = l; }

	/** A tap on the MapView: tells the click listener, at the camera target. */
	boolean click() {
		if (mClickListener == null) return false;
		mClickListener.onMapClick(mCamera == null ? new LatLng(0, 0) : mCamera.target);
		return true;
	}
}
