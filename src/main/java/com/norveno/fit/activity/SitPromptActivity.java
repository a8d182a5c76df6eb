/*
 * Screen for the sitting reminder: an interval spinner plus start and end time pickers. onCreate
 * loads saved values from the "bleSettings" preferences into the widgets and keeps the spinner
 * choice in the static SportsSettingsActivity.content_id. On OK, an end time after the start time
 * is saved as hour*256+minute. A background thread then rereads the saved values and sends a
 * six-byte command through SportsMainActivity.mBLeService while the screen closes. Cancel closes
 * without saving.
 */
package com.norveno.fit.activity;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.norveno.fit.R;
import com.norveno.fit.ui.TitleActivity;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SitPromptActivity extends TitleActivity{
	BleApp app;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_longtime_sit_layout);
		setupViews();

		app = (BleApp)getApplicationContext();
		TextView txtStart = (TextView) findViewById(R.id.sitStartTextView);
		txtStart.setText(getString(R.string.StartTime));
		TextView txtEnd = (TextView) findViewById(R.id.sitEndTextView);
		txtEnd.setText(getString(R.string.EndTime));
		
		TextView txt = (TextView) findViewById(R.id.sit_prompt_textView);
		txt.setText("    " + getString(R.string.sit_promt_text) + ":");
		
		// Replaces the title that setupViews set just above, so this string is the one shown.
		setTitle(getString(R.string.settings_sit_text));
		Button btn = (Button) findViewById(R.id.button_cancel);
		btn.setText(getString(R.string.button_cancel_text));
		btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();				
			}
		});
		
		Button btn1 = (Button) findViewById(R.id.button_ok);
		btn1.setText(getString(R.string.button_ok_text));
		btn1.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				SharedPreferences settings = getSharedPreferences("bleSettings", MODE_PRIVATE);
			    SharedPreferences.Editor editor = settings.edit();
			  
			    // content_id holds the spinner index, set from the saved value in onCreate and
			    // updated by the spinner listener, so an untouched spinner resaves the old
			    // interval.
			    editor.putInt("sitInterval", SportsSettingsActivity.content_id);
			    TimePicker pickerStart = (TimePicker) findViewById(R.id.startTimePicker);
			    TimePicker pickerEnd = (TimePicker) findViewById(R.id.endTimePicker);
			    // Hour and minute are not zero-padded, e.g. "9:5:00"; SimpleDateFormat parsing
			    // ignores the letter count for numeric fields, so this still parses.
			    String sTime = (pickerStart.getCurrentHour())+":"+(pickerStart.getCurrentMinute())+":00";
			    String eTime = (pickerEnd.getCurrentHour())+":"+(pickerEnd.getCurrentMinute())+":00";
			    SimpleDateFormat formatter1 = new SimpleDateFormat("HH:mm:ss");
		        SimpleDateFormat formatter2 = new SimpleDateFormat("HH:mm:ss");
		        ParsePosition pasa = new ParsePosition(0); // index = 0        
		        ParsePosition pasb = new ParsePosition(0); // index = 0 
		        Date dte = formatter1.parse(eTime, pasa);
		        Date dts = formatter2.parse(sTime, pasb);
		        // Both strings parse onto the same epoch day, so comparing milliseconds compares
		        // times of day; an equal or earlier end shows a dialog, keeps the screen open and
		        // commits nothing.
		        if (dte.getTime() <= dts.getTime()) {
		        	new AlertDialog.Builder(SitPromptActivity.this)
					.setTitle(getString(R.string.settings_longtimesit_prompt))
					.setIcon(android.R.drawable.ic_dialog_info)
					.setPositiveButton(getString(R.string.dialog_ok), null).show();				
				} else {
					// Packs hour into the high byte and minute into the low byte: 8:30 becomes
					// 8*256+30 = 2078.
					int vs = (pickerStart.getCurrentHour()) * 256;
			    	vs += pickerStart.getCurrentMinute();
			    	editor.putInt("sitStartTime", vs);
			    	int ve = (pickerEnd.getCurrentHour()) * 256;
			    	ve += pickerEnd.getCurrentMinute();
			    	editor.putInt("sitEndTime", ve);
			    	// commit writes synchronously before the thread starts, so the thread's reads
			    	// below see these values.
			    	editor.commit();

			    	Thread t = new Thread(new Runnable() {
						public void run() {
							SharedPreferences settings = getSharedPreferences("bleSettings", MODE_PRIVATE);
							int s=  settings.getInt("sitStartTime", 0);
							int e = settings.getInt("sitEndTime",0);
							// Layout: [0] command type, [1] interval index, [2] start hour, [3]
							// start minute, [4] end hour, [5] end minute; 2078 splits into 8 and
							// 30.
							byte [] dt4 = new byte[] {0x00,0x00,0x00,0x00,0x00,0x00};
							dt4[0] = BluetoothLeService.CMD_TYPE_PROMPT_SIT;
							dt4[1] = (byte)SportsSettingsActivity.content_id;
							dt4[2] = (byte)(s/256);
							dt4[3] = (byte)(s%256);
							dt4[4] = (byte)(e/256);
							dt4[5] = (byte)(e%256);
							SportsMainActivity.mBLeService.writeData(dt4);
						}
			    	});
			    	t.start();
			    	// Closes immediately without waiting for the write thread to finish.
			    	finish();
				}			    
			}
			
		});
		
	
		// 24-hour mode keeps getCurrentHour in 0-23, which fits the packed hour byte.
		TimePicker pickerStart = (TimePicker)findViewById(R.id.startTimePicker);
		pickerStart.setIs24HourView(true);
		TimePicker pickerEnd = (TimePicker)findViewById(R.id.endTimePicker);
		pickerEnd.setIs24HourView(true);

		SharedPreferences s = getSharedPreferences("bleSettings", MODE_PRIVATE);
		int tm;
      
 		Spinner spin_t = (Spinner)findViewById(R.id.SpinnerTime);

 		ArrayAdapter<String> adapter_t = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,this.getResources().getStringArray(R.array.longtimesit));
 		adapter_t.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
 		spin_t.setAdapter(adapter_t);
 		// Default 0 selects the first interval entry when nothing was saved.
 		tm = s.getInt("sitInterval", 0);
 		spin_t.setSelection(tm);
 		SportsSettingsActivity.content_id = tm;
 		
 		// Unpacks the stored value: 2078/256 = 8 hours, 2078%256 = 30 minutes; missing values show
 		// 00:00.
 		tm = s.getInt("sitStartTime",0);
 		pickerStart.setCurrentHour(tm/256);
 		pickerStart.setCurrentMinute(tm%256);
 		tm = s.getInt("sitEndTime",0);
 		pickerEnd.setCurrentHour(tm/256);
 		pickerEnd.setCurrentMinute(tm%256);
 		spin_t.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Only changes the static field; it is written to preferences only when OK passes
				// the time check.
				SportsSettingsActivity.content_id = position;				
			}
 		});
        
	}
	
	private void setupViews() {
		setTitle(R.string.txt_notify_title);
		showBackwardView(R.string.button_backward, true);
	}
	public void onClick(View v){
		super.onClick(v);
		switch(v.getId()){
		
		}
	}
	@Override
	protected void onBackward(View backwardView) {
		super.onBackward(backwardView);
	}	
}
