/*
 * Lists daily activity records from sportsDB as rows with a star image chosen by step count, the
 * date, steps, distance, active time and calories. onCreate registers in BleApp, sets the main
 * title, fills the data list and binds it to a SimpleAdapter. onResume refills that same list in
 * place and notifies the adapter, so the rows follow the current database contents.
 */
package com.norveno.fit.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.norveno.fit.R;
import com.norveno.fit.blebracelet.acceData;
import com.norveno.fit.blebracelet.sportsDB;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class SportsDataActivity extends Activity {
	private final String TAG = "SportsDataActivity";
	private Context mContext = null;
	private SimpleAdapter mAdapter;
	private ListView listItem;
	private List<Map<String, Object>> data;
	BleApp app;
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sports_data);
		mContext = getApplicationContext();
		app = (BleApp)getApplicationContext();
		app.sportsdataActivity = this;
		app.mainActivity.setTitleName(getString(R.string.title_activity_sports_data));
        listItem = (ListView) findViewById(R.id.listSportsData);   
        // The adapter keeps this list object, so getData must refill it in place rather than
        // replace it.
        data = new ArrayList<Map<String, Object>>();
        getData();
        
        // Each key in the from array feeds the view id at the same index in the to array.
        mAdapter = new SimpleAdapter(  
        		this,  
                data,  
                R.layout.sportsdata_items,  
                new String[] { "image","date", "steps" ,"distance", "activetime","calories"},  
                new int[] { R.id.image,R.id.date, R.id.steps ,R.id.distance,R.id.activetime,R.id.calories}); 
        listItem.setAdapter(mAdapter); 
        listItem.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position,
					long id) {
			}
		});
	}
	
	public class SpecialAdapter extends SimpleAdapter {  
	    /**
	     * Translucent ARGB colours with alpha 0x30.
	     */
	    private int[] colors = new int[] {0x30FF0000, 0x300000FF };     
	    public SpecialAdapter(Context context,  
	      List<? extends Map<String, ?>> data, int resource, String[] from,  
	        int[] to) {  
	     super(context, data, resource, from, to);  
	    }  
	  
	    @Override  
	    public View getView(int position, View convertView, ViewGroup parent) {  
	     View view = super.getView(position, convertView, parent);  
	     // position % 2 alternates rows: even positions take the first colour, odd the second.
	     int colorPos = position % colors.length;     
	     view.setBackgroundColor(colors[colorPos]);        
	     return view;  
	    }     
	} 	
	
	/**
	 * Clears data, loads every record into lst, and appends one map per record. Star thresholds
	 * are strict: 10001 steps gives star3, exactly 10000 gives star2, and 5000 or fewer gives
	 * star1.
	 */
	private List<Map<String, Object>> getData() {		
		ArrayList<acceData> lst = new ArrayList<acceData>();
		data.clear();
		sportsDB.getInstance(null).get_data(lst);
		ListIterator<acceData> itr = lst.listIterator();
		while(itr.hasNext()){
			acceData ad = itr.next();
			// A new formatter per record; dates render as yyyy-MM-dd.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");  
			String str = format.format(ad.date);			
			Map<String, Object> item = new HashMap<String, Object>();  
            if( ad.step>10000 ){
            	item.put("image", R.drawable.star3);  
            }else if( ad.step>5000 ){
            	item.put("image", R.drawable.star2);  
            }else{
            	item.put("image", R.drawable.star1);  
            }
            item.put("date",str);
            item.put("steps", getString(R.string.today_steps)+" "+String.valueOf(ad.step)+"(steps)");
            item.put("distance", getString(R.string.today_distance)+" "+String.valueOf(ad.distance)+"(km)");
            item.put("activetime", getString(R.string.today_run_time)+" "+String.valueOf(ad.activetime)+"(minute)");
            // The displayed figure is calories plus restcal, e.g. 120 and 1500 show 1620.
            item.put("calories", getString(R.string.today_calories)+" "+String.valueOf(ad.calories+ad.restcal)+"(cal)");
            data.add(item);   
		}
		// Returns the same data field; both callers ignore the return value.
		return data;
	}    
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, so the first display loads the records twice.
		this.getData();
		listItem.invalidate();
		// Without this notification the ListView would keep drawing the rows from before the
		// refill.
		mAdapter.notifyDataSetChanged();
		app.mainActivity.setTitleName(getString(R.string.title_activity_sports_data));

	}	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Skips super and returns false, so this activity does no default key handling.
		return false;
	}
}
