// Stands in for Google Maps (com.google.android.gms.maps.OnMapReadyCallback): handed the map once it is ready.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
	void onMapReady(GoogleMap googleMap);
}
