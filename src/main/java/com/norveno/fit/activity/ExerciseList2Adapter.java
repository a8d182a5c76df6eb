/*
 * Builds the rows of an exercise history list and shows each session's route on an embedded map.
 * The constructor runs the records through two passes. preList merges consecutive records with
 * equal strDate into one record whose route joins all their pieces. refList then puts a date
 * header row before each new day. getView binds a recycled row through a ViewHolder that owns the
 * row's MapView, and the route travels on the map's tag so the asynchronous onMapReady callback
 * and the click handler both read the route of the row the view shows now; a click opens
 * MapDetail2Activity with that route.
 */
package com.norveno.fit.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.norveno.fit.R;
import com.norveno.fit.blebracelet.exerciseData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;

/**
 * Rows mix header records (title true) and session records. Both use the same layout and only
 * toggle its sections, so any recycled view fits any position.
 */
public class ExerciseList2Adapter extends BaseAdapter 
{
	private LayoutInflater mInflater;
	/**
	 * Holds the output of refList. getCount, getItem and getView index it directly, so positions
	 * count header rows too.
	 */
	private List m_exercise_lst = null;
	private int list_count;
	/**
	 * Static, so each new adapter replaces the context that every ViewHolder uses, including those
	 * of older adapters. It serves strings, the permission check and starting the detail activity.
	 */
	public static Context mContext;
	private BleApp app;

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
	
	private boolean isFirstLocate = true;
	private LocationManager locationManager;
	
	boolean first_title;
	boolean first_content;
	/**
	 * Every MapView inflated by getView is added here and never removed. getMaps hands the set out
	 * so a caller can reach all of them.
	 */
	public final HashSet<MapView> mMaps = new HashSet<>();
	
	View title;
	View content;	
	Bundle saveInst;
	
	/**
	 * Attached as a MapView's tag: the position and route string of the row that the view
	 * currently shows.
	 */
	static private class CMapPosition
	{
		 public int pos;
		 public String strMap;	
	}
	public ExerciseList2Adapter(Context context, List ls, Bundle bnd) 
	{
		first_title=true;
		first_content=true;		
        mContext = context;
        saveInst=bnd;
        mInflater = LayoutInflater.from(context);
        // Only logs each record, and the logging stops at the first null record.
        ListIterator<exerciseData> itr=ls.listIterator();
        
        while (itr.hasNext()) {
        	exerciseData ed=itr.next();
        	if (ed==null) break;
			String s=ed.strMap==null?"map:null":(ed.strMap.length()>0?"map":"no map");
			Log.i("map1---->","date="+ed.strDate+", index="+String.valueOf(ed.mIndex)+"，dist="+String.valueOf(ed.dist)+",map="+s);		
		}        
        // Order matters: refList works on the merged records from preList. Both passes assume that
        // records with equal dates sit next to each other.
        List l=preList(ls);
        m_exercise_lst=refList(l);
	}
	
	/**
	 * Collapses each run of consecutive records with equal strDate into one record. The kept
	 * record is the record with mIndex 0 most recently seen; when its strDate is null or empty,
	 * the current record is added instead. Its strMap is overwritten with the run's pieces joined
	 * in order, with nothing added between them. Example: A(mIndex 0, map "1,2;") and B(mIndex 1,
	 * map "3,4") share a date, then C has another date; the result is [A with "1,2;3,4", C]. The
	 * records are changed in place.
	 */
	private List preList(List ls)
	{
		List ret_list= new ArrayList();
		
		list_count=ls.size();		
		Log.i("prelist================","count:"+String.valueOf(list_count));	

		int nr = ls.size();

		// An empty input yields an empty list, so refList then yields no rows.
		if (nr == 0) return ret_list;

		ListIterator<exerciseData> itr=ls.listIterator();
		if (itr!=null) 
		{
			String strMap=new String();
			// Starts as a blank record so ad is never null before the first record with mIndex 0
			// appears.
			exerciseData ad = new exerciseData();
			while (itr.hasNext()) 
			{
				exerciseData ed=itr.next();
				if (ed.mIndex==0) ad=ed;
											
				Log.i("--------",ed.strDate);		
				if (itr.hasNext()) 
				{
					// Peeks at the next record to see whether the run ends with ed.
					exerciseData n_ed=itr.next();
					if (!ed.strDate.equals(n_ed.strDate))
					{
						if (ed.strMap!=null) strMap+=ed.strMap;						
						
						ad.strMap=strMap;
						Log.i("1.=====>",ad.strDate+",step="+String.valueOf(ed.step));		
						if (ad.strDate == null || ad.strDate.isEmpty()) ad=ed;
						ret_list.add(ad);
						strMap="";
					} else {					
						if (ed.strMap!=null) strMap+=ed.strMap;
					}		
					 // Steps the cursor back over n_ed so that the next pass returns it as ed;
					 // without this, every second record would be skipped.
					 itr.previous();//back to save next element
				} else {
					// The last element's own piece ends the joined route of its session.
					if (ed.strMap!=null) strMap+=ed.strMap;
					ad.strMap =strMap;
					Log.i("2.====>",ad.strDate);		
					if (ad.strDate == null || ad.strDate.isEmpty()) ad=ed;
					ret_list.add(ad);
					break;
				}
			}
		}
		return ret_list;
		
	}
	/**
	 * Before a record whose first ten characters of strDate differ from the previous record's,
	 * adds a new header record with title true, that ten-character day as strDate and no map.
	 * Example: dates "D1 a", "D1 b", "D2 c", where D1 and D2 are ten characters each, give header
	 * D1, a, b, header D2, c. Every strDate needs at least ten characters, or substring throws
	 * StringIndexOutOfBoundsException.
	 */
	private List refList(List ls)
	{
		List ret_list= new ArrayList();

		list_count=ls.size();		
		Log.i("refList =====","count:"+String.valueOf(list_count));	

		String old="";
		int  nr = ls.size();
		if (nr == 0) return ret_list;

		ListIterator<exerciseData> itr=ls.listIterator();
		if (itr!=null) 
		{
			exerciseData ed;

			while (itr.hasNext()) 
			{
				 ed=itr.next();
				 // A null record ends the pass, and the records after it are dropped.
				 if(ed==null) break;
				 
				 String curr= ed.strDate.substring(0, 10);
				 Log.i("----",curr+";"+ed.strDate);		
				 
				 if (!curr.equals(old))
				 {
					 exerciseData data=new exerciseData();
					 data.title=true;
					 data.strDate=curr;
					 data.strMap=null;
					 ret_list.add(data);
				 }

				// Session records are forced to title false, so only the inserted headers render
				// as headers.
				ed.title=false;
				ret_list.add(ed);
				old=curr;
			}
		}
		return ret_list;
	}	
	public int getCount() 
	{
		return m_exercise_lst.size();
	}

	public Object getItem(int position) 
	{
		return m_exercise_lst.get(position);
	}
	
	public HashSet<MapView> getMaps() {
		return mMaps;
	}	

	public long getItemId(int position) 
	{
		return position;
	}


	/**
	 * A new view, holder and map are made only when convertView is null. A recycled view keeps its
	 * holder, its MapView and any GoogleMap already delivered, so only the tag, the map contents
	 * and the texts are refreshed.
	 */
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ViewHolder holder;	
		exerciseData ed;
		ed = (exerciseData) getItem(position);
		Log.i("------",String.valueOf(position)+":"+ed.strDate+";"+String.valueOf(ed.title));		
		if (convertView == null) 
		{
			convertView = mInflater.inflate(R.layout.exercise_list2_row, null);
			
			holder = new ViewHolder();

			holder.ly_title = (RelativeLayout) convertView.findViewById(R.id.rly_exercise_title);
			holder.title_time = (TextView) convertView.findViewById(R.id.exercise_title_time);
			holder.title_length = (TextView) convertView.findViewById(R.id.exercise_title_len);
			 
			holder.ll_exercise_map = (LinearLayout) convertView.findViewById(R.id.ll_exercise_map);
			holder.mapView = (MapView) convertView.findViewById(R.id.google_mapView);
			
			// The map is created with no saved state and resumed at once. holder.map stays null
			// until onMapReady runs.
			holder.initializeMapView();
			holder.mapView.onResume();
			
			holder.ll_exercise_content = (LinearLayout) convertView.findViewById(R.id.ll_exercise_content);
			holder.img = (ImageView) convertView.findViewById(R.id.sports_type_image);

			holder.tv_start = (TextView) convertView.findViewById(R.id.exercise_start);
			holder.tv_steps = (TextView) convertView.findViewById(R.id.exercise_steps);
			holder.tv_cals = (TextView) convertView.findViewById(R.id.exercise_cals);
			holder.tv_dist = (TextView) convertView.findViewById(R.id.exercise_dist);
			holder.tv_time = (TextView) convertView.findViewById(R.id.exercise_tm);	
			holder.tv_lap = (TextView) convertView.findViewById(R.id.exercise_lap);
			holder.positon=position;
			convertView.setTag(holder);
			
			mMaps.add(holder.mapView);		
		} 
		else 
		{
			holder = (ViewHolder) convertView.getTag();
		}

	    // The map tag is replaced on every bind, so onMapReady and the click handler read this
	    // row's route. A map that is already drawn is cleared and given this row's route.
	    CMapPosition item=new CMapPosition();	
	    item.pos=position;
		item.strMap=ed.strMap;		
	    holder.mapView.setTag(item);
	    // Before the map is ready this branch is skipped, and onMapReady draws the route from the
	    // tag instead.
	    if (holder.map != null) {
	    	holder.clearMap();
	    	addGoogleLine(holder.map, ed.strMap);
	    }

		// Header rows show only the day and hide both the session details and the map.
		if (ed.title == true) {
			holder.ly_title.setVisibility(View.VISIBLE);
			holder.title_time.setText(ed.strDate);
			holder.title_length.setText("");
			holder.ll_exercise_content.setVisibility(View.GONE);
			holder.ll_exercise_map.setVisibility(View.GONE);

		} else {
			holder.ly_title.setVisibility(View.GONE);
			holder.ll_exercise_map.setVisibility(View.VISIBLE);
			holder.ll_exercise_content.setVisibility(View.VISIBLE);
			switch (ed.type) {
			case BluetoothLeService.EXE_TYPE_WALK://0-walk,1-run,2-climb,3-cycling,4-swim,5-aerobics,6-indoor run,7-diving,8-ball games
				holder.img.setImageResource(R.drawable.hp2_homepage_exercise_walk_title);
				break;
			case BluetoothLeService.EXE_TYPE_RUN:
				holder.img.setImageResource(R.drawable.hp2_homepage_exercise_run_title);
				break;
			case BluetoothLeService.EXE_TYPE_CLIMB:
				holder.img.setImageResource(R.drawable.hp2_homepage_exercise_climb_title);
				break;
			case BluetoothLeService.EXE_TYPE_BICYCLE:
				holder.img.setImageResource(R.drawable.hp2_homepage_exercise_bicycle_title);
				break;
			case BluetoothLeService.EXE_TYPE_SWIMMING:
				holder.img.setImageResource(R.drawable.hp2_homepage_exercise_swimming_title);
				break;
			case BluetoothLeService.EXE_TYPE_AEROBIC:
				holder.img.setImageResource(R.drawable.hp2_homepage_exercise_aerobic_title);
				break;
			case BluetoothLeService.EXE_TYPE_RUN_INDOR:
				holder.img.setImageResource(R.drawable.hp2_homepage_exercise_run_indor_title);
				break;
			case BluetoothLeService.EXE_TYPE_DIVE:
				holder.img.setImageResource(R.drawable.hp2_homepage_exercise_dive_title);
				break;
			case BluetoothLeService.EXE_TYPE_BALL:
				holder.img.setImageResource(R.drawable.hp2_homepage_exercise_ball_title);
				break;
			default:
				break;
			}
			
			holder.tv_start.setText(ed.strDate);
			// Duration as hh:mm:ss; for example, hour 1, minute 5 and second 9 give "01:05:09".
			String tm=String.format("%02d:%02d:%02d", ed.hour,ed.minute,ed.second);
			holder.tv_time.setText(tm);
			
			holder.tv_cals.setText(String.valueOf(ed.cals) + " "
					+ mContext.getString(R.string.txt_unit_calories));

			// Indoor runs show no lap count.
			if (ed.type == BluetoothLeService.EXE_TYPE_RUN_INDOR) {
				holder.tv_lap.setText("");
			} else {
				holder.tv_lap.setText(String.valueOf(ed.lap) + " "
						+ mContext.getString(R.string.txt_exe_unit_laps));
			}			
			
			// Speed is computed only for cycling and is shown in the steps field. Example: dist
			// 1500 over 1800 s gives 1500*10/1800/1000*3600 = 30.0, shown as "30.00". A zero
			// duration leaves 0.00 instead of dividing by zero.
			double sp=0;
			if (ed.type == BluetoothLeService.EXE_TYPE_BICYCLE) {
				double dst=ed.dist;
				double sec=((double)(ed.hour*3600+ed.minute*60+ed.second));
				if (sec!=0) sp=dst*10.0 / sec / 1000.0 * 3600.0;
				String sv=String.format("%2.2f", sp);
				holder.tv_steps.setText(sv+" " + mContext.getString(R.string.txt_exe_unit_speed));
			} else if (ed.type == BluetoothLeService.EXE_TYPE_AEROBIC){
				holder.tv_lap.setText("");
				holder.tv_dist.setText("");
				// Aerobics shows a time built from step and dist in place of a step count; step
				// 125 and dist 7 give "02:05:07".
				String ts=String.format("%02d:%02d:%02d", ed.step/60,ed.step%60,ed.dist);
				holder.tv_steps.setText(ts);
			}else {
				holder.tv_steps.setText(String.valueOf(ed.step) + " "
						+ mContext.getString(R.string.txt_unit_steps));
			}
			
			// dist is stored in hundredths of the display unit, so 1234 shows as 12.34. Aerobics
			// keeps the empty text set just above.
			float dist=(float)ed.dist / 100;

			if (ed.type != BluetoothLeService.EXE_TYPE_AEROBIC)
				holder.tv_dist.setText(String.valueOf(dist) + " "
						+ mContext.getString(R.string.txt_unit_distance));
		}

		return convertView;
	}
	/**
	 * Parses "a,b;a,b;..." into points. Pairs with a zero coordinate, or without exactly two
	 * fields, are skipped. At least two ';' segments are required, and nothing is drawn if none of
	 * them parse. Malformed numbers throw NumberFormatException.
	 */
	public void addGoogleLine(GoogleMap googleMap, String strMap) { 
    	
    	
    	LatLng p = new LatLng(0,0); 
    	List<LatLng> points = new ArrayList<LatLng>();
    	
    	if (strMap==null) return;
    	
        if (strMap.equals("")) {
        	return;
        } 

        String sPointArray[] = (strMap).split(";"); 

        // A single segment returns here, and so does a single point with a trailing ';': "1,2;"
        // splits to ["1,2"] because split drops trailing empty strings.
        if ( sPointArray.length < 2 ) return;
        
        Log.i("+++++++",strMap);
        // points are separated by ';', coordinates by ','
        points.clear(); 
        for ( int i = 0; i < sPointArray.length; i++ ) { 
            String sTemp[] = sPointArray[i].split(","); 
            if ( sTemp.length == 2 ) {                     
                // The first field becomes the latitude and the second the longitude of each
                // LatLng.
                double dLat = Double.valueOf(sTemp[0]); 
                double dLng = Double.valueOf(sTemp[1]); 
                if (dLat!=0 && dLng!=0) {
                    p = new LatLng(dLat, dLng);
                    points.add(p); 
                }
            }            
        } 
        if (points.isEmpty()) return;
   
        // Centres the camera on the first point at zoom 10; the detail activity uses 13.
        googleMap.moveCamera( CameraUpdateFactory.newLatLngZoom( points.get(0), 10 ));

        
        // Start and end markers, then the route as a polyline
        googleMap.addMarker(new MarkerOptions()
        	.position(points.get(0))
        	.title("Start"));
        // With only one parsed point, the start and end markers sit on the same spot.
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
    /**
     * Holds one row's views and receives that row's GoogleMap. As an inner class it reaches
     * mContext and addGoogleLine.
     */
    class ViewHolder implements OnMapReadyCallback {
         public int positon;
        
         public TextView title_time;
         public TextView title_length;
        
        public RelativeLayout ly_title;
        public LinearLayout ll_exercise_map;
        public LinearLayout ll_exercise_content;
        
         public ImageView img;

         public TextView tv_start;
         public TextView tv_steps;
         public TextView tv_cals;
         public TextView tv_dist;
         public TextView tv_time;
         public TextView tv_lap;        
         public MapView mapView;
         /**
          * Null until onMapReady runs; getView checks it to decide whether it may redraw directly.
          */
         public GoogleMap map;
 
        public void clearMap() {
        	// Removes all markers and polylines, so a recycled map does not keep the previous
        	// row's route.
        	map.clear();
        }
        
        @Override
        public void onMapReady(GoogleMap googleMap) {
			 map = googleMap;	
        	 // The tag is read when the map becomes ready, so a row rebound while the map was
        	 // loading still gets the newest route.
        	 CMapPosition ps =(CMapPosition) mapView.getTag();
			    
        	 map.getUiSettings().setMyLocationButtonEnabled(false);
		     // setMyLocationEnabled throws SecurityException without the location permission.
		     if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
		    	 map.setMyLocationEnabled(true);
		     // The listener reads the tag when the click happens, so it follows later rebinds of
		     // this view.
		     googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
	            @Override
	            public void onMapClick(LatLng point) {
	            	  CMapPosition data =(CMapPosition) mapView.getTag();
	            	  Log.i("mapclick", "pos:"+String.valueOf(data.pos)+";map="+data.strMap);
	            	  
	            	  Bundle bundle=new Bundle();
	            	  Intent intent = new Intent(mContext,MapDetail2Activity.class);
	            	  bundle.putString("map", data.strMap);
	            	  intent.putExtras(bundle);
	            	  mContext.startActivity(intent);
	            };
	        });	     
		     
			if (ps.strMap!=null) {
				addGoogleLine(map, ps.strMap);
			} 
        }
        
	    /**
	     * Runs once per inflated row, after mapView is found. If the MapView is missing, map stays
	     * null and the row never draws a route.
	     */
	    public void initializeMapView() {
	        if (mapView != null) {
	            // Initialise the MapView
	            mapView.onCreate(null);
	            // Set the map ready callback to receive the GoogleMap object
	            mapView.getMapAsync(this);
	        }
	    }        
        
    }
    

}
