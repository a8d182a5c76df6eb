/*
 * Shows a single route on a full-screen map. onCreate reads the route string from the launching
 * intent's extras under the key "map", which the list adapter's map click handler sets, and then
 * starts loading the map. onMapReady draws the route through the static addGoogleLine. The
 * activity's lifecycle and low-memory callbacks are forwarded to the MapView, which onCreate must
 * assign first.
 */
package com.norveno.fit.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.norveno.fit.R;
import com.norveno.fit.ui.TitleActivity;

import java.util.ArrayList;
import java.util.List;

public class MapDetail2Activity extends TitleActivity implements OnMapReadyCallback{

	GoogleMap googleMap;
	MapView mapView;
	/**
	 * A route in the "a,b;a,b" form that addGoogleLine parses; it is null when the extra is
	 * absent, and then nothing is drawn.
	 */
	String strMap;
	static String test_Map = "113.9086706,22.5727801;113.90916,22.5732;113.90935,22.57336;113.90962,22.57361;"
                    +"113.90975,22.57372;113.91024,22.57415;113.91061,22.57449;113.9106087,22.5744851;113.91053,22.57457;"
                    +"113.91041,22.57447;113.90967,22.57381;113.90942,22.5736;113.90921,22.57342;113.90835,22.57267;113.90782,22.57223;"
                    +"113.90618,22.5708;113.90603,22.57068;113.90569,22.57037;113.9055,22.57021;113.9052,22.56996;"
                    +"113.90492,22.56971;113.90454,22.56939;113.90415,22.56904;113.90405,22.56897;113.90391,22.56885;"
                    +"113.90323,22.56827;"
                    +"113.9032339,22.5682663;"
                    +"113.90313,22.56837;113.90253,22.56894;"
                    +"113.9025324,22.5689427;113.90255,22.56897;113.90257,22.569;113.90259,22.56902;113.9026,22.56907;"
                    +"113.90261,22.56911;113.90261,22.56915;113.90262,22.56921;113.9026207,22.5692111;113.9026,22.56925;"
                    +"113.90242,22.56942;113.90175,22.57009;"
					+"113.90173,22.57006;113.9017281,22.5700644";
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map_detail2);
		
		Intent intent = getIntent();	
		// getExtras() must be non-null here, so the activity expects to be started with a bundle
		// attached.
		strMap = intent.getExtras().getString("map");

		// initialize view
		setupViews();
		
		mapView = (MapView) findViewById(R.id.google_mapView);
		// The activity's lifecycle is forwarded to the MapView.
		mapView.onCreate(savedInstanceState);
		// onMapReady runs later, after onCreate returns, so strMap is already set when the map
		// reads it.
		mapView.getMapAsync(this);
		
	}
	

	@Override
	public void onMapReady(GoogleMap googleMap) {
        // Without the location permission this would throw SecurityException.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            googleMap.setMyLocationEnabled(true);
        // This map is not cleared before drawing; each ready map gets the route exactly once.
        addGoogleLine(googleMap, strMap);
	}	


	private void setupViews() {
		setTitle(getString(R.string.title_activity_sports_exercise));
		showBackwardView(R.string.button_backward, true);
	}
	@Override
	protected void onResume() {
	    super.onResume();
	    // The MapView is resumed after the activity and paused before it, the usual order for
	    // forwarding to a MapView.
	    mapView.onResume();
	}

	@Override
	protected void onPause() {
	    mapView.onPause();
	    super.onPause();
	}

	@Override
	protected void onDestroy() {
	    // Destroyed before super.onDestroy, mirroring the order in onPause.
	    mapView.onDestroy();
	    super.onDestroy();
	}

	@Override
	public void onLowMemory() {
	    super.onLowMemory();
	    mapView.onLowMemory();
	}

	/**
	 * Same parsing as the list adapter, but with zoom 13. It returns early on null, empty, fewer
	 * than two ';' segments, or when no point survives the zero filter.
	 */
	public static void addGoogleLine(GoogleMap googleMap, String strMap) { 
    	LatLng p = new LatLng(0,0); 
    	List<LatLng> points = new ArrayList<LatLng>();
    	
    	if (strMap==null) return;
        if (strMap.equals("")) {
        	return;
        } 

        String sPointArray[] = (strMap).split(";"); 

        // A trailing ';' still counts as one segment: "1,2;" splits to a single element and
        // returns here.
        if ( sPointArray.length < 2 ) return;
              
        // points are separated by ';', coordinates by ','
        points.clear(); 
        // Each field goes through Double.valueOf, so a non-numeric field ends drawing with a
        // NumberFormatException.
        for ( int i = 0; i < sPointArray.length; i++ ) { 
            String sTemp[] = sPointArray[i].split(","); 
            if ( sTemp.length == 2 ) {                     
                double dLat = Double.valueOf(sTemp[0]); 
                double dLng = Double.valueOf(sTemp[1]); 
                if (dLat!=0 && dLng!=0) {
                    p = new LatLng(dLat, dLng);
                    points.add(p); 
                }
            }            
        } 
        if (points.isEmpty()) return;
          
        googleMap.moveCamera( CameraUpdateFactory.newLatLngZoom( points.get(0), 13 ));

        
        // Start and end markers, then the route as a polyline
        googleMap.addMarker(new MarkerOptions()
        	.position(points.get(0))
        	.title("Start"));
        // With only one point, both markers land on the same spot.
        googleMap.addMarker(new MarkerOptions()
    		.position(points.get(points.size()-1))
    		.title("End"));
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);           
        PolylineOptions p_options = new PolylineOptions(); 
        p_options.width( 10 );
        p_options.color(Color.RED);
        p_options.addAll(points);
   
        googleMap.addPolyline(p_options);	        
		
	}	

}
