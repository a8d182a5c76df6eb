/*
 * Shows and edits the wearer's profile for a Bluetooth bracelet: step goal, age, sex, height,
 * weight, a BMI class and a training heart-rate range. All values live in the bleSettings
 * preferences file, with height in centimetres and weight in kilograms. refUI reads them and
 * converts to inches and pounds when the stored unit flag is not 0. Each edit dialog checks the
 * entered number against a range, commits it, refreshes its label and sends a short command to the
 * bracelet on a new thread, through the service held by app.mainActivity. The activity is stored
 * on BleApp while alive, and onResume reruns refUI.
 */
package com.norveno.fit.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.norveno.fit.R;
import com.norveno.fit.blebracelet.UnitTransformUtil;
import com.norveno.fit.ui.TitleActivity;

public class SportsUserInfoActivity extends TitleActivity implements
		DialogInterface.OnClickListener {
	private final String TAG = "UserInfoActivity";
	/**
	 * Name of the preferences file that holds every profile value and the unit flag read here.
	 */
	public static final String STORE_NAME = "bleSettings";
	private Context mContext = null;
	TextView tv_Weight, tv_Height, tv_Age, tv_Sex, tv_Goal, tv_BMI, tv_Heart, tv_sex_icon;
	/**
	 * tmp_val carries the last accepted dialog number to the send threads; content_id holds the
	 * sex index picked in the spinner until OK is pressed.
	 */
	int tmp_val, content_id;
	BleApp app;

	private void setupViews() {
		this.setTitle(R.string.title_activity_sports_contents);
		this.showBackwardView(R.string.button_backward, true);
	}

	@Override
	protected void onBackward(android.view.View backwardView) {
		super.onBackward(backwardView);
		this.finish();
	}

	/**
	 * The layout must be set before refUI, which finds every row view by id and reads the bracelet
	 * service through app.mainActivity.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.activity_sports_userinfo);
		setupViews();
		mContext = getApplicationContext();
		app = (BleApp) getApplicationContext();
		// Kept on the application object until onDestroy clears it.
		app.sportsuserinfoActivity = this;
		refUI();
	}

	/**
	 * Rebuilds every row from the preferences file, using 10000 steps, age 30, sex index 0, 170 cm
	 * and 68 kg when a key is absent.
	 */
	public void refUI() {
		SharedPreferences settings = getSharedPreferences(STORE_NAME, MODE_PRIVATE);
		// Unit flag: 0 shows metric labels, any other value shows inches and pounds.
		int unit = settings.getInt("unit", 0);
		tv_sex_icon = (TextView) findViewById(R.id.text_sex_name);
		refSexIcon();
		tv_Goal = (TextView) findViewById(R.id.txt_userinfo_goal);
		int goal = settings.getInt("goal", 10000);
		tv_Goal.setText(String.valueOf(goal) + " "
				+ getString(R.string.txt_unit_steps));
		tv_Age = (TextView) findViewById(R.id.txt_userinfo_age);
		int age = settings.getInt("age", 30);
		tv_Age.setText(String.valueOf(age) + " "
				+ getString(R.string.txt_unit_age));
		tv_Sex = (TextView) findViewById(R.id.txt_userinfo_sex);
		String[] st = getResources().getStringArray(R.array.sex);
		int id = settings.getInt("sex", 0);
		// The stored index picks the label from the sex string array, so it must stay within that
		// array.
		tv_Sex.setText(st[id]);
		tv_Height = (TextView) findViewById(R.id.txt_userinfo_height);
		int h = settings.getInt("bodyHeight", 170);
		if (unit == 0) {
			tv_Height.setText(String.valueOf(h) + " "
					+ getString(R.string.txt_unit_height));
		} else {
			// Metric centimetres are shown as inches, rounded as the height dialog does: 170 *
			// 0.3937 = 66.9, shown as 67.
			h = (int) Math.round(h * 0.39370078740157477);
			tv_Height.setText(String.valueOf(h) + " "
					+ getString(R.string.txt_unit_height_en));
		}
		tv_Weight = (TextView) findViewById(R.id.txt_userinfo_weight);
		int w = settings.getInt("bodyWeight", 68);
		if (unit == 0) {
			tv_Weight.setText(String.valueOf(w) + " "
					+ getString(R.string.txt_unit_weight));
		} else {
			// Kilograms are shown as pounds, rounded as the weight dialog does: 68 * 2.2046 = 149.9,
			// shown as 150.
			w = (int) Math.round(w * 2.204585537918871);
			tv_Weight.setText(String.valueOf(w) + " "
					+ getString(R.string.txt_unit_weight_en));
		}
		tv_BMI = (TextView) findViewById(R.id.txt_userinfo_bmi);
		tv_Heart = (TextView) findViewById(R.id.txt_userinfo_bestheart);
		// Both labels are looked up first because updateBMI_label writes to them.
		updateBMI_label();
		
		// The menses row applies only to device type DEVICE_ID_H095D. The blood row applies to
		// type DEVICE_ID_YBT or to any device that reports m_blood_meas == 1. These lookups assume
		// app.mainActivity and its service are already set.
		if(app.mainActivity.mBLeService.devcie_type_id == BluetoothLeService.DEVICE_ID_H095D){
		refMenses();
		}
		else{
		LinearLayout lly =(LinearLayout)findViewById(R.id.layout_userinfo_TABLE_d);
		lly.setVisibility(View.GONE);	
		}
		if(app.mainActivity.mBLeService.devcie_type_id == BluetoothLeService.DEVICE_ID_YBT || app.mainActivity.mBLeService.m_blood_meas == 1){
			refBlood();
			}
			else{
			LinearLayout lly =(LinearLayout)findViewById(R.id.layout_userinfo_TABLE_e);
			lly.setVisibility(View.GONE);	
			}
	}
	
	/**
	 * Applies the same device test as refUI to the blood row alone.
	 */
	public void refBlood(){
		LinearLayout lly =(LinearLayout)findViewById(R.id.layout_userinfo_TABLE_e);
		if(app.mainActivity.mBLeService.devcie_type_id != BluetoothLeService.DEVICE_ID_YBT && app.mainActivity.mBLeService.m_blood_meas != 1){
			lly.setVisibility(View.GONE);	
		}
		else{
			lly.setVisibility(View.VISIBLE);	
		}
	}

	/**
	 * Shows the menses row only when the stored sex index is 1; any other index hides it.
	 */
	public void refMenses() {
		LinearLayout lly = (LinearLayout) findViewById(R.id.layout_userinfo_TABLE_d);
		SharedPreferences settings = getSharedPreferences(STORE_NAME, MODE_PRIVATE);
		int id = settings.getInt("sex", 0);
		if (id == 1){
			lly.setVisibility(View.VISIBLE);
		}
		else{
			lly.setVisibility(View.GONE);
		}
	}

	/**
	 * Passes the stored kilograms and centimetres to UnitTransformUtil.getBMILevel and uses the
	 * returned level as an index into the bmi string array.
	 */
	public String getBMI() {
		SharedPreferences settings = getSharedPreferences(STORE_NAME, MODE_PRIVATE);
		int h = settings.getInt("bodyHeight", 170);
		int w = settings.getInt("bodyWeight", 68);				
		int level = UnitTransformUtil.getBMILevel(w,h);
		String[] st = getResources().getStringArray(R.array.bmi);
		return st[level];
	}

	/**
	 * Maximum heart rate as 220 minus the stored age, for example 190 at the default age of 30.
	 */
	private float getMaxHrRate() {
		SharedPreferences settings = getSharedPreferences(STORE_NAME, MODE_PRIVATE);
		int age = settings.getInt("age", 30);

		return 220 - age;
	}
	
	/**
	 * When the string has a dot, the part up to and including the dot is removed to get the
	 * fraction, which is padded with a zero and cut to two digits without rounding: 0.5 gives 0.50
	 * and 12.345 gives 12.34. The strings passed by updateBMI_label have no dot, so this branch
	 * does not apply to them.
	 */
	public String formateRate(String rate)
	{
		if(rate.indexOf(".") != -1)
		{
			int num = rate.indexOf(".");
			String dianAfter = rate.substring(0, num +1);
			String afterData = rate.replace(dianAfter, "");
			if(afterData.length() < 2)
			{
				afterData = afterData + "0";
			}
			rate = rate.substring(0, num) + "." + afterData.substring(0, 2);
		} else if(rate == "1")
		{
			rate = "100";
		}
		return rate;
	}

	/**
	 * Fills the BMI label and a heart-rate range of 60 to 75 percent of the maximum. Each bound is
	 * cut to its integer part by keeping the text before the dot that String.valueOf writes for a
	 * double: at age 30, 114.0 and 142.5 give 114-142.
	 */
	public void updateBMI_label() {
		double heart = getMaxHrRate();		
		double hr_low = heart * 0.6;
		double hr_hi = heart * 0.75;
		String low = String.valueOf(hr_low);
		String hi  = String.valueOf(hr_hi);
		int pos = low.indexOf(".");
		String low_after = low.substring(0, pos);
		pos = hi.indexOf(".");
		String hi_after = hi.substring(0,pos);
		tv_BMI.setText(getBMI());
		tv_Heart.setText(formateRate(low_after) + "-" + formateRate(hi_after));
	}

	/**
	 * Removes this activity from the application object once it is destroyed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		app.sportsuserinfoActivity = null;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Also runs right after onCreate, so the rows are rebuilt on first start and again on return
	 * from the menses or blood screens.
	 */
	@Override
	public void onResume() {
		super.onResume();

		refUI();
		refBlood();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(DialogInterface arg0, int arg1) {
	}

	/**
	 * Routes taps by view id to the matching edit dialog or screen; the back button id finishes
	 * the activity.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_userinfo_goal:
			setGoal();
			break;

		case R.id.layout_userinfo_age:
			setAge();
			break;

		case R.id.layout_userinfo_sex:
			setSex();
			break;

		case R.id.layout_userinfo_height:
			setHeight();
			break;

		case R.id.layout_userinfo_weight:
			setWeight();
			break;

		case R.id.layout_userinfo_menses:
			setMenses();
			break;
		case R.id.layout_userinfo_blood:
			setBlood();
			break;
		case R.id.button_backward:
			this.finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Asks for a height in centimetres, or in inches when the unit flag is 1, and always saves
	 * centimetres.
	 */
	void setHeight() {
		LayoutInflater inflater = getLayoutInflater();
		final View layout = inflater.inflate(R.layout.input_dialog_layout,
				(ViewGroup) findViewById(R.id.input_dialog));

		TextView txt = (TextView) layout.findViewById(R.id.text_input_number);
		txt.setText("    " + mContext.getString(R.string.settings_height) + ":");

		new AlertDialog.Builder(this)
				.setTitle(mContext.getString(R.string.dialog_input))
				.setView(layout)
				.setPositiveButton(mContext.getString(R.string.dialog_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								{
									EditText num = (EditText) layout
											.findViewById(R.id.edit_input_number);
									String st = num.getText().toString();
									// An empty entry closes the dialog without saving or sending
									// anything.
									if (st.equals(""))
										return;
									tmp_val = Integer.valueOf(st);
									// 80..255 is checked on centimetres, also for inches typed
									int cm = getSharedPreferences(STORE_NAME, MODE_PRIVATE).getInt("unit", 0) == 1 ? (int) Math.round(tmp_val * 2.54) : tmp_val;
									// For example 70 in becomes 178 cm and passes, while 30 in
									// becomes 76 cm and is refused with the height alert.
									if (cm >= 80 && cm <= 255) {
										SharedPreferences settings = getSharedPreferences(
												STORE_NAME, MODE_PRIVATE);

										int unit = settings.getInt("unit", 0);
										// unit=0 : metric
										if (unit == 1) {
											double v;
											// An imperial entry is taken as inches and stored as
											// centimetres, for example 70 in * 2.54 = 177.8,
											// rounded to 178.
											v = tmp_val * 2.54;
											tmp_val = (int) Math.round(v);
										}
										SharedPreferences.Editor editor = settings
												.edit();
										editor.putInt("bodyHeight", tmp_val);
										editor.commit();

										// Read back from storage, so the label shows the committed
										// value.
										int h = settings.getInt("bodyHeight",
												170);
										if (unit == 0) {
											tv_Height.setText(String.valueOf(h)
													+ getString(R.string.txt_unit_height));
										} else {
											// The display converts back with rounding, as refUI
											// does, so 178 cm shows as 70 in.
											h = (int) (Math.round(h * 0.39370078740157477));
											tv_Height
													.setText(String.valueOf(h)
															+ getString(R.string.txt_unit_height_en));
										}
										// BMI depends on the new height, so it is recomputed.
										updateBMI_label();
										// Sends command byte 0x04 and the height in centimetres
										// off the UI thread; the byte cast keeps the low eight
										// bits, so values up to 255 fit, for example 178 goes as
										// 0xB2.
										new Thread(new Runnable() {
											public void run() {
												byte[] dt4 = { 0, 0 };
												dt4[0] = 0x04;
												dt4[1] = (byte) tmp_val;	
												app.mainActivity.mBLeService.writeData(dt4);
											}
										}).start();
									} else {
										showAlertBox(
												getString(R.string.str_prompt),
												getString(R.string.bodyheight_alarm));
									}
								}
							}
						})
				.setNegativeButton(mContext.getString(R.string.dialog_cancel),
						null).show();
	}

	/**
	 * Asks for a weight in kilograms, or pounds when the unit flag is 1, and saves kilograms.
	 */
	void setWeight() {
		LayoutInflater inflater = getLayoutInflater();
		final View layout = inflater.inflate(R.layout.input_dialog_layout,
				(ViewGroup) findViewById(R.id.input_dialog));

		TextView txt = (TextView) layout.findViewById(R.id.text_input_number);
		txt.setText("    " + mContext.getString(R.string.settings_weight)
				+ ":");

		new AlertDialog.Builder(this)
				.setTitle(mContext.getString(R.string.dialog_input))
				.setView(layout)
				.setPositiveButton(mContext.getString(R.string.dialog_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								EditText num = (EditText) layout
										.findViewById(R.id.edit_input_number);
								String st = num.getText().toString();
								if (st.equals(""))
									return;
								SharedPreferences settings = getSharedPreferences(
										STORE_NAME, MODE_PRIVATE);
								int unit = settings.getInt("unit", 0);

								tmp_val = Integer.valueOf(st);
								// The range is checked on the typed number before conversion, so
								// in pound mode 10 to 255 lb is accepted and stored as 5 to 116
								// kg.
								if (tmp_val >= 10 && tmp_val <= 255) {
									if (unit == 1) {
										// Pounds to kilograms, for example 150 * 0.4536 = 68.04,
										// stored as 68.
										double tmp_en = tmp_val * 0.4536;
										tmp_val = (int) Math.round(tmp_en);
									}
									SharedPreferences.Editor editor = settings
											.edit();
									editor.putInt("bodyWeight", tmp_val);
									editor.commit();
									
																
									// Here tmp_val is reloaded from storage in kilograms before
									// the display conversion. In imperial mode it is then
									// overwritten with the rounded pounds for the label; the
									// thread below sends the stored kilograms.
									tmp_val = settings.getInt("bodyWeight", 68);
									if(unit == 1)
									{
										double tmp_en = tmp_val * 2.204585537918871;
										tmp_val = (int)Math.round(tmp_en); 
										tv_Weight.setText(String.valueOf(tmp_val)
												+ getString(R.string.txt_unit_weight_en));
									} else
									{
										tv_Weight.setText(String.valueOf(tmp_val)
												+ getString(R.string.txt_unit_weight));
									}
								
									updateBMI_label();

									// Command 0x05 carries the stored kilograms as one byte.
									new Thread(new Runnable() {
										public void run() {
											byte[] dt3 = { 0, 0 };
											dt3[0] = 0x05;
											dt3[1] = (byte) settings.getInt("bodyWeight", 68);
												app.mainActivity.mBLeService
														.writeData(dt3);
										}
									}).start();
								} else {
									showAlertBox(
											getString(R.string.str_prompt),
											getString(R.string.bodyweight_alarm));
								}
							}
						})
				.setNegativeButton(mContext.getString(R.string.dialog_cancel),
						null).show();
	}



	/**
	 * Opens the menses screen with request code 111; onResume refreshes the rows on return.
	 */
	void setMenses() {
		Intent intent = new Intent(SportsUserInfoActivity.this,
				MensesActivity.class);
		startActivityForResult(intent, 111);
	}
	/**
	 * Opens the blood screen with request code 112; onResume refreshes the rows on return.
	 */
	void setBlood() {
		Intent intent = new Intent(SportsUserInfoActivity.this,
				BloodActivity.class);
		startActivityForResult(intent, 112);
	}
	/**
	 * Accepts ages 5 to 100, stores the age, redraws the heart-rate range and sends the age with
	 * command 0x2C.
	 */
	void setAge() {
		LayoutInflater inflater = getLayoutInflater();
		final View layout = inflater.inflate(R.layout.input_dialog_layout,
				(ViewGroup) findViewById(R.id.input_dialog));

		TextView txt = (TextView) layout.findViewById(R.id.text_input_number);
		txt.setText("    " + mContext.getString(R.string.settings_age_txt)
				+ ":");

		new AlertDialog.Builder(this)
				.setTitle(mContext.getString(R.string.dialog_input))
				.setView(layout)
				.setPositiveButton(mContext.getString(R.string.dialog_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								EditText num = (EditText) layout
										.findViewById(R.id.edit_input_number);
								if (num.getText().toString().equals(""))
									return;
								tmp_val = Integer.valueOf(num.getText()
										.toString());
								if (tmp_val >= 5 && tmp_val <= 100) {
									// byteValue leaves 5 to 100 unchanged, since that whole range
									// fits in a signed byte.
									tmp_val = Integer.valueOf(
											num.getText().toString())
											.byteValue();
									SharedPreferences settings = getSharedPreferences(
											STORE_NAME, MODE_PRIVATE);
									SharedPreferences.Editor editor = settings
											.edit();
									editor.putInt("age", tmp_val);
									editor.commit();

									int age = settings.getInt("age", 30);
									tv_Age.setText(String.valueOf(age)
											+ getString(R.string.txt_unit_age));
									// The heart-rate range is derived from age, so it is refreshed
									// here.
									updateBMI_label();
									new Thread(new Runnable() {
										public void run() {
											byte[] dt3 = { 0, 0 };
											dt3[0] = 0x2C;
											dt3[1] = (byte) tmp_val;
												app.mainActivity.mBLeService
														.writeData(dt3);
										}
									}).start();
								} else {
									showAlertBox(
											getString(R.string.str_prompt),
											getString(R.string.age_alarm));
								}
							}
						})
				.setNegativeButton(mContext.getString(R.string.dialog_cancel),
						null).show();
	}

	/**
	 * Offers the sex labels in a spinner that starts on the stored index and saves the choice only
	 * on OK.
	 */
	void setSex() {
		LayoutInflater inflater = getLayoutInflater();
		final View layout = inflater.inflate(R.layout.select_wish_layout,
				(ViewGroup) findViewById(R.id.select_wish_dialog));

		TextView txt = (TextView) layout
				.findViewById(R.id.text_select_number);
		txt.setText("    " + mContext.getString(R.string.settings_sex_txt)
				+ ":");

		Spinner spin = (Spinner) layout.findViewById(R.id.Spinner1);
		ArrayAdapter<String> adapter_s = new ArrayAdapter<String>(
				SportsUserInfoActivity.this,
				android.R.layout.simple_spinner_item, getResources()
						.getStringArray(R.array.sex));
		adapter_s
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spin.setAdapter(adapter_s);
		SharedPreferences settings = getSharedPreferences(STORE_NAME, MODE_PRIVATE);
		// content_id starts from storage, so pressing OK without touching the spinner keeps the
		// current value.
		content_id = settings.getInt("sex", 0);
		spin.setSelection(content_id);

		spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				content_id = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		new AlertDialog.Builder(this)
				.setTitle(mContext.getString(R.string.wish_select_prompt))
				.setView(layout)
				.setPositiveButton(mContext.getString(R.string.dialog_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

								SharedPreferences settings = getSharedPreferences(
										STORE_NAME, MODE_PRIVATE);
								SharedPreferences.Editor editor = settings
										.edit();
								editor.putInt("sex", content_id);
								editor.commit();

								String[] st = getResources().getStringArray(
										R.array.sex);
								int id = settings.getInt("sex", 0);
								tv_Sex.setText(st[id]);
								
								// The menses row is reshown only for device type DEVICE_ID_H095D. There,
								// refMenses shows it only when sex index 1 is selected.
								if(app.mainActivity.mBLeService.devcie_type_id == BluetoothLeService.DEVICE_ID_H095D){
									refMenses();
									}
									else{
									LinearLayout lly =(LinearLayout)findViewById(R.id.layout_userinfo_TABLE_d);
									lly.setVisibility(View.GONE);	
									}
								// Command 0x2D carries the chosen index.
								new Thread(new Runnable() {
									public void run() {
										byte[] dt4 = { 0, 0 };
										dt4[0] = 0x2D;
										dt4[1] = (byte) content_id;
										app.mainActivity.mBLeService.writeData(dt4);
									}
								}).start();
								// The icon follows the newly stored index.
								refSexIcon();
							}
						})
				.setNegativeButton(mContext.getString(R.string.dialog_cancel),
						null).show();
	}

	/**
	 * Prefills the current goal and accepts 1000 to 65000 steps, a range that fits in two bytes.
	 */
	private void setGoal() {
		LayoutInflater inflater = getLayoutInflater();
		final View layout = inflater.inflate(R.layout.input_dialog_layout,
				(ViewGroup) findViewById(R.id.input_dialog));

		TextView txt = (TextView) layout.findViewById(R.id.text_input_number);
		txt.setText("    " + mContext.getString(R.string.settings_goal) + ":");

		EditText num = (EditText) layout
				.findViewById(R.id.edit_input_number);
		SharedPreferences settings = getSharedPreferences(STORE_NAME, MODE_PRIVATE);
		int goal = settings.getInt("goal", 10000);
		num.setText(String.valueOf(goal));

		new AlertDialog.Builder(this)
				.setTitle(mContext.getString(R.string.dialog_input))
				.setView(layout)
				.setPositiveButton(mContext.getString(R.string.dialog_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								EditText num = (EditText) layout
										.findViewById(R.id.edit_input_number);
								// An empty entry closes the dialog with the stored goal unchanged.
								if (num.getText().toString().equals(""))
									return;
								
								int x = Integer.valueOf(num.getText().toString());
								
								if (x >= 1000 && x <= 65000) {
									
									tmp_val = Integer.valueOf(num.getText()
											.toString());

								SharedPreferences settings = getSharedPreferences(
										STORE_NAME, MODE_PRIVATE);
								SharedPreferences.Editor editor = settings
										.edit();
								editor.putInt("goal", tmp_val);
								editor.commit();

								int goal = settings.getInt("goal", 10000);
								tv_Goal.setText(String.valueOf(goal)
										+ getString(R.string.txt_unit_steps));

								// Command 0x26 sends the goal high byte then low byte: 10000 goes
								// as 39 and 16, since 39 * 256 + 16 = 10000.
								new Thread(new Runnable() {
									public void run() {
										byte[] dt3 = { 0, 0, 0 };
										dt3[0] = 0x26;
										dt3[1] = (byte) (tmp_val / 256);
										dt3[2] = (byte) (tmp_val % 256);
											app.mainActivity.mBLeService
													.writeData(dt3);
									}
								}).start();
							}
								else
								{
									showAlertBox(
											getString(R.string.str_prompt),
											getString(R.string.goal_alarm));

								}
							}

						})
				.setNegativeButton(mContext.getString(R.string.dialog_cancel),
						null).show();
	}

	/**
	 * Index 0 shows the male icon; any other stored index shows the female icon.
	 */
	private void refSexIcon() {
		SharedPreferences settings = getSharedPreferences(STORE_NAME, MODE_PRIVATE);
		int id = settings.getInt("sex", 0);
		if (id == 0) {
			tv_sex_icon.setBackgroundResource(R.drawable.hp_userinfo_male);
		} else {
			tv_sex_icon.setBackgroundResource(R.drawable.hp_userinfo_female);
		}
	}
	
	/**
	 * Information dialog shown for out-of-range input; its Ok button only closes it.
	 */
	private void showAlertBox(String title,String msg) {
	    AlertDialog.Builder alertbox = new AlertDialog.Builder(this);

	    alertbox.setMessage(msg);
	    alertbox.setTitle(title);
	    alertbox.setIcon(android.R.drawable.ic_dialog_info);
	    alertbox.setNeutralButton("Ok",
	            new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface arg0, int arg1) {
	                }
	    });
	     alertbox.show();

	}
}
