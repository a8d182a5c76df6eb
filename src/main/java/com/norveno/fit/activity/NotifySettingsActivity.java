/*
 * Shows and edits ten recurring alarms, each held as one packed long in a public static field.
 * onCreate sets the layout, binds the ten switches, and then initTable loads the longs from the
 * "bleSettings" preferences and paints each row's time and day label. Tapping a row opens
 * AlarmSettingsActivity and records the alarm type in byte_curr_id. When that activity returns,
 * the row named by byte_curr_id is repainted from its long. Flipping a switch sets or clears bit
 * 15 at once, and saveTable writes all ten longs back when the user leaves through the backward
 * view or the back key.
 */
package com.norveno.fit.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.norveno.fit.R;
import com.norveno.fit.ui.SlideSwitch;
import com.norveno.fit.ui.TitleActivity;

/**
 * Serves as the listener for every switch, and onSwitchChanged tells them apart by view id.
 */
public class NotifySettingsActivity extends TitleActivity implements SlideSwitch.OnSwitchChangedListener {

	/**
	 * There is one switch per alarm. Its on or off state is copied into bit 15 of the matching
	 * long by onSwitchChanged, and again by saveTable.
	 */
	private SlideSwitch getupSwitch;
	private SlideSwitch exerciseSwitch;
	private SlideSwitch apptSwitch;
	private SlideSwitch watchtvSwitch;
	private SlideSwitch playballSwitch;
	private SlideSwitch readingSwitch;
	private SlideSwitch regardsSwitch;
	private SlideSwitch sleepSwitch;
	private SlideSwitch alarm1Switch;
	private SlideSwitch alarm2Switch;

	// Packed alarm: bits 24-31 minute, 16-23 hour, bit 15 enabled, bits 8-14 weekdays, low byte alarm type
	public static long long_alarm_getup, long_alarm_exercise, long_alarm_appt, long_alarm_watchtv, long_alarm_playball, long_alarm_reading, long_alarm_regards, long_alarm_sleep, long_alarm_alarm1, long_alarm_alarm2;

	public static short[] alarm_getup = new short[4];  
	public static short[] alarm_exercise = new short[4];
	public static short[] alarm_appt = new short[4];
	public static short[] alarm_watchtv = new short[4];
	public static short[] alarm_playball = new short[4];
	public static short[] alarm_reading = new short[4];
    public static short[] alarm_regards = new short[4];
	public static short[] alarm_sleep = new short[4];
    public static short[] alarm_alarm1 = new short[4];
    public static short[] alarm_alarm2 = new short[4];

	/**
	 * Each type code is stored in the low byte of its long. It is also passed as the requestCode
	 * to startActivityForResult and used as the case key in setAlarmClock and setAlarmValue.
	 */
	public static final byte ALARM_TYPE_WATCHTV = (byte)0x01;
	public static final byte ALARM_TYPE_PLAYBALL = (byte)0x02;
	public static final byte ALARM_TYPE_SLEEP = (byte)0x03;
	public static final byte ALARM_TYPE_READING = (byte)0x04;
	public static final byte ALARM_TYPE_GETUP = (byte)0x05;
	public static final byte ALARM_TYPE_EXERCISE = (byte)0x06;
	public static final byte ALARM_TYPE_APPT = (byte)0x07;
	public static final byte ALARM_TYPE_REGARDS = (byte)0x08;
	public static final byte ALARM_TYPE_ALARM1 = (byte)0x09;
	public static final byte ALARM_TYPE_ALARM2 = (byte)0x0a;

	
	/**
	 * Holds the type of the row last tapped, and onActivityResult repaints that row. It starts at
	 * 0, which matches no case, so nothing is repainted before the first tap. Because it is
	 * static, it keeps its value across activity instances.
	 */
	public static byte byte_curr_id = 0;

	BleApp app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The cast holds only if the manifest declares BleApp as the application class; otherwise
		// it throws ClassCastException.
		app = ((BleApp)getApplicationContext());	

		// The order matters. findViewById needs the content view from setupViews, and initTable
		// calls setStatus on switches that initView must already have bound.
		setupViews();
		initView();
		initTable();
	}

	private void initView() {
		
		// findViewById returns null when an id is missing from activity_notify, and the following
		// setOnSwitchChangedListener call would then throw NullPointerException.
		this.getupSwitch = (SlideSwitch)findViewById(R.id.getup_slideSwitch);
		this.getupSwitch.setOnSwitchChangedListener(this);
		this.exerciseSwitch = (SlideSwitch)findViewById(R.id.exercise_slideSwitch);
		this.exerciseSwitch.setOnSwitchChangedListener(this);
		this.apptSwitch = (SlideSwitch)findViewById(R.id.appt_slideSwitch);
		this.apptSwitch.setOnSwitchChangedListener(this);
		this.watchtvSwitch = (SlideSwitch)findViewById(R.id.watchtv_slideSwitch);
		this.watchtvSwitch.setOnSwitchChangedListener(this);
		this.playballSwitch = (SlideSwitch)findViewById(R.id.playball_slideSwitch);
		this.playballSwitch.setOnSwitchChangedListener(this);
		this.readingSwitch = (SlideSwitch)findViewById(R.id.reading_slideSwitch);
		this.readingSwitch.setOnSwitchChangedListener(this);
		this.regardsSwitch = (SlideSwitch)findViewById(R.id.regards_slideSwitch);
		this.regardsSwitch.setOnSwitchChangedListener(this);
		this.sleepSwitch = (SlideSwitch)findViewById(R.id.sleep_slideSwitch);
		this.sleepSwitch.setOnSwitchChangedListener(this);
		this.alarm1Switch= (SlideSwitch)findViewById(R.id.alarm1_slideSwitch);
		this.alarm1Switch.setOnSwitchChangedListener(this);
		this.alarm2Switch = (SlideSwitch)findViewById(R.id.alarm2_slideSwitch);
		this.alarm2Switch.setOnSwitchChangedListener(this);
	}

	private void setupViews() {
		setContentView(R.layout.activity_notify);

		setTitle(R.string.txt_settings_workschedul);
		showBackwardView(R.string.button_backward, true);
	}

	@Override
	public void onClick(View v) {
		
		// Every click goes to TitleActivity first. Ids other than the ten row layouts below fall
		// through without any action here.
		super.onClick(v);

		switch(v.getId()) {
		case R.id.layout_notify_watchtv:
			// The alarm type is used as the request code. Setting byte_curr_id after the launch is
			// harmless, because the result is delivered later through onActivityResult on the main
			// thread.
			startActivityForResult(new Intent(this, AlarmSettingsActivity.class), ALARM_TYPE_WATCHTV);
			byte_curr_id = ALARM_TYPE_WATCHTV;
			break;
			
		case R.id.layout_notify_playball:
			startActivityForResult(new Intent(this, AlarmSettingsActivity.class), ALARM_TYPE_PLAYBALL);
			byte_curr_id = ALARM_TYPE_PLAYBALL;
			break;
		case R.id.layout_notify_reading:
			startActivityForResult(new Intent(this, AlarmSettingsActivity.class), ALARM_TYPE_READING);
			byte_curr_id = ALARM_TYPE_READING;
			break;
		case R.id.layout_notify_regards:
			startActivityForResult(new Intent(this, AlarmSettingsActivity.class), ALARM_TYPE_REGARDS);
			byte_curr_id = ALARM_TYPE_REGARDS;
			break;
		case R.id.layout_notify_exceise:
			startActivityForResult(new Intent(this, AlarmSettingsActivity.class), ALARM_TYPE_EXERCISE);
			byte_curr_id = ALARM_TYPE_EXERCISE;
			break;
		case R.id.layout_notify_appt:
			startActivityForResult(new Intent(this, AlarmSettingsActivity.class), ALARM_TYPE_APPT);
			byte_curr_id = ALARM_TYPE_APPT;
			break;
		case R.id.layout_notify_getup:
			startActivityForResult(new Intent(this, AlarmSettingsActivity.class), ALARM_TYPE_GETUP);
			byte_curr_id = ALARM_TYPE_GETUP;
			break;
			
		case R.id.layout_notify_sleep:
			startActivityForResult(new Intent(this, AlarmSettingsActivity.class), ALARM_TYPE_SLEEP);
			byte_curr_id = ALARM_TYPE_SLEEP;
			break;
		case R.id.layout_notify_alarm1:
			startActivityForResult(new Intent(this, AlarmSettingsActivity.class), ALARM_TYPE_ALARM1);
			byte_curr_id = ALARM_TYPE_ALARM1;
			break;
		case R.id.layout_notify_alarm2:
			startActivityForResult(new Intent(this, AlarmSettingsActivity.class), ALARM_TYPE_ALARM2);
			byte_curr_id = ALARM_TYPE_ALARM2;
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Update UI
		setAlarmValue(byte_curr_id);
		// Both this call and the day label above it read byte_curr_id, not requestCode, and
		// resultCode is ignored. The tapped row is therefore repainted from its static long
		// whatever the outcome, including a cancel.
		setAlarmClock(byte_curr_id);
		switch(requestCode) {
		default:
			break;
		}
	}
	
	@Override
	protected void onBackward(View backwardView) {
		
		super.onBackward(backwardView);

		// Saves after the superclass handler runs. The back key reaches saveTable through
		// onKeyDown instead.
		saveTable();
	}
	
	@Override
	public void onSwitchChanged(SlideSwitch switchView, int status) {
		// The status argument is not read. Each case asks its own switch for getStatus, changes
		// only bit 15 of the long and repaints the day label. Nothing is persisted until saveTable
		// runs.
		switch(switchView.getId()) {
		case R.id.watchtv_slideSwitch:
			if(watchtvSwitch.getStatus()) {				
				// 0x00008000 is the enabled bit. For example, 0x00140001 becomes 0x00148001, while
				// time, days and type stay unchanged.
				long_alarm_watchtv |= 0x00008000;                                             
			} else {
				// 0xffff7fff is a negative int literal. It widens to 0xffffffffffff7fff, so it
				// clears only bit 15 and leaves every higher bit of the long intact.
				long_alarm_watchtv &= 0xffff7fff;
			}
			setAlarmValue(ALARM_TYPE_WATCHTV);
			break;
		case R.id.playball_slideSwitch:
			if(playballSwitch.getStatus()) {
				long_alarm_playball |= 0x00008000;
			} else {
				long_alarm_playball &= 0xffff7fff;
			}
			setAlarmValue(ALARM_TYPE_PLAYBALL);
			break;
		case R.id.sleep_slideSwitch:
			if(sleepSwitch.getStatus()) {
				long_alarm_sleep |= 0x00008000;
			} else {
				long_alarm_sleep &= 0xffff7fff;
			}
			setAlarmValue(ALARM_TYPE_SLEEP);
			break;
		case R.id.reading_slideSwitch:
			if(readingSwitch.getStatus()) {				
				long_alarm_reading |= 0x00008000;
			} else {
				long_alarm_reading &= 0xffff7fff;
			}
			setAlarmValue(ALARM_TYPE_READING);
			break;
		case R.id.getup_slideSwitch:
			if(getupSwitch.getStatus()) {	
				long_alarm_getup |= 0x00008000;
			} else {
				long_alarm_getup &= 0xffff7fff;
			}
			setAlarmValue(ALARM_TYPE_GETUP);
			break;
		case R.id.regards_slideSwitch:
			if(regardsSwitch.getStatus()) {
				long_alarm_regards |= 0x00008000;
			} else {
				long_alarm_regards &= 0xffff7fff;
			}
			setAlarmValue(ALARM_TYPE_REGARDS);
			break;
		case R.id.exercise_slideSwitch:
			if(exerciseSwitch.getStatus()) {
				long_alarm_exercise |= 0x00008000;
			} else {
				long_alarm_exercise &= 0xffff7fff;
			}
			setAlarmValue(ALARM_TYPE_EXERCISE);
			break;
		case R.id.appt_slideSwitch:
			if(apptSwitch.getStatus()) {
				long_alarm_appt |= 0x00008000;
			} else {
				long_alarm_appt &= 0xffff7fff;
			}
			setAlarmValue(ALARM_TYPE_APPT);
			break;
		case R.id.alarm1_slideSwitch:
			if(alarm1Switch.getStatus()) {
				long_alarm_alarm1 |= 0x00008000;
			} else {
				long_alarm_alarm1 &= 0xffff7fff;
			}
			setAlarmValue(ALARM_TYPE_ALARM1);
			break;
		case R.id.alarm2_slideSwitch:
			if(alarm2Switch.getStatus()) {
				long_alarm_alarm2 |= 0x00008000;
			} else {
				long_alarm_alarm2 &= 0xffff7fff;
			}
			setAlarmValue(ALARM_TYPE_ALARM2);
			break;
		}
	}

	/**
	 * Builds the weekday summary from bits 8-14. All seven set gives the "all" string, none set
	 * gives the "never" string, and otherwise each set bit i appends week[i] and a space.
	 */
	private String getValueString(long value) {
		// The leading space lets setAlarmValue append the result straight after the alarm name.
		String st = " ";
		String[] week=getResources().getStringArray(R.array.week);
		if((value & 0x7F00) == 0x7F00)
			st += getResources().getString(R.string.string_week_all);
		else if((value & 0x7F00) == 0x0000)
			st += getResources().getString(R.string.string_week_never);
		else
		{
			// Walks bit 8 up to bit 14. For example, 0x0500 has bits 8 and 10 set and yields
			// week[0] and week[2]. The week array needs at least seven entries, or week[i] throws.
			long num = 0x00000100;
			for(int i=0;i<7;i++)
			{
				if((value & num) == num)
					st += week[i] + " ";
				num <<= 1;
			}
		}
		return st;
	}

	/**
	 * Reads the hour from bits 16-23 and the minute from bits 24-31, then writes them as two-digit
	 * HH:MM into the row's time view. For example, the getup default 0x1e060000 gives hour 0x06
	 * and minute 0x1e, shown as 06:30. A type with no case changes nothing.
	 */
	private void setAlarmClock(byte type) {                  
		byte hour, minit;
		switch (type) {
		case ALARM_TYPE_WATCHTV:
			hour = (byte)((long_alarm_watchtv & 0xff0000) >> 16);
			// 0xff000000 is a negative int that widens to 0xffffffffff000000. After the shift, the
			// byte cast is what keeps only the eight minute bits.
			minit = (byte)((long_alarm_watchtv & 0xff000000) >> 24);
			TextView tv_time3 = (TextView)findViewById(R.id.notify_watchtv_time);
			tv_time3.setText(String.format("%02d:%02d", hour, minit));
			break;
		case ALARM_TYPE_PLAYBALL:
			hour = (byte)((long_alarm_playball & 0xff0000) >> 16); 
		    minit = (byte)((long_alarm_playball & 0xff000000) >> 24);
			TextView tv_time4 = (TextView)findViewById(R.id.notify_playball_time);
			tv_time4.setText(String.format("%02d:%02d", hour, minit));
			break;
		case ALARM_TYPE_READING:
			hour = (byte)((long_alarm_reading & 0xff0000) >> 16); 
		    minit = (byte)((long_alarm_reading & 0xff000000) >> 24);
			TextView tv_time9 = (TextView)findViewById(R.id.notify_reading_time);
			tv_time9.setText(String.format("%02d:%02d", hour, minit));
			break;
		case ALARM_TYPE_REGARDS:
			hour = (byte)((long_alarm_regards & 0xff0000) >> 16); 
		    minit = (byte)((long_alarm_regards & 0xff000000) >> 24);
			TextView tv_time10 = (TextView)findViewById(R.id.notify_regards_time);
			tv_time10.setText(String.format("%02d:%02d", hour, minit));
			break;
		case ALARM_TYPE_EXERCISE:
			hour = (byte)((long_alarm_exercise & 0xff0000) >> 16); 
		    minit = (byte)((long_alarm_exercise & 0xff000000) >> 24);
			TextView tv_time2 = (TextView)findViewById(R.id.notify_exercise_time);
			tv_time2.setText(String.format("%02d:%02d", hour, minit));
			break;
		case ALARM_TYPE_APPT:
			hour = (byte)((long_alarm_appt & 0xff0000) >> 16); 
		    minit = (byte)((long_alarm_appt & 0xff000000) >> 24);
			TextView tv_time1 = (TextView)findViewById(R.id.notify_appt_time);
			tv_time1.setText(String.format("%02d:%02d", hour, minit));
			break;
		case ALARM_TYPE_GETUP:
			hour = (byte)((long_alarm_getup & 0xff0000) >> 16); 
		    minit = (byte)((long_alarm_getup & 0xff000000) >> 24);
			TextView tv_time = (TextView)findViewById(R.id.notify_getup_time);
			tv_time.setText(String.format("%02d:%02d", hour, minit));
			break;
		case ALARM_TYPE_SLEEP:
			hour = (byte)((long_alarm_sleep & 0xff0000) >> 16); 
		    minit = (byte)((long_alarm_sleep & 0xff000000) >> 24);
			TextView tv_time11 = (TextView)findViewById(R.id.notify_sleep_time);
			tv_time11.setText(String.format("%02d:%02d", hour, minit));
			break;
		case ALARM_TYPE_ALARM1:
			hour = (byte)((long_alarm_alarm1 & 0xff0000) >> 16); 
		    minit = (byte)((long_alarm_alarm1 & 0xff000000) >> 24);
			TextView tv_time12 = (TextView)findViewById(R.id.notify_alarm1_time);
			tv_time12.setText(String.format("%02d:%02d", hour, minit));
			break;
		case ALARM_TYPE_ALARM2:
			hour = (byte)((long_alarm_alarm2 & 0xff0000) >> 16); 
		    minit = (byte)((long_alarm_alarm2 & 0xff000000) >> 24);
			TextView tv_time13 = (TextView)findViewById(R.id.notify_alarm2_time);
			tv_time13.setText(String.format("%02d:%02d", hour, minit));
			break;
		}
	}

	/**
	 * Sets the row's name view to the alarm's name string followed by the day list from
	 * getValueString. The label therefore shows the weekday bits of the long as it currently
	 * stands, and a type with no case changes nothing.
	 */
	private void setAlarmValue(byte type) {
		switch (type) {
		case ALARM_TYPE_WATCHTV:
			TextView tv2 = (TextView)findViewById(R.id.notify_watchtv_name);
			tv2.setText(getResources().getString(R.string.txt_alarm_watchtv)+getValueString(long_alarm_watchtv));
			break;
		case ALARM_TYPE_PLAYBALL:
			TextView tv3 = (TextView)findViewById(R.id.notify_playball_name);
			tv3.setText(getResources().getString(R.string.txt_alarm_playball)+getValueString(long_alarm_playball));
			break;
		case ALARM_TYPE_REGARDS:
			TextView tv6 = (TextView)findViewById(R.id.notify_regards_name);
			tv6.setText(getResources().getString(R.string.txt_alarm_regards)+getValueString(long_alarm_regards));
			break;
		case ALARM_TYPE_EXERCISE:
			TextView tv5 = (TextView)findViewById(R.id.notify_exercise_name);  
			tv5.setText(getResources().getString(R.string.txt_alarm_exercise)+getValueString(long_alarm_exercise));
			break;
		case ALARM_TYPE_READING:
			TextView tv4 = (TextView)findViewById(R.id.notify_reading_name);
			tv4.setText(getResources().getString(R.string.txt_alarm_reading)+getValueString(long_alarm_reading));
			break;
		case ALARM_TYPE_APPT:
			TextView tv = (TextView)findViewById(R.id.notify_appt_name);
			tv.setText(getResources().getString(R.string.txt_alarm_appt)+getValueString(long_alarm_appt));
			break;
		case ALARM_TYPE_GETUP:
			TextView tv7 = (TextView)findViewById(R.id.notify_getup_name);
			tv7.setText(getResources().getString(R.string.txt_alarm_getup)+getValueString(long_alarm_getup));
			break;
		case ALARM_TYPE_SLEEP:
			TextView tv8 = (TextView)findViewById(R.id.notify_sleep_name);
			tv8.setText(getResources().getString(R.string.txt_alarm_sleep)+getValueString(long_alarm_sleep));
			break;
		case ALARM_TYPE_ALARM1:
			TextView tv9 = (TextView)findViewById(R.id.notify_alarm1_name);
			tv9.setText(getResources().getString(R.string.txt_alarm_alarm1)+getValueString(long_alarm_alarm1));
			break;
		case ALARM_TYPE_ALARM2:
			TextView tv10 = (TextView)findViewById(R.id.notify_alarm2_name);
			tv10.setText(getResources().getString(R.string.txt_alarm_alarm2)+getValueString(long_alarm_alarm2));
			break;
		}
	}

	/**
	 * Must run after initView, because it reads and sets the status of switches that initView
	 * bound.
	 */
	private void initTable() {
		// Uses the same file and keys as saveTable. A key that was never saved yields the literal
		// default, which has hour and minute filled in but bit 15 and the weekday bits clear. Such
		// an alarm therefore starts switched off with the "never" day state.
		SharedPreferences settings = getSharedPreferences("bleSettings", MODE_PRIVATE);
		
		// For example, 0x1e060000 is 06:30, 0x0a160000 is 22:10 and 0x0a0d0000 is 13:10.
		long_alarm_getup = settings.getLong("alarm_getup", 0x1e060000);
		long_alarm_exercise = settings.getLong("alarm_exercise", 0x00070000);
		long_alarm_appt = settings.getLong("alarm_appt",   0x000a0000);
		long_alarm_watchtv = settings.getLong("alarm_watchtv", 0x00140000);
		long_alarm_playball = settings.getLong("alarm_playball", 0x1e150000);
		long_alarm_reading = settings.getLong("alarm_reading", 0x0a160000);
        long_alarm_regards = settings.getLong("alarm_regards", 0x1e080000);
		long_alarm_sleep = settings.getLong("alarm_sleep",    0x00170000);
        long_alarm_alarm1 = settings.getLong("alarm_alarm1", 0x0a0d0000);
        long_alarm_alarm2 = settings.getLong("alarm_alarm2", 0x1e120000);

		// Puts the type code into the low byte on every load. OR is idempotent, so a saved value
		// that already carries its code stays unchanged, and saveTable later writes it back with
		// the code included.
		long_alarm_getup |= ALARM_TYPE_GETUP;
		long_alarm_exercise |= ALARM_TYPE_EXERCISE;
		long_alarm_appt |= ALARM_TYPE_APPT;
		long_alarm_watchtv |= ALARM_TYPE_WATCHTV;
		long_alarm_playball |= ALARM_TYPE_PLAYBALL;
		long_alarm_reading |= ALARM_TYPE_READING;
		long_alarm_regards |= ALARM_TYPE_REGARDS;
		long_alarm_sleep |= ALARM_TYPE_SLEEP;
        long_alarm_alarm1 |= ALARM_TYPE_ALARM1;
        long_alarm_alarm2 |= ALARM_TYPE_ALARM2;

		
		// Time labels are painted for all ten alarms, whether or not bit 15 is set.
		setAlarmClock(ALARM_TYPE_GETUP);
		setAlarmClock(ALARM_TYPE_EXERCISE);
		setAlarmClock(ALARM_TYPE_APPT);
		setAlarmClock(ALARM_TYPE_WATCHTV);
		setAlarmClock(ALARM_TYPE_PLAYBALL);
		setAlarmClock(ALARM_TYPE_READING);
		setAlarmClock(ALARM_TYPE_REGARDS);
		setAlarmClock(ALARM_TYPE_SLEEP);
        setAlarmClock(ALARM_TYPE_ALARM1);
        setAlarmClock(ALARM_TYPE_ALARM2);
		
			// Bit 15 decides the switch position. The day label is repainted only for enabled
			// alarms, so disabled rows keep whatever text the layout gives them.
			if(((long_alarm_getup & 0x8000) != 0x8000)) {
				getupSwitch.setStatus(false);
			}
			else {
				getupSwitch.setStatus(true);
				setAlarmValue(ALARM_TYPE_GETUP);

			}
			if(((long_alarm_exercise & 0x8000) != 0x8000)) {
				exerciseSwitch.setStatus(false);
			}
			else {
				exerciseSwitch.setStatus(true);
				setAlarmValue(ALARM_TYPE_EXERCISE);
			}
			if(((long_alarm_appt & 0x8000) != 0x8000)) {
				apptSwitch.setStatus(false);
			}
			else {
				apptSwitch.setStatus(true);
				setAlarmValue(ALARM_TYPE_APPT);
			}
			if(((long_alarm_watchtv & 0x8000) != 0x8000)) {
				watchtvSwitch.setStatus(false);
			}
			else {
				watchtvSwitch.setStatus(true);
				setAlarmValue(ALARM_TYPE_WATCHTV);
			}
			if(((long_alarm_playball & 0x8000) != 0x8000)) {
				playballSwitch.setStatus(false);
			}
			else {
				playballSwitch.setStatus(true);
				setAlarmValue(ALARM_TYPE_PLAYBALL);
			}
			if(((long_alarm_reading & 0x8000) != 0x8000)) {
				readingSwitch.setStatus(false);
			}
			else {
				readingSwitch.setStatus(true);
				setAlarmValue(ALARM_TYPE_READING);
			}
			if(((long_alarm_regards & 0x8000) != 0x8000)) {
				regardsSwitch.setStatus(false);
			}
			else {
				regardsSwitch.setStatus(true);
				setAlarmValue(ALARM_TYPE_REGARDS);
			}
			if(((long_alarm_sleep & 0x8000) != 0x8000)) {
				sleepSwitch.setStatus(false);
			}
			else {
				sleepSwitch.setStatus(true);
				setAlarmValue(ALARM_TYPE_SLEEP);				
			}
        	if(((long_alarm_alarm1 & 0x8000) != 0x8000)) {
        		alarm1Switch.setStatus(false);

        	}
        	else {
        		alarm1Switch.setStatus(true);
        		
        		setAlarmValue(ALARM_TYPE_ALARM1);				
        	}
        		if(((long_alarm_alarm2 & 0x8000) != 0x8000)) {
        			alarm2Switch.setStatus(false);
        	
        		}
        		else {
        			alarm2Switch.setStatus(true);

        			setAlarmValue(ALARM_TYPE_ALARM2);				
        		}
		
	}

	/**
	 * Copies each switch's state into bit 15 before writing, so the visible switch position wins
	 * over any value set elsewhere. The other bits, namely time, weekdays and the type byte, are
	 * stored as they stand.
	 */
	private void saveTable() {
		// save to file
		SharedPreferences settings = getSharedPreferences("bleSettings", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		if(getupSwitch.getStatus()) {			
			long_alarm_getup |= 0x8000;
		}
		else {
			long_alarm_getup &= 0xffff7fff;
		}
		
		if(exerciseSwitch.getStatus()) {			
			long_alarm_exercise |= 0x8000;
		}
		else {
			long_alarm_exercise &= 0xffff7fff;
		}
		
		if(apptSwitch.getStatus()) {			
			long_alarm_appt |= 0x8000;
		}
		else {
			long_alarm_appt &= 0xffff7fff;
		}
		
		if(watchtvSwitch.getStatus()) {			
			long_alarm_watchtv |= 0x8000;
		}
		else {
			long_alarm_watchtv &= 0xffff7fff;
		}
		
		if(playballSwitch.getStatus()) {			
			long_alarm_playball |= 0x8000;
		}
		else {
			long_alarm_playball &= 0xffff7fff;
		}
		
		if(readingSwitch.getStatus()) {			
			long_alarm_reading |= 0x8000;
		}
		else {
			long_alarm_reading &= 0xffff7fff;
		}
		if(regardsSwitch.getStatus()) {			
			long_alarm_regards |= 0x8000;
		}
		else {
			long_alarm_regards &= 0xffff7fff;
		}
		if(sleepSwitch.getStatus()) {	
			long_alarm_sleep |= 0x8000;
		}
		else {
			long_alarm_sleep &= 0xffff7fff;
		}		
		
		if(alarm1Switch.getStatus()) {	
			long_alarm_alarm1 |= 0x8000;
		}
		else {
			long_alarm_alarm1 &= 0xffff7fff;
		}	
		
		if(alarm2Switch.getStatus()) {	
			long_alarm_alarm2 |= 0x8000;
		}
		else {
			long_alarm_alarm2 &= 0xffff7fff;
		}	
		// Writes all ten longs under the same keys that initTable reads back.
		editor.putLong("alarm_getup", long_alarm_getup);
		editor.putLong("alarm_exercise", long_alarm_exercise);
		editor.putLong("alarm_appt", long_alarm_appt);
		editor.putLong("alarm_watchtv", long_alarm_watchtv);
		editor.putLong("alarm_playball", long_alarm_playball); 
		editor.putLong("alarm_reading", long_alarm_reading);
        editor.putLong("alarm_regards", long_alarm_regards);
		editor.putLong("alarm_sleep", long_alarm_sleep);
        editor.putLong("alarm_alarm1", long_alarm_alarm1);
        editor.putLong("alarm_alarm2", long_alarm_alarm2);

		// commit writes synchronously on the calling thread, so the values are stored before the
		// back action finishes the activity.
		editor.commit();
	}
	
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) {     
		// Saves only on the back key. Every key, back included, still goes to the superclass for
		// its normal handling.
		if(keyCode==KeyEvent.KEYCODE_BACK)     
		{     
		   saveTable();     
		}           
		return super.onKeyDown(keyCode, event);
	}
}
