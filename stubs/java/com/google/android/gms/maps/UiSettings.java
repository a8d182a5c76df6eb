// Stands in for Google Maps (com.google.android.gms.maps.UiSettings): the map's own buttons; none are drawn here.
package com.google.android.gms.maps;

public final class UiSettings {
	/** Does nothing: there is no location button. */
	public void setMyLocationButtonEnabled(boolean enabled) { }
}
