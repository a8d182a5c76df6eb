/*
 * Settings screen for a Bluetooth LE fitness band. The overridden onClick maps each row id to a
 * handler, and each handler either opens a dialog or a sub-activity. Dialog handlers save the
 * choice in the "bleSettings" SharedPreferences and send a short byte command to the band through
 * app.mainActivity.mBLeService, most of them on a new worker thread so the UI thread does not wait
 * on the write. The static content_id and the fields tmp_val and out carry values from dialog
 * listeners into those threads and into SendCmd. onCreate registers a broadcast receiver, records
 * the activity in app.settingsActivity and seeds defaults on first run through initTable;
 * onDestroy undoes the registration, and onResume refreshes the Bluetooth, sync and user-info
 * rows.
 */
package com.norveno.fit.activity;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.norveno.fit.R;
import com.norveno.fit.blebracelet.ExerciseDB;
import com.norveno.fit.blebracelet.sportsDB;
import com.norveno.fit.ui.BaseActivity;
import com.norveno.fit.ui.EasySwitchButton;
import com.norveno.fit.ui.SlideSwitch;

import java.util.List;
import java.util.Map;

/**
 * Row clicks arrive through the overridden onClick, and the SlideSwitch callback is
 * onSwitchChanged; all device traffic goes through the service held by app.mainActivity, or
 * through the static SportsMainActivity.mBLeService in the sync case.
 */
public class SportsSettingsActivity extends BaseActivity implements SlideSwitch.OnSwitchChangedListener {

	/**
	 * Application context set in onCreate; the dialog builders use it only for string lookups.
	 */
	private Context mContext = null;
	/**
	 * Name of the preferences file every handler reads and writes; initTable also uses the same
	 * text as a boolean key marking that defaults have been seeded.
	 */
	public static final String STORE_NAME = "bleSettings";
	/**
	 * Scratch index shared by the spinner dialogs (set12Hours, setUnit, setSex): each dialog first
	 * loads it from preferences, the spinner listener overwrites it, and the OK handler stores it
	 * and sends it from a worker thread.
	 */
	public static int content_id = 0;
	public static final int REQUEST_SETTINGS = 3;
	/**
	 * Request code for ScanningActivity from connectDevice; onActivityResult turns auto-connect
	 * back on when this code returns.
	 */
	private static final int REQUEST_SELECT_DEVICE = 2;
	/**
	 * Secure-settings key whose value is a colon-separated list of flattened notification listener
	 * component names, parsed by isEnabled.
	 */
	private static final String ENABLED_NOTIFICATION_LISTENERS = "enabled_notification_listeners";

	/**
	 * Receiver for the user-action, btnet and sync broadcasts, created and registered with
	 * bleIntent in onCreate.
	 */
	bleOnReceiver bleReceiver;
	IntentFilter bleIntent;

	/**
	 * Row identifiers; in this class only ITEM_SYNC is tested, by updateUI.
	 */
	public static final int ITEM_BLUETOOTH = 1;
	public static final int ITEM_SYNC = 2;
	public static final int ITEM_TELIN = 4;
	public static final int ITEM_MSGIN = 5;
	public static final int ITEM_PROMPT_SIT = 6;
	public static final int ITEM_PROMPT_MEAD = 7;
	public static final int ITEM_ALERT_TIME = 8;
	public static final int ITEM_NOTIFY_EVENT = 9;
	public static final int ITEM_HEIGHT = 11;
	public static final int ITEM_WEIGHT = 12;
	public static final int ITEM_AGE = 13;
	public static final int ITEM_SEX = 14;
	public static final int ITEM_DISPLAY_TIME = 16;
	public static final int ITEM_FINDME = 17;
	public static final int ITEM_RESET = 18;
	public static final int ITEM_DFU = 19;
	public static final int ITEM_SHUTDOWN = 20;
	public static final int ITEM_VERSION = 21;

	public String[] prompt_sit = new String[] { "\ufffd\u0631\ufffd", "45\ufffd\ufffd\ufffd\ufffd", "1\u0421\u02b1", "2\u0421\u02b1",
			"3\u0421\u02b1", "4\u0421\u02b1" };
	public List<Map<String, Object>> datalist;
	/**
	 * Application object cast in onCreate; each device call below dereferences
	 * app.mainActivity.mBLeService, so mainActivity must be set while this screen is alive.
	 */
	BleApp app;
	TextView txt_bt_icon;
	/**
	 * All-day heart-rate switch; its state is read by setAllDayHeart and restored from preferences
	 * in initTable.
	 */
	EasySwitchButton esb_hr_allday;

	/** The Bluetooth row: the bound address or unbound, and the connected or disconnected icon. */
	public void UpdateBTStatus() {
		// The address counts as bound when getAddress returns something other than null or the
		// empty-string literal; in that case it is shown after the bonding text.
		TextView tvStatus = (TextView)findViewById(R.id.txt_settings_bt_status);
		if (app.mainActivity.mBLeService.getAddress() != null && app.mainActivity.mBLeService.getAddress() != "") {
			tvStatus.setText(getString(R.string.txt_bluetooth_bonding) + " " + app.mainActivity.mBLeService.getAddress());
		}else {
			tvStatus.setText(getString(R.string.txt_bluetooth_unbonding));
		}
		// The icon follows the live link state, independent of whether an address is stored.
		setNetStatus(app.mainActivity.mBLeService.m_ble.isConnected());
	}

	/**
	 * Wires the receiver, the app back-reference and the heart-rate switch, then fills the rows
	 * from preferences.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById below, otherwise every lookup returns
		// null.
		setContentView(R.layout.activity_sports_settings);

		// The receiver listens for the user-action, btnet and sync broadcasts. It is registered
		// here and unregistered in onDestroy.
		bleReceiver = new bleOnReceiver();
		bleIntent = new IntentFilter("com.norveno.fit.activity.USER_ACTION");
		bleIntent.addAction("com.norveno.fit.btnet");
		bleIntent.addAction("com.norveno.fit.sync");
		registerReceiver(bleReceiver, bleIntent);

		mContext = getApplicationContext();

		// The cast requires the application class to be BleApp; storing this in
		// app.settingsActivity lets other code reach the live screen until onDestroy clears it.
		app = (BleApp) getApplicationContext();
		app.settingsActivity = this;

		txt_bt_icon = (TextView) findViewById(R.id.settings_bt_status);

		esb_hr_allday = (EasySwitchButton) findViewById(R.id.esb_hr_allday);
		// On each toggle the new state is committed to preferences first, then the service's
		// all-day heart sync runs on a new thread so the BLE write does not run on the UI thread.
		esb_hr_allday.setOnCheckChangedListener(new MyEasyOnOpenedListener() {

			@Override
			public void onChecked(View v, boolean isOpened) {
				setAllDayHeart();
				
				new Thread(new Runnable() {

					@Override
					public void run() {
						app.mainActivity.mBLeService.syncAlldayheart();
					}
					
				}).start();
			}
		});

		// Must run after esb_hr_allday is found, because initTable sets the switch state.
		initTable();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate; clearing app.settingsActivity drops the
		// application's reference to the finished activity.
		unregisterReceiver(bleReceiver);
		app.settingsActivity = null;
	}

	/**
	 * Runs on every return to the screen, so after ScanningActivity or an unbind the Bluetooth row
	 * shows the new binding.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		UpdateBTStatus();
		
		updateUI(ITEM_SYNC, app.mainActivity.mBLeService.getSyncStatus());
		
        LinearLayout lly = (LinearLayout) findViewById(R.id.layout_settings_TABLE_userinfo);
        // The user-info row is visible only when the service reports m_gps_module equal to 1; any
        // other value hides it with GONE so it takes no space.
        if(app.mainActivity.mBLeService.m_gps_module == 1){
        	lly.setVisibility(View.VISIBLE);
        }else{
        	lly.setVisibility(View.GONE);
        }
	}

	/**
	 * Chooses the connected or disconnected icon and puts it on the left of the status text.
	 */
	public void setNetStatus(boolean connected) {
		Drawable drawable = null;
		if (connected)
			drawable = getResources().getDrawable(R.drawable.hp_title_bt_connected1);
		else
			drawable = getResources().getDrawable(R.drawable.hp_title_bt_disconected1);

		// setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are set
		// to its minimum size first.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		txt_bt_icon.setCompoundDrawables(drawable, null, null, null);
	}
	
	/** Type ITEM_SYNC shows msg, the sync status, on the Sync row. */
	void updateUI(int type, String msg) {
		// Types other than ITEM_SYNC fall through with no change.
		if (type == ITEM_SYNC) {
			TextView tvSync = (TextView)findViewById(R.id.txt_settings_sync_status);
			tvSync.setText(msg);
		}
	}

	// 绑定Bluetooth设备
	void connectDevice() {

		// Auto-connect stays off while the scan screen is open; onActivityResult sets it back to
		// true for REQUEST_SELECT_DEVICE whatever the result code.
		app.mainActivity.mBLeService.mAutoConnect = false;

		Intent newIntent = new Intent(SportsSettingsActivity.this, ScanningActivity.class);
		startActivityForResult(newIntent, REQUEST_SELECT_DEVICE);

	}

	//恢复出厂设置
	void factory_reset() {

		// After confirmation, sends a two-byte command to the band on a worker thread, while the
		// UI thread at once clears both local databases and the service buffer; the local reset
		// does not wait for the write.
		new AlertDialog.Builder(SportsSettingsActivity.this)
				.setTitle(getString(R.string.settings_sure_delete))
				.setIcon(android.R.drawable.ic_dialog_info)

				.setPositiveButton(getString(R.string.dialog_ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

								new Thread(new Runnable() {

									@Override
									public void run() {
										// The cast is needed because 0xb6 is outside the signed
										// byte range; (byte) 0xb6 is -74, which still goes out as
										// bits 10110110.
										byte[] dt3 = { 0, 0 };
										dt3[0] = (byte) 0xb6;
										dt3[1] = 90;
										app.mainActivity.mBLeService.writeData(dt3);

									}

								}).start();

								// 恢复出厂设置
								sportsDB.getInstance(SportsSettingsActivity.this).factory_reset();
								ExerciseDB.getInstance(SportsSettingsActivity.this).factory_reset();
								app.mainActivity.mBLeService.clearBuffer();
							}
						})

				.setNegativeButton(getString(R.string.dialog_cancel), null)

				.show();

	}
	
	//DFU升级
	void deviceFirmwareUpdate() {
		// Request code 13 is matched in onActivityResult, which clears the service's DFU flag when
		// the update screen returns.
		startActivityForResult(new Intent(SportsSettingsActivity.this,
				SportsDfuActivity.class), 13);

	}
	
	//设置12/24小时
	void set12Hours() {
		// Spinner dialog over R.array.timemode, preselected with the stored index (default 1); OK
		// stores the index, updates the time-mode row and sends {0x47, index}.
		LayoutInflater inflater = getLayoutInflater();
		final View layout = inflater.inflate(R.layout.select_wish_layout,
				(ViewGroup) findViewById(R.id.select_wish_dialog));

		TextView txt = (TextView) layout.findViewById(R.id.text_select_number);
		txt.setText("    " + mContext.getString(R.string.txt_settings_timemode) + ":");

		Spinner spin = (Spinner) layout.findViewById(R.id.Spinner1);
		ArrayAdapter<String> adapter_s = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.timemode));
		adapter_s.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spin.setAdapter(adapter_s);
		SharedPreferences settings = getSharedPreferences(STORE_NAME, MODE_PRIVATE);
		content_id = settings.getInt("timemode", 1);
		spin.setSelection(content_id);

		spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				// Only records the choice; nothing is saved until OK, so Cancel leaves both
				// preferences and the band unchanged.
				content_id = position;

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		new AlertDialog.Builder(SportsSettingsActivity.this)
				.setTitle(mContext.getString(R.string.wish_select_prompt))
				.setView(layout)

				.setPositiveButton(mContext.getString(R.string.dialog_ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(
									DialogInterface dialog, int which) {

								SharedPreferences settings = getSharedPreferences(
										STORE_NAME, MODE_PRIVATE);
								SharedPreferences.Editor editor = settings.edit();
								editor.putInt("timemode", content_id);

								editor.commit();
								
								String[] stringArray = getResources().getStringArray(R.array.timemode);
								// Reads back the value just committed; stringArray[id] requires
								// the stored index to lie inside R.array.timemode.
								int id = settings.getInt("timemode", 1);
								TextView tv_tm = (TextView) findViewById(R.id.tv_settings_timemode);
								tv_tm.setText(stringArray[id]);

								// The thread reads content_id when it runs rather than when OK was
								// pressed; for index 0 it sends {0x47, 0}.
								new Thread(new Runnable() {

									@Override
									public void run() {

										byte[] dt4 = { 0, 0 };
										dt4[0] = (byte) 0x47;
										dt4[1] = (byte) content_id;
										app.mainActivity.mBLeService.writeData(dt4);

									}

								}).start();

							}
						})

				.setNegativeButton(mContext.getString(R.string.dialog_cancel), null).show();
	}
	
	//设置度量单位
	void setUnit() {
		// Same flow as set12Hours over R.array.unit and the "unit" key (default 0), sending {0x48,
		// index}.
		LayoutInflater inflater = getLayoutInflater();
		final View layout = inflater.inflate(R.layout.select_wish_layout,
				(ViewGroup) findViewById(R.id.select_wish_dialog));

		TextView txt = (TextView) layout.findViewById(R.id.text_select_number);
		txt.setText("    " + mContext.getString(R.string.txt_settings_unit) + ":");

		Spinner spin = (Spinner) layout.findViewById(R.id.Spinner1);
		ArrayAdapter<String> adapter_s = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.unit));
		adapter_s.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spin.setAdapter(adapter_s);
		SharedPreferences settings = getSharedPreferences(STORE_NAME, MODE_PRIVATE);
		content_id = settings.getInt("unit", 0);
		spin.setSelection(content_id);

		spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				content_id = position;

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		new AlertDialog.Builder(SportsSettingsActivity.this)
				.setTitle(mContext.getString(R.string.wish_select_prompt))
				.setView(layout)

				.setPositiveButton(mContext.getString(R.string.dialog_ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(
									DialogInterface dialog, int which) {

								SharedPreferences settings = getSharedPreferences(
										STORE_NAME, MODE_PRIVATE);
								SharedPreferences.Editor editor = settings.edit();
								editor.putInt("unit", content_id);
								editor.commit();
								
								String[] stringArray = getResources().getStringArray(R.array.unit);
								int id = settings.getInt("unit", 0);
								TextView tv_unit = (TextView) findViewById(R.id.tv_settings_unit);
								tv_unit.setText(stringArray[id]);

								// Writes the same command twice, 300 ms apart; the sleep runs on
								// the worker thread, so the UI is not held.
								new Thread(new Runnable() {

									@Override
									public void run() {

										byte[] dt4 = { 0, 0 };
										dt4[0] = (byte) 0x48;
										dt4[1] = (byte) content_id;
										app.mainActivity.mBLeService.writeData(dt4);

										// An interrupted sleep is swallowed and the second write
										// still goes out.
										try {
											Thread.sleep(300);
										} catch (Exception e) {
										}
										
										app.mainActivity.mBLeService.writeData(dt4);
									}

								}).start();

							}
						})

				.setNegativeButton(mContext.getString(R.string.dialog_cancel), null).show();
	}

	//关机
	void shutdown_device() {

		// Only offers shutdown when the link is not disconnected; otherwise it shows a
		// disconnected notice whose OK button does nothing.
		if (!app.mainActivity.mBLeService.m_ble.isDisconnected()) {

			new AlertDialog.Builder(SportsSettingsActivity.this)
					.setTitle(getString(R.string.txt_shutdown_prompt))
					.setIcon(android.R.drawable.ic_dialog_info)

					.setPositiveButton(getString(R.string.dialog_ok),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									new Thread(new Runnable() {

										@Override
										public void run() {

											// Sends {0x5b, 90} on a worker thread once the user
											// confirms.
											byte[] dt3 = { 0, 0 };
											dt3[0] = (byte) 0x5b;
											dt3[1] = 90;
											app.mainActivity.mBLeService.writeData(dt3);
										}

									}).start();
								}
							})

					.setNegativeButton(getString(R.string.dialog_cancel), null)

					.show();
		} else {
			new AlertDialog.Builder(SportsSettingsActivity.this)
					.setTitle(getString(R.string.txt_bt_disconnected))
					.setIcon(android.R.drawable.ic_dialog_info)

					.setPositiveButton(getString(R.string.dialog_ok),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							})

					.show();
		}
	}

	// packs an alarm setting into a 6-byte 0x30 command for slot s
	private byte[] long2value(long value, int s) {
		// Byte layout: v[0]=0x30, v[1]=slot, v[2]=bits 0–7, v[3]=bits 8–14 only when bit 15 is
		// set, v[4]=bits 16–23, v[5]=bits 24–31; bits above 31 are dropped. For value 0x12348105
		// and s=4 the result is {0x30, 4, 0x05, 0x01, 0x34, 0x12}.
		byte v[] = new byte[6];

		v[0] = 0x30;
		v[1] = (byte) s;
		v[2] = (byte) (value & 0xff);
		byte a = (byte) (value >> 8 & 0xff);
		byte b = (byte) (value >> 16 & 0xff);
		byte c = (byte) (value >> 24 & 0xff);

		// Bit 15 acts as a gate: with it clear, as in 0x12340105, byte 3 goes out as 0 even though
		// bits 8–14 hold 0x01.
		if ((a & 0x80) == 0x80) {
			v[3] = (byte) (a & 0x7f);
		} else {
			v[3] = 0;
		}

		v[4] = b;
		v[5] = c;

		return v;
	}

	/**
	 * Sends whatever out holds on the calling thread, so the caller must build out just before
	 * calling.
	 */
	public void SendCmd() {

		app.mainActivity.mBLeService.writeData(out);
	}

	/**
	 * out holds the last command built by long2value; tmp_val passes entered numbers and flags
	 * from dialog handlers to their worker threads.
	 */
	byte out[] = new byte[6];
	int tmp_val = 0;

	/**
	 * Reads ten stored alarm longs (default 0), ORs a fixed code into the low byte of each, and
	 * writes ten 0x30 commands one after another on the calling thread, in slot order 4, 5, 6, 0,
	 * 1, 3, 7, 2, 8, 9.
	 */
	private void syncNotify() {

		SharedPreferences settings = getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
		long long_alarm_getup = settings.getLong("alarm_getup", 0);
		long long_alarm_exercise = settings.getLong("alarm_exercise", 0);
		long long_alarm_appt = settings.getLong("alarm_appt", 0);
		long long_alarm_watchtv = settings.getLong("alarm_watchtv", 0);
		long long_alarm_playball = settings.getLong("alarm_playball", 0);
		long long_alarm_reading = settings.getLong("alarm_reading", 0);
		long long_alarm_regards = settings.getLong("alarm_regards", 0);
		long long_alarm_sleep = settings.getLong("alarm_sleep", 0);
		long long_alarm_alarm1 = settings.getLong("alarm_alarm1", 0);
		long long_alarm_alarm2 = settings.getLong("alarm_alarm2", 0);
		
		// OR only sets bits, so any low bits already stored survive: a stored 0x0A becomes 0x0F,
		// and a stored 0 becomes 0x05, sent as {0x30, 4, 0x05, 0, 0, 0}.
		long_alarm_getup |= 0x05;
		long_alarm_exercise |= 0x06;
		long_alarm_appt |= 0x07;
		long_alarm_watchtv |= 0x01;
		long_alarm_playball |= 0x02;
		long_alarm_reading |= 0x04;
		long_alarm_regards |= 0x08;
		long_alarm_sleep |= 0x03;
		long_alarm_alarm1 |= 0x09;
		long_alarm_alarm2 |= 0x0a;

		// Each command is built into out and sent before the next overwrites it, so the two calls
		// must stay paired in this order.
		out = long2value(long_alarm_getup, 4);
		SendCmd();

		out = long2value(long_alarm_exercise, 5);
		SendCmd();

		out = long2value(long_alarm_appt, 6);
		SendCmd();

		out = long2value(long_alarm_watchtv, 0);
		SendCmd();

		out = long2value(long_alarm_playball, 1);
		SendCmd();

		out = long2value(long_alarm_reading, 3);
		SendCmd();

		out = long2value(long_alarm_regards, 7);
		SendCmd();

		out = long2value(long_alarm_sleep, 2);
		SendCmd();
		
		out = long2value(long_alarm_alarm1, 8);
		SendCmd();
		
		out = long2value(long_alarm_alarm2, 9);
		SendCmd();
	}

	//设置身高
	void setHeight() {
		// Number dialog for height; empty text closes it with no change, and values from 10 to 255
		// are stored under "bodyHeight" and sent as {0x04, value}.
		LayoutInflater inflater = getLayoutInflater();
		final View layout = inflater.inflate(R.layout.input_dialog_layout,
				(ViewGroup) findViewById(R.id.input_dialog));

		TextView txt = (TextView) layout.findViewById(R.id.text_input_number);
		txt.setText("    " + mContext.getString(R.string.settings_height) + ":");

		new AlertDialog.Builder(SportsSettingsActivity.this)
				.setTitle(mContext.getString(R.string.dialog_input))
				.setView(layout)
				.setCancelable(false)
				.setPositiveButton(mContext.getString(R.string.dialog_ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								EditText num = (EditText) layout
										.findViewById(R.id.edit_input_number);
								String st = num.getText().toString();
								if (!st.equals("")) {
									tmp_val = Integer.valueOf(st);
									// The bounds keep the value in one unsigned byte; 180 is
									// stored as 180 and sent as (byte) 180, which is -76, bits
									// 0xB4.
									if (tmp_val < 10 || tmp_val > 255) {
										showAlertBox(getString(R.string.str_prompt), 
												getString(R.string.bodyheight_alarm) );
										
										// The OK click has already dismissed the input dialog, so
										// after the alert the user must reopen the row to try
										// again.
										return;
									}

									SharedPreferences settings = getSharedPreferences(STORE_NAME, MODE_PRIVATE);
									SharedPreferences.Editor editor = settings.edit();
									editor.putInt("bodyHeight", tmp_val);
									editor.commit();

									// The thread reads tmp_val when it runs, so the value is
									// whatever was last assigned to the field at that moment.
									new Thread(new Runnable() {

										@Override
										public void run() {

											byte[] dt4 = { 0, 0 };
											dt4[0] = (byte) 0x04;
											dt4[1] = (byte) tmp_val;
											app.mainActivity.mBLeService.writeData(dt4);

										}

									}).start();
								}

							}

						})
				.setNegativeButton(mContext.getString(R.string.dialog_cancel), null)
				.show();
	}
	//设置体重
	void setWeight() {
		// Same flow as setHeight for "bodyWeight", with range 10–255 and command byte 0x05.
		LayoutInflater inflater = getLayoutInflater();
		final View layout = inflater.inflate(R.layout.input_dialog_layout,
				(ViewGroup) findViewById(R.id.input_dialog));

		TextView txt = (TextView) layout.findViewById(R.id.text_input_number);
		txt.setText("    " + mContext.getString(R.string.settings_weight) + ":");

		new AlertDialog.Builder(SportsSettingsActivity.this)
				.setTitle(mContext.getString(R.string.dialog_input))
				.setView(layout)
				.setCancelable(false)
				.setPositiveButton(mContext.getString(R.string.dialog_ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								EditText num = (EditText) layout
										.findViewById(R.id.edit_input_number);
								String st = num.getText().toString();
								if (st.equals("")) {
									return;
								}
								// The text is parsed again here and at the assignment below; both
								// parses give the same number because st holds the same text.
								int x = Integer.valueOf(num.getText().toString());
								if (x < 10 || x > 255) {
									showAlertBox(getString(R.string.str_prompt), 
											getString(R.string.bodyweight_alarm) );
									return;
								}

								 // The weight is stored as entered; the byte sent to the device
								 // keeps its low 8 bits, so 200 goes out as 0xC8.
								 tmp_val =  Integer.valueOf(num.getText().toString());
							
				

									SharedPreferences settings = getSharedPreferences(STORE_NAME, MODE_PRIVATE);
									SharedPreferences.Editor editor = settings.edit();
									editor.putInt("bodyWeight", tmp_val);
									editor.commit();

									new Thread(new Runnable() {

										@Override
										public void run() {

											byte[] dt3 = { 0, 0 };
											dt3[0] =  0x05;
											dt3[1] =  (byte) tmp_val;
											app.mainActivity.mBLeService.writeData(dt3);

										}

									}).start();
								

							}

						})
				.setNegativeButton(mContext.getString(R.string.dialog_cancel), null)
				.show();
	}

	// 设置年龄
	void setAge() {
		// Same flow as setWeight for "age", with range 10–100 and command byte 0x2c.
		LayoutInflater inflater = getLayoutInflater();
		final View layout = inflater.inflate(R.layout.input_dialog_layout,
				(ViewGroup) findViewById(R.id.input_dialog));

		TextView txt = (TextView) layout.findViewById(R.id.text_input_number);
		txt.setText("    " + mContext.getString(R.string.settings_age_txt) + ":");

		new AlertDialog.Builder(SportsSettingsActivity.this)
				.setTitle(mContext.getString(R.string.dialog_input))
				.setView(layout)
				.setCancelable(false)
				.setPositiveButton(mContext.getString(R.string.dialog_ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								EditText num = (EditText) layout
										.findViewById(R.id.edit_input_number);
								String st = num.getText().toString();
								if (st.equals("")) {
									return;
								}
								int x = Integer.valueOf(num.getText().toString());
								if (x < 10 || x > 100) {
									showAlertBox(getString(R.string.str_prompt), 
											getString(R.string.age_alarm) );
									
									return;
								}

								 // byteValue leaves any value from 10 to 100 unchanged, so the
								 // stored age equals the entered one.
								 tmp_val =  Integer.valueOf(num.getText().toString()).byteValue();
							
				

									SharedPreferences settings = getSharedPreferences(STORE_NAME, MODE_PRIVATE);
									SharedPreferences.Editor editor = settings.edit();
									editor.putInt("age", tmp_val);
									editor.commit();

									new Thread(new Runnable() {

										@Override
										public void run() {

											byte[] dt3 = { 0, 0 };
											dt3[0] =  0x2c;
											dt3[1] =  (byte) tmp_val;
											app.mainActivity.mBLeService.writeData(dt3);

										}

									}).start();
								

							}

						})
				.setNegativeButton(mContext.getString(R.string.dialog_cancel), null)
				.show();
	}
	
	//设置性别
	void setSex() {
		// Spinner dialog over R.array.sex, preselected from "sex" (default 0); OK stores the index
		// and sends {0x2d, index}. The dialog cannot be dismissed by Back.
		LayoutInflater inflater = getLayoutInflater();
		final View layout = inflater.inflate(R.layout.select_wish_layout,
				(ViewGroup) findViewById(R.id.select_wish_dialog));

		TextView txt = (TextView) layout.findViewById(R.id.text_select_number);
		txt.setText("    " + mContext.getString(R.string.settings_sex_txt) + ":");

		Spinner spin = (Spinner) layout.findViewById(R.id.Spinner1);
		ArrayAdapter<String> adapter_s = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.sex));
		adapter_s.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spin.setAdapter(adapter_s);
		SharedPreferences settings = getSharedPreferences(STORE_NAME, MODE_PRIVATE);
		content_id = settings.getInt("sex", 0);
		spin.setSelection(content_id);

		spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				content_id = position;

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		new AlertDialog.Builder(SportsSettingsActivity.this)
				.setTitle(mContext.getString(R.string.wish_select_prompt))
				.setView(layout)
				.setCancelable(false)
				.setPositiveButton(mContext.getString(R.string.dialog_ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(
									DialogInterface dialog, int which) {

								SharedPreferences settings = getSharedPreferences(
										STORE_NAME, MODE_PRIVATE);
								SharedPreferences.Editor editor = settings.edit();
								editor.putInt("sex", content_id);

								editor.commit();

								new Thread(new Runnable() {

									@Override
									public void run() {

										byte[] dt4 = { 0, 0 };
										dt4[0] = (byte) 0x2d;
										dt4[1] = (byte) content_id;
										app.mainActivity.mBLeService.writeData(dt4);

									}

								}).start();

							}
						})

				.setNegativeButton(mContext.getString(R.string.dialog_cancel), null).show();
	}

	/**
	 * Non-cancelable notice with a single "Ok" button that just closes it; used by the number
	 * dialogs for out-of-range input.
	 */
	private void showAlertBox(String title, String msg) {
		
        AlertDialog.Builder alertbox =
        new AlertDialog.Builder(this);
        alertbox.setMessage(msg);
        alertbox.setTitle(title);
        
        alertbox.setCancelable(false);
        alertbox.setIcon(android.R.drawable.ic_dialog_info);
        
        alertbox.setNeutralButton("Ok",
                new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0,
                                        int arg1) {
                                
                        }
        });
        
        alertbox.show();  
	}
	
	//设置屏幕保存时间
	void setDisplayTime() {
		// Number dialog prefilled with the stored "displayTime"; the default 10 applies only when
		// the key is missing, since initTable seeds 5.
		LayoutInflater inflater = getLayoutInflater();
		final View layout = inflater.inflate(R.layout.input_dialog_layout,
				(ViewGroup) findViewById(R.id.input_dialog));

		TextView txt = (TextView) layout.findViewById(R.id.text_input_number);
		txt.setText("    " + mContext.getString(R.string.settings_display_time) + ":");

		EditText num = (EditText) layout
				.findViewById(R.id.edit_input_number);
		
		SharedPreferences settings = getSharedPreferences(STORE_NAME, MODE_PRIVATE);
		int tm = settings.getInt("displayTime", 10);
		num.setText(String.valueOf(tm));
		
		new AlertDialog.Builder(SportsSettingsActivity.this)
				.setTitle(mContext.getString(R.string.dialog_input))
				.setView(layout)
				.setCancelable(false)
				.setPositiveButton(mContext.getString(R.string.dialog_ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								EditText num = (EditText) layout
										.findViewById(R.id.edit_input_number);
								String st = num.getText().toString();
								if (!st.equals("")) {
									tmp_val = Integer.valueOf(num.getText().toString());
									
									// Accepted range is 3–255; the value is stored and sent as
									// {0x0b, value}.
									if (tmp_val < 3 || tmp_val > 255){
										showAlertBox(getString(R.string.str_prompt), 
												getString(R.string.display_time_alarm) );
										return;
									}

									SharedPreferences settings = getSharedPreferences(STORE_NAME, MODE_PRIVATE);
									SharedPreferences.Editor editor = settings.edit();
									editor.putInt("displayTime", tmp_val);
									editor.commit();

									new Thread(new Runnable() {

										@Override
										public void run() {

											byte[] dt3 = { 0, 0 };
											dt3[0] = 0x0b;
											dt3[1] = (byte) tmp_val;
											app.mainActivity.mBLeService.writeData(dt3);

										}

									}).start();
								}

							}

						})
				.setNegativeButton(mContext.getString(R.string.dialog_cancel), null)
				.show();
	}

	
	//设置通知开关
	void setNoftifyTime() {
		// Request code 20 is matched in onActivityResult, which sets the service's old_week to
		// 0xfe when this screen returns.
		startActivityForResult(new Intent(SportsSettingsActivity.this, NotifySettingsActivity.class), 20);

	}

	//设置消息通知
	void setNoftifyMessage() {
		
		// Without notification-listener access, the user is sent to the system listener settings
		// with request code 118; onActivityResult then opens the message settings screen whether
		// or not access was granted.
		if(!isEnabled()){
			
			new AlertDialog.Builder(SportsSettingsActivity.this)
			.setTitle(getString(R.string.txt_notify_settings_title))
			.setCancelable(false)
			.setMessage(getString(R.string.txt_notify_settings_msg))
			.setIcon(android.R.drawable.ic_dialog_info)
			.setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,
						int which) {

					Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");  
					// NO_HISTORY keeps the system settings screen off the back stack once the user
					// leaves it.
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					startActivityForResult(intent, 118);
					
				}
			}).show();

			
		}else{
			//动态设置App通知
			startActivityForResult(new Intent(SportsSettingsActivity.this, MessageNotifySettingsActivity.class), 21);
		}
	}

	// About
	void About() {
		// Request code 22 has no case in onActivityResult, so its return does nothing.
		startActivityForResult(new Intent(SportsSettingsActivity.this, AboutActivity.class), 22);

	}

	//设置闹钟时间
	void setAlertTime() {
		// Alarm dialog in 24-hour view; the checkbox is labelled off, so checked means the alarm
		// is disabled. It is prefilled from "SWAlertTime" (default true) and the stored hour and
		// minute.
		LayoutInflater inflater = getLayoutInflater();
		final View layout = inflater.inflate(R.layout.time_dialog_layout,
				(ViewGroup) findViewById(R.id.time_dialog));

		TextView txt = (TextView) layout.findViewById(R.id.text_input_time);
		txt.setText("    " + mContext.getString(R.string.settings_alert_time) + ":");

		TimePicker picker = (TimePicker) layout.findViewById(R.id.timePickerAlert);
		picker.setIs24HourView(true);

		SharedPreferences s = getSharedPreferences(STORE_NAME, MODE_PRIVATE);
		Boolean al = s.getBoolean("SWAlertTime", true);
		CheckBox chk = (CheckBox) layout.findViewById(R.id.checkBoxAlert);
		chk.setText(getString(R.string.settings_off));
		chk.setChecked(al);

		picker.setCurrentHour(s.getInt("AlertTimeHour", 0));
		picker.setCurrentMinute(s.getInt("AlertTimeMinute", 0));

		new AlertDialog.Builder(SportsSettingsActivity.this)
				.setTitle(mContext.getString(R.string.dialog_input))
				.setView(layout)
				.setCancelable(false)
				.setPositiveButton(mContext.getString(R.string.dialog_ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								TimePicker timepicker = (TimePicker) layout
										.findViewById(R.id.timePickerAlert);
								CheckBox cbAlert = (CheckBox) layout
										.findViewById(R.id.checkBoxAlert);

								SharedPreferences settings = getSharedPreferences(STORE_NAME, MODE_PRIVATE);

								Boolean sw = cbAlert.isChecked();

								// tmp_val becomes a 1/0 flag read by the thread below, which
								// overwrites it with 0xff in the off case.
								if (sw)
									tmp_val = 1;
								else
									tmp_val = 0;

								SharedPreferences.Editor editor = settings.edit();
								editor.putBoolean("SWAlertTime", sw);
								editor.putInt("AlertTimeHour", timepicker.getCurrentHour());
								editor.putInt("AlertTimeMinute", timepicker.getCurrentMinute());
								editor.commit();

								new Thread(new Runnable() {

									@Override
									public void run() {

										byte[] dt3 = { 0, 0, 0 };

										dt3[0] = 0x0c;

										TimePicker timepicker = (TimePicker) layout
												.findViewById(R.id.timePickerAlert);

										// Off sends {0x0c, 0xff, 0xff}; on sends the picked time,
										// so 7:30 goes out as {0x0c, 7, 30}.
										if (tmp_val == 1) {

											tmp_val = 0xff;
											dt3[1] = (byte) tmp_val;
											dt3[2] = (byte) tmp_val;

										} else {
											dt3[1] = (byte) timepicker.getCurrentHour().intValue();
											dt3[2] = (byte) timepicker.getCurrentMinute().intValue();
										}
										app.mainActivity.mBLeService.writeData(dt3);

									}

								}).start();

							}

						})
				.setNegativeButton(mContext.getString(R.string.dialog_cancel), null).show();
	}
	
	/**
	 * Commits the switch state under "alldayheart"; the switch listener calls this before starting
	 * the heart sync thread.
	 */
	private void setAllDayHeart() {

		SharedPreferences settings = getSharedPreferences(STORE_NAME, MODE_PRIVATE);

		Boolean val = esb_hr_allday.getStatue();

		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("alldayheart", val);
		editor.commit();

	}	
	
	//设置FindMe
	void refFindMe() {

		// On a worker thread, reads both Find Me flags and sends {0x0a, 1} when FindMe is on, else
		// {0x0a, 2}; the sound flag does not change the command.
		new Thread(new Runnable() {

			@Override
			public void run() {

				byte[] dt3 = { 0, 0 };
				SharedPreferences settings = getSharedPreferences(STORE_NAME, MODE_PRIVATE);
				Boolean vala = settings.getBoolean("FindMe", false);
				Boolean valb = settings.getBoolean("FindMeSound", false);
				
				updateFindMeUI(vala, valb);
				
				dt3[0] = 0x0a;
				if (vala == true)
					dt3[1] = 1;
				else
					dt3[1] = 2;
					    
				app.mainActivity.mBLeService.writeData(dt3);

			}

		}).start();
	}
	
	
	/**
	 * Chooses one of four label pairs from the two flags, Find Me on or off combined with sound on
	 * or off.
	 */
	void updateFindMeUI(Boolean bFindme, Boolean bSound){

		String s;
		if (bFindme == false && bSound == false)
			s = mContext.getString(R.string.txt_findme_off) + "  " + mContext.getString(R.string.txt_findme_sound_off);
		else if (bFindme == true && bSound == false)
			s = mContext.getString(R.string.txt_findme_on) + "  " + mContext.getString(R.string.txt_findme_sound_off);
		else if (bFindme == false && bSound == true)
			s = mContext.getString(R.string.txt_findme_off) + "  " + mContext.getString(R.string.txt_findme_sound_on);
		else
			s = mContext.getString(R.string.txt_findme_on) + "  " + mContext.getString(R.string.txt_findme_sound_on);
	}
	
	/**
	 * Dialog with the two Find Me checkboxes, prefilled from preferences; refFindMe runs after
	 * every OK and sends the stored state.
	 */
	void setFindMe(){

		SharedPreferences settings = getSharedPreferences(STORE_NAME, MODE_PRIVATE);
		
		LayoutInflater inflater = getLayoutInflater();
		final View layout = inflater.inflate(R.layout.findme_dialog_layout,
				(ViewGroup) findViewById(R.id.findme_dialog));
		
		Boolean bla = settings.getBoolean("FindMe", false);
		CheckBox chka = (CheckBox) layout.findViewById(R.id.checkBoxFindMe);
		chka.setChecked(bla);
		
		Boolean blb = settings.getBoolean("FindMeSound", false);
		CheckBox chkb = (CheckBox) layout.findViewById(R.id.checkBoxAlertSound);
		chkb.setChecked(blb);
		
		// 创建对话框构建器
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(mContext.getString(R.string.settings_findme))
				.setView(layout);
		// 设置按钮
		builder.setPositiveButton(mContext.getString(R.string.dialog_ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

						SharedPreferences settings = getSharedPreferences(STORE_NAME, MODE_PRIVATE);
						CheckBox chka = (CheckBox) layout.findViewById(R.id.checkBoxFindMe);
						CheckBox chkb = (CheckBox) layout.findViewById(R.id.checkBoxAlertSound);

						// Turning Find Me off is saved only when both "msgIncome" and "telIncome"
						// are off (each defaults to true); otherwise a prompt is shown, nothing is
						// saved, and refFindMe resends the old stored state.
						if(chka.isChecked() == false){
							Boolean val1 = settings.getBoolean("msgIncome", true);
							Boolean val2 = settings.getBoolean("telIncome", true);

							if(val1 == false && val2 == false){
								
								SharedPreferences.Editor editor = settings.edit();
								editor.putBoolean("FindMe", chka.isChecked());
								editor.putBoolean("FindMeSound", chkb.isChecked());
								editor.commit();
								
							}else{
								AlertDialog.Builder builder = new AlertDialog.Builder(SportsSettingsActivity.this);
								builder.setMessage(getString(R.string.findme_off_prompt));
								builder.setPositiveButton(getString(R.string.dialog_ok), null);
								builder.setTitle(getString(R.string.settings_findme));

								AlertDialog dialog2 = builder.create();
								dialog2.show();
							}
							
						}else{
							SharedPreferences.Editor editor = settings.edit();
							editor.putBoolean("FindMe", chka.isChecked());
							editor.putBoolean("FindMeSound", chkb.isChecked());
							editor.commit();
						}
                        
						refFindMe();
                    }
                });
		builder.setNegativeButton(mContext.getString(R.string.dialog_cancel), null).show();

	
	}
	
	/**
	 * Sends {0x06, 0xaa} on the calling thread only while "telIncome" is on (default true).
	 */
	void SendTelIn() {
		SharedPreferences settings = getSharedPreferences(STORE_NAME, MODE_PRIVATE);
		Boolean val = settings.getBoolean("telIncome", true);

		if (val) {
			byte[] dt = { 0, 0 };
			dt[0] = 0x06;
			dt[1] = (byte) 0xaa;
			app.mainActivity.mBLeService.writeData(dt);
		}

	}
	
	/**
	 * Sends {0x07, 0xaa} on the calling thread only while "msgIncome" is on (default true).
	 */
	void SendMsgIn() {
		SharedPreferences settings = getSharedPreferences(STORE_NAME, MODE_PRIVATE);
		Boolean val = settings.getBoolean("msgIncome", true);

		if (val) {
			byte[] dt = { 0, 0 };
			dt[0] = 0x07;
			dt[1] = (byte) 0xaa;
			app.mainActivity.mBLeService.writeData(dt);
		}
	}
	
	/**
	 * Request codes 11 here and 12 below have no case in onActivityResult.
	 */
	void setSitPrompt() {
		startActivityForResult(new Intent(SportsSettingsActivity.this, SitPromptActivity.class), 11);

	}
	
	void setMeadPrompt() {
		startActivityForResult(new Intent(SportsSettingsActivity.this, MeadPromptActivity.class), 12);
	}

	/**
	 * Dispatches on the request code alone; resultCode and data are not read, so each case also
	 * runs when the child screen was cancelled.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case REQUEST_SELECT_DEVICE:
			app.mainActivity.mBLeService.mAutoConnect = true;
			break;

		case 13:
			
			app.mainActivity.mBLeService.m_isDfuMode = false;
			
			break;
			
		case 20:
			app.mainActivity.mBLeService.old_week = 0xfe;
			break;
		// Opens the message settings screen after the user returns from the system
		// notification-listener settings.
		case 118:
			startActivityForResult(new Intent(
					SportsSettingsActivity.this, MessageNotifySettingsActivity.class), 21);
			
			break;
		default:
			break;
		}

	}

	/**
	 * On the first run, detected by the "bleSettings" flag being absent or false, writes all
	 * defaults in one commit, then fills the heart switch and the time-mode and unit rows.
	 */
	void initTable() {

		SharedPreferences settings = getSharedPreferences(STORE_NAME, MODE_PRIVATE);
		Boolean val = settings.getBoolean("bleSettings", false);

		if (val == false) {
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("bleSettings", true);
			
			editor.putString("syncstatus", getString(R.string.no_sync));
			editor.putInt("wish", 0);
			editor.putInt("present", 0);
			editor.putInt("displayTime", 5);
			editor.putInt("hrmson", 2);
			editor.putInt("AlertTimeHour", 0);
			editor.putInt("AlertTimeMinute", 0);
			editor.putBoolean("SWAlertTime", true);
			editor.putInt("sitInterval", 0);
			editor.putInt("sitStartTime", 0);
			editor.putInt("sitEndTime", 0);
			editor.putInt("meadInterval", 0);
			editor.putInt("meadStartTime", 0);
			editor.putInt("meadEndTime", 0);
			editor.putBoolean("alldayheart", false);
			editor.putInt("timemode", 1);
			editor.putInt("unit", 0);
			editor.putInt("bodyHeight", 165);
			editor.putInt("bodyWeight", 65);
			editor.putInt("age", 30);
			editor.putInt("sex", 0);
			editor.putInt("goal", 10000);
			editor.putInt("bloodsbp", 120);
			editor.putInt("blooddbp", 80);
			editor.putInt("social", 255);
			editor.putBoolean("telIncome", true);
			editor.putBoolean("msgIncome", true);
			editor.putBoolean("SWIMAPhone", true);
			editor.putString("IMAPhone", "0");
			editor.putBoolean("FindMe", false);
			
			editor.putInt("powersave", 4);
			
			editor.putBoolean("FindMeSound", false);
			editor.commit();
		}

		// The default true here applies only if the key is missing; after seeding, the stored
		// value starts as false.
		val = settings.getBoolean("alldayheart", true);
		esb_hr_allday.setStatus(val);
		
		String[] stringArray_tm = getResources().getStringArray(R.array.timemode);
		int id = settings.getInt("timemode", 1);
		TextView tv_tm = (TextView) findViewById(R.id.tv_settings_timemode);
		// Indexes the array by the stored value, which must lie inside R.array.timemode (and
		// R.array.unit below).
		tv_tm.setText(stringArray_tm[id]);
		
		String[] stringArray_unit = getResources().getStringArray(R.array.unit);
		id = settings.getInt("unit", 0);
		TextView tv_unit = (TextView) findViewById(R.id.tv_settings_unit);
		tv_unit.setText(stringArray_unit[id]);
	}

	/**
	 * List adapter where entries that also appear in splitData render as disabled group headers,
	 * and all others as setting items.
	 */
	public class sAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private List<Map<String, Object>> listData;
		private List<Map<String, Object>> splitData;

		public sAdapter(Context context, List<Map<String, Object>> listData, List<Map<String, Object>> splitData) {

			this.mInflater = LayoutInflater.from(context);
			this.listData = listData;
			this.splitData = splitData;

		}

		@Override
		public int getCount() {
			return listData.size();
		}

		@Override
		public Object getItem(int position) {
			return listData.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public boolean isEnabled(int position) {

			// contains compares maps with equals, so an item map with the same entries as a header
			// map would also count as a header.
			if (splitData.contains(listData.get(position))) {
				return false;
			}
			return super.isEnabled(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (splitData.contains(listData.get(position))) {
				// A fresh view is inflated on every call, so the header and item layouts never get
				// swapped through convertView.
				convertView = mInflater.inflate(R.layout.settings_group, null);

			} else {
				convertView = mInflater.inflate(R.layout.settings_items, null);
			}

			TextView title = (TextView) convertView.findViewById(R.id.itemTitle);
			// Each entry must hold non-null "itemTitle", "value" and "unit" values, because
			// toString is called on each.
			String st = listData.get(position).get("itemTitle").toString();
			title.setText(st);

			TextView value = (TextView) convertView.findViewById(R.id.value);
			st = listData.get(position).get("value").toString();
			value.setText(st);

			TextView unit = (TextView) convertView.findViewById(R.id.unit);
			String st1 = listData.get(position).get("unit").toString();
			unit.setText(st1);

			ImageView img = (ImageView) convertView.findViewById(R.id.imagehead);
			// "imagehead" must be an Integer resource id; the cast and unboxing fail on any other
			// type or on null.
			Integer iid = (Integer) listData.get(position).get("imagehead");
			img.setImageResource(iid);

			return convertView;
		}

	}

	/**
	 * Empty listener, so the anonymous subclass in onCreate only needs to override onChecked.
	 */
	private class MyEasyOnOpenedListener implements EasySwitchButton.OnOpenedListener {
		// Caution 组件变化的时候，会执行该方法
		@Override
		public void onChecked(View v, boolean isOpened) {
		}
	}

	// Check that Notification Access is Enabled
	private boolean isEnabled() {
	    // Returns true when any entry in the colon-separated listener list parses to a component
	    // in this package; a null or empty setting, or entries that fail to parse, give false.
	    String pkgName = getPackageName();
	    final String flat = Settings.Secure.getString(getContentResolver(), ENABLED_NOTIFICATION_LISTENERS);
	    if (!TextUtils.isEmpty(flat)) {
	        final String[] names = flat.split(":");
	        for (int i = 0; i < names.length; i++) {
	            final ComponentName cn = ComponentName.unflattenFromString(names[i]);
	            if (cn != null) {
	                if (TextUtils.equals(pkgName, cn.getPackageName())) {
	                    return true;
	                }
	            }
	        }
	    }
	    return false;
	}

	// 绑定Bluetooth设备
	public void checkBonding() {

		// With a stored address, confirms unbinding: stop RSSI monitoring, disconnect, close,
		// clear m_NeedPair, then poll up to 10 × 100 ms for the link to report disconnected before
		// clearing the address.
		if (app.mainActivity.mBLeService.getAddress() != null &&
				app.mainActivity.mBLeService.getAddress() != "") {
			new AlertDialog.Builder(SportsSettingsActivity.this)
					.setTitle(getString(R.string.txt_bluetooth_removebonding))
					.setCancelable(false)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									if (app.mainActivity.mBLeService.getAddress() != null &&
											app.mainActivity.mBLeService.getAddress() != "") {
										if(app.mainActivity.mBLeService.m_ble.getDevice() != null){
											if(app.mainActivity.mBLeService.m_ble.getDevice().getBondState() == BluetoothDevice.BOND_BONDED){
											}
										}

										app.mainActivity.mBLeService.m_ble.stopMonitoringRssiValue();
										app.mainActivity.mBLeService.m_ble.disconnect();
										app.mainActivity.mBLeService.m_ble.close();
										app.mainActivity.mBLeService.m_ble.m_NeedPair = false;

										// The loop leaves early once disconnected; after about one
										// second it goes on regardless. It runs inside the click
										// handler, so the screen waits for it.
										for (int i=0; i<10; i++){
											try {
												Thread.sleep(100);
											} catch (Exception e) {
											}
											if(app.mainActivity.mBLeService.m_ble.isDisconnected()){
												break;
											}
										}
										
										// After the address is cleared, the row shows it
										// unbound and the closed link disconnected.
										app.mainActivity.mBLeService.saveAddress(null);
										
										UpdateBTStatus();

									}

								}
							}).setNegativeButton(getString(R.string.dialog_cancel), null).show();

		} else {
			
			// With no stored address the scan screen opens without a request code, so unlike
			// connectDevice auto-connect is left as it is.
			startActivity(new Intent(SportsSettingsActivity.this, ScanningActivity.class));
		}
	}

	/**
	 * Reads the saved alarm on a worker thread and sends {0x0c, 0xff, 0xff} when "SWAlertTime" is
	 * set, else {0x0c, hour, minute}; here the default for a missing key is false.
	 */
	void sendAlarmClock() {
		new Thread(new Runnable() {

			@Override
			public void run() {

				byte[] dt3 = { 0, 0, 0 };
				SharedPreferences s = getSharedPreferences(STORE_NAME, MODE_PRIVATE);
				boolean bsw = s.getBoolean("SWAlertTime", false);

				dt3[0] = 0x0c;

				if (bsw) {
					// 关闭闹钟
					dt3[1] = (byte) 0xff;
					dt3[2] = (byte) 0xff;
				} else {
					// 打开闹钟
					dt3[1] = (byte) s.getInt("AlertTimeHour", 0);
					dt3[2] = (byte) s.getInt("AlertTimeMinute", 0);
				}

				app.mainActivity.mBLeService.writeData(dt3);

			}

		}).start();
	}

	/**
	 * Same dialog as setAlertTime, but OK only saves, then delegates sending to sendAlarmClock.
	 * commit is synchronous, so that thread reads the new values.
	 */
	void setAlertclock() {
		LayoutInflater inflater = getLayoutInflater();
		final View layout = inflater.inflate(R.layout.time_dialog_layout,
				(ViewGroup) findViewById(R.id.time_dialog));

		TextView txt = (TextView) layout.findViewById(R.id.text_input_time);
		txt.setText("    " + mContext.getString(R.string.settings_alert_time) + ":");

		TimePicker picker = (TimePicker) layout.findViewById(R.id.timePickerAlert);
		picker.setIs24HourView(true);

		SharedPreferences s = getSharedPreferences(STORE_NAME, MODE_PRIVATE);
		Boolean al = s.getBoolean("SWAlertTime", true);
		CheckBox chk = (CheckBox) layout.findViewById(R.id.checkBoxAlert);
		chk.setText(getString(R.string.settings_off));
		chk.setChecked(al);

		picker.setCurrentHour(s.getInt("AlertTimeHour", 0));
		picker.setCurrentMinute(s.getInt("AlertTimeMinute", 0));

		new AlertDialog.Builder(SportsSettingsActivity.this)
				.setTitle(mContext.getString(R.string.dialog_input))
				.setView(layout)
				.setCancelable(false)
				.setPositiveButton(mContext.getString(R.string.dialog_ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								TimePicker timepicker = (TimePicker) layout
										.findViewById(R.id.timePickerAlert);
								CheckBox cbAlert = (CheckBox) layout
										.findViewById(R.id.checkBoxAlert);

								SharedPreferences settings = getSharedPreferences(STORE_NAME, MODE_PRIVATE);
								Boolean sw = cbAlert.isChecked();

								SharedPreferences.Editor editor = settings.edit();
								editor.putBoolean("SWAlertTime", sw);
								editor.putInt("AlertTimeHour", timepicker.getCurrentHour());
								editor.putInt("AlertTimeMinute", timepicker.getCurrentMinute());
								editor.commit();
								
								sendAlarmClock();

							}

						}).setNegativeButton(mContext.getString(R.string.dialog_cancel), null).show();
	}

	@Override
	public void onClick(View v) {

		// Each case maps a layout row id to its handler; the sit row starts SitPromptActivity
		// inline with the same code 11 as setSitPrompt.
		switch (v.getId()) {
		case R.id.layout_settings_12hours:
			set12Hours();
			break;
		case R.id.layout_settings_alarmclock:
			setAlertclock();
			break;
		case R.id.layout_settings_bluetooth:
			checkBonding();
			break;
		case R.id.layout_settings_notify:
			setNoftifyTime();
			break;
		case R.id.layout_settings_notify_text:
			setNoftifyMessage();
			break;
		case R.id.layout_settings_reset:
			factory_reset();
			break;
		case R.id.layout_settings_screensave:
			setDisplayTime();
			break;
		case R.id.layout_settings_sit:
			startActivityForResult(new Intent(SportsSettingsActivity.this, SitPromptActivity.class), 11);
			break;
		case R.id.layout_settings_mead:
			setMeadPrompt();
			break;
		case R.id.layout_settings_sync:
			// A resync is requested only when the static service exists and the link is not
			// disconnected: the three static old_ markers are set to 255 and the start text is
			// saved as the sync status.
			if (SportsMainActivity.mBLeService != null && !SportsMainActivity.mBLeService.m_ble.isDisconnected()) {
				BluetoothLeService.old_day = 255;
				BluetoothLeService.old_week = 255;
				BluetoothLeService.old_hours = 255;
				SportsMainActivity.mBLeService.saveSyncStatus(getString(R.string.txt_sync_start));
			}
			break;
		case R.id.layout_settings_unit:
			setUnit();
			break;
		case R.id.layout_settings_upgrade:
			deviceFirmwareUpdate();
			break;
		case R.id.layout_settings_userinfo:
			// Started without a request code, so onActivityResult is not called for this screen.
			startActivity(new Intent(SportsSettingsActivity.this, SportsUserInfoActivity.class));
			break;
		case R.id.layout_settings_ver:
			About();
			break;
		default:
			break;
		}
	}

	@Override
	public void onSwitchChanged(SlideSwitch obj, int status) {
		// Reads the switch id and does nothing with it.
		obj.getId();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false for every key without calling the superclass, so neither BaseActivity's
		// nor Activity's own key-down handling runs here.
		return false;
	}
	
}
