// Stands in for Google Maps (com.google.android.gms.maps.MapView): an empty view holding one GoogleMap;
// getMapAsync hands it over from the main looper. A click on the view is a click on the map.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
	private final GoogleMap mMap = new GoogleMap();

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public void onCreate(Bundle savedInstanceState) { }

	public void onResume() { }

	public void onPause() { }

	public void onDestroy() { }

	public void onLowMemory() { }

	public void getMapAsync(final OnMapReadyCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onMapReady(mMap);
			}
		});
	}

	/** The map getMapAsync hands over, to read what it holds. */
	public GoogleMap getMap() { return mMap; }

	@Override
	public boolean performClick() {
		return mMap.click() | super.performClick();
	}
}
