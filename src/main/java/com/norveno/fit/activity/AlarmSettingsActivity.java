/*
 * Edits one repeating alarm stored as a packed long in NotifySettingsActivity's static fields,
 * picked by the static byte_curr_id, which must be set before this screen starts. onCreate builds
 * the views, then decodes the chosen value into the time picker and seven day check boxes. OK
 * re-encodes them into the same field and returns byte_curr_id as the result code, while Cancel
 * finishes without touching the field. Bits 8 to 14 hold the days, bits 16 to 23 the hour and bits
 * 24 to 31 the minute; bits 0 to 7 pass through unchanged.
 */
package com.norveno.fit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TimePicker;

import com.norveno.fit.R;
import com.norveno.fit.ui.TitleActivity;

public class AlarmSettingsActivity extends TitleActivity {
	TimePicker tpTime;
	BleApp app;

	/**
	 * Box i mirrors bit 8+i of the stored value, so chkWeek0 is 0x100 and chkWeek6 is 0x4000.
	 */
	CheckBox chkWeek0;
	CheckBox chkWeek1;
	CheckBox chkWeek2;
	CheckBox chkWeek3;
	CheckBox chkWeek4;
	CheckBox chkWeek5;
	CheckBox chkWeek6;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before the findViewById calls, because it sets the content view; without it
		// every lookup below returns null.
		setupViews();
		chkWeek0 = (CheckBox) findViewById(R.id.checkBoxWeek0);
		chkWeek1 = (CheckBox) findViewById(R.id.checkBoxWeek1);
		chkWeek2 = (CheckBox) findViewById(R.id.checkBoxWeek2);
		chkWeek3 = (CheckBox) findViewById(R.id.checkBoxWeek3);
		chkWeek4 = (CheckBox) findViewById(R.id.checkBoxWeek4);
		chkWeek5 = (CheckBox) findViewById(R.id.checkBoxWeek5);
		chkWeek6 = (CheckBox) findViewById(R.id.checkBoxWeek6);
		tpTime = (TimePicker) findViewById(R.id.startTimePicker);
		app = (BleApp) getApplicationContext();

		// 取消按钮
		Button btn = (Button) findViewById(R.id.layout_cancel);
		btn.setText(getString(R.string.button_cancel_text));
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No result is set, so the caller gets RESULT_CANCELED and the static field keeps
				// its old value.
				finish();
			}
		});
		// 確認按钮
		Button btn2 = (Button) findViewById(R.id.layout_ok);
		btn2.setText(getString(R.string.button_ok_text));
		btn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveValue(); // 保存してからの警報処理

				// The result code is the alarm id itself rather than RESULT_OK, and the intent
				// carries no extras, so the id is the only data returned.
				int retcode = NotifySettingsActivity.byte_curr_id;
				Intent intent =
						new Intent(AlarmSettingsActivity.this,
								NotifySettingsActivity.class);

				AlarmSettingsActivity.this.setResult(retcode, intent);
				finish();
			}
		});
		// Runs only after every view has been found, because both helpers write to tpTime and the
		// check boxes.
		setTimeValue();
		setCheckBoxValue();
	}

	/**
	 * Sets the layout and picks the title from byte_curr_id; an id matching none of the ten
	 * constants leaves the title unset.
	 */
	private void setupViews() {
		setContentView(R.layout.alarm_settings_items);
		showBackwardView(R.string.button_backward, false);

		switch (NotifySettingsActivity.byte_curr_id) {
		case NotifySettingsActivity.ALARM_TYPE_WATCHTV:
			setTitle(getResources().getString(R.string.txt_alarm_watchtv));
			break;
		case NotifySettingsActivity.ALARM_TYPE_PLAYBALL:
			setTitle(getResources().getString(R.string.txt_alarm_playball));
			break;
		case NotifySettingsActivity.ALARM_TYPE_SLEEP:
			setTitle(getResources().getString(R.string.txt_alarm_sleep));
			break;
		case NotifySettingsActivity.ALARM_TYPE_READING:
			setTitle(getResources().getString(R.string.txt_alarm_reading));
			break;
		case NotifySettingsActivity.ALARM_TYPE_GETUP:
			setTitle(getResources().getString(R.string.txt_alarm_getup));
			break;
		case NotifySettingsActivity.ALARM_TYPE_EXERCISE:
			setTitle(getResources().getString(R.string.txt_alarm_exercise));
			break;
		case NotifySettingsActivity.ALARM_TYPE_APPT:
			setTitle(getResources().getString(R.string.txt_alarm_appt));
			break;
		case NotifySettingsActivity.ALARM_TYPE_REGARDS:
			setTitle(getResources().getString(R.string.txt_alarm_regards));
			break;
		case NotifySettingsActivity.ALARM_TYPE_ALARM1:
			setTitle(getResources().getString(R.string.txt_alarm_alarm1));
			break;
		case NotifySettingsActivity.ALARM_TYPE_ALARM2:
			setTitle(getResources().getString(R.string.txt_alarm_alarm2));
			break;
		}
	}
//日がチェック
	private void setCheckBoxValue() {
		long repeat;
		// Each case passes the whole packed value, and setCheckValue reads only bits 8 to 14; an
		// unmatched id leaves the boxes at their layout defaults.
		switch (NotifySettingsActivity.byte_curr_id) {
		case NotifySettingsActivity.ALARM_TYPE_WATCHTV:
			repeat = NotifySettingsActivity.long_alarm_watchtv;
			setCheckValue(repeat);

			break;
		case NotifySettingsActivity.ALARM_TYPE_PLAYBALL:
			repeat = NotifySettingsActivity.long_alarm_playball;
			setCheckValue(repeat);

			break;
		case NotifySettingsActivity.ALARM_TYPE_SLEEP:
			repeat = NotifySettingsActivity.long_alarm_sleep;
			setCheckValue(repeat);

			break;
		case NotifySettingsActivity.ALARM_TYPE_READING:
			repeat = NotifySettingsActivity.long_alarm_reading;
			setCheckValue(repeat);

			break;
		case NotifySettingsActivity.ALARM_TYPE_GETUP:
			repeat = NotifySettingsActivity.long_alarm_getup;
			setCheckValue(repeat);

			break;
		case NotifySettingsActivity.ALARM_TYPE_EXERCISE:
			repeat = NotifySettingsActivity.long_alarm_exercise;
			setCheckValue(repeat);

			break;
		case NotifySettingsActivity.ALARM_TYPE_APPT:
			repeat = NotifySettingsActivity.long_alarm_appt;
			setCheckValue(repeat);

			break;
		case NotifySettingsActivity.ALARM_TYPE_REGARDS:
			repeat = NotifySettingsActivity.long_alarm_regards;
			setCheckValue(repeat);

			break;
		case NotifySettingsActivity.ALARM_TYPE_ALARM1:
			repeat = NotifySettingsActivity.long_alarm_alarm1;
			setCheckValue(repeat);

			break;
		case NotifySettingsActivity.ALARM_TYPE_ALARM2:
			repeat = NotifySettingsActivity.long_alarm_alarm2;
			setCheckValue(repeat);

			break;
		}
	}

	/**
	 * Walks bit from 0x100 to 0x4000 and sets each box both ways, so any state left by the layout
	 * is overwritten. Example: repeat 0x1E070500 has 0x100 and 0x400 set, so boxes 0 and 2 are
	 * checked and the other five are cleared.
	 */
	private void setCheckValue(long repeat) {
		long bit = 0x100;
		for (int i = 0; i < 7; i++) { // 0 1 2 3 4 5 6
			if ((repeat & bit) == bit) {
				switch (i) {
				case 0:
					chkWeek0.setChecked(true);
					break;
				case 1:
					chkWeek1.setChecked(true);
					break;
				case 2:
					chkWeek2.setChecked(true);
					break;
				case 3:
					chkWeek3.setChecked(true);
					break;
				case 4:
					chkWeek4.setChecked(true);
					break;
				case 5:
					chkWeek5.setChecked(true);
					break;
				case 6:
					chkWeek6.setChecked(true);
					break;
				}
			} else {
				switch (i) {
				case 0:
					chkWeek0.setChecked(false);
					break;
				case 1:
					chkWeek1.setChecked(false);
					break;
				case 2:
					chkWeek2.setChecked(false);
					break;
				case 3:
					chkWeek3.setChecked(false);
					break;
				case 4:
					chkWeek4.setChecked(false);
					break;
				case 5:
					chkWeek5.setChecked(false);
					break;
				case 6:
					chkWeek6.setChecked(false);
					break;
				}
			}
			// After the seventh pass bit is 0x8000, which is never tested.
			bit <<= 1;
		}
	}
//時間をセットする（時、分）
	private void setTimeValue() {
		long time;
		// These defaults stay 0 when the id matches no case, so the picker shows 00:00.
		int hr = 0;
		int min = 0;
		// The 24-hour view lets the stored hour, 0 to 23, go straight into the picker.
		tpTime.setIs24HourView(true);
		switch (NotifySettingsActivity.byte_curr_id) {
		case NotifySettingsActivity.ALARM_TYPE_WATCHTV:
			time = NotifySettingsActivity.long_alarm_watchtv;
			// The hour comes from bits 16 to 23: (0x1E070500 & 0xff0000) >> 16 gives 7.
			hr = (int) ((time & 0x00ff0000) >> 16);
			// 0xff000000 is a negative int literal that widens to 0xffffffffff000000L, so this
			// keeps every bit from 24 upward. It yields just the minute only while bits above 31
			// are clear, which saveValue ensures by cutting to 16 bits before adding hour and
			// minute. Example: 0x1E070500 gives 0x1E, which is 30.
			min = (int) ((time & 0xff000000) >> 24);
			break;
		case NotifySettingsActivity.ALARM_TYPE_PLAYBALL:
			time = NotifySettingsActivity.long_alarm_playball;
			hr = (int)  ((time & 0x00ff0000) >> 16);
			min = (int) ((time & 0xff000000) >> 24);
			break;
		case NotifySettingsActivity.ALARM_TYPE_SLEEP:
			time = NotifySettingsActivity.long_alarm_sleep;
			hr = (int)  ((time & 0x00ff0000) >> 16);
			min = (int) ((time & 0xff000000) >> 24);
			break;
		case NotifySettingsActivity.ALARM_TYPE_READING:
			time = NotifySettingsActivity.long_alarm_reading;
			hr = (int) ((time & 0x00ff0000) >> 16);
			min = (int) ((time & 0xff000000) >> 24);
			break;
		case NotifySettingsActivity.ALARM_TYPE_GETUP:
			time = NotifySettingsActivity.long_alarm_getup;
			hr = (int) ((time & 0x00ff0000) >> 16);
			min = (int) ((time & 0xff000000) >> 24);
			break;
		case NotifySettingsActivity.ALARM_TYPE_EXERCISE:
			time = NotifySettingsActivity.long_alarm_exercise;
			hr = (int) ((time & 0x00ff0000) >> 16);
			min = (int) ((time & 0xff000000) >> 24);
			break;
		case NotifySettingsActivity.ALARM_TYPE_APPT:
			time = NotifySettingsActivity.long_alarm_appt;
			hr = (int) ((time & 0x00ff0000) >> 16);
			min = (int) ((time & 0xff000000) >> 24);
			break;
		case NotifySettingsActivity.ALARM_TYPE_REGARDS:
			time = NotifySettingsActivity.long_alarm_regards;
			hr = (int) ((time & 0x00ff0000) >> 16);
			min = (int) ((time & 0xff000000) >> 24);
			break;
		case NotifySettingsActivity.ALARM_TYPE_ALARM1:
			time = NotifySettingsActivity.long_alarm_alarm1;
			hr = (int) ((time & 0x00ff0000) >> 16);
			min = (int) ((time & 0xff000000) >> 24);
			break;
		case NotifySettingsActivity.ALARM_TYPE_ALARM2:
			time = NotifySettingsActivity.long_alarm_alarm2;
			hr = (int) ((time & 0x00ff0000) >> 16);
			min = (int) ((time & 0xff000000) >> 24);
			break;
		}

		tpTime.setCurrentHour(hr);
		tpTime.setCurrentMinute(min);
	}

	/**
	 * Builds a 7-bit day mask from the boxes, box i giving bit i, and then rewrites only the field
	 * chosen by byte_curr_id. An unmatched id writes nothing, although OK still returns a result.
	 */
	private void saveValue() {
		long value = 0;

		// チェックしていないと、警報時間に設定するが、チェックしないので警報を無つまり0。

		if (chkWeek0.isChecked()) {
			// Bits 0 to 6 here; the shift by 8 below moves them to bits 8 to 14, where
			// setCheckValue reads them.
			value |= 0x01;
		}
		if (chkWeek1.isChecked()) {
			value |= 0x02;
		}
		if (chkWeek2.isChecked()) {
			value |= 0x04;
		}
		if (chkWeek3.isChecked()) {
			value |= 0x08;
		}
		if (chkWeek4.isChecked()) {
			value |= 0x10;
		}
		if (chkWeek5.isChecked()) {
			value |= 0x20;
		}
		if (chkWeek6.isChecked()) {
			value |= 0x40;
		}
		long hr;
		long min;
		// Every case repeats the same steps on its own field. A change to the layout has to be
		// made in all ten cases here and in both decoders above.
		switch (NotifySettingsActivity.byte_curr_id) {
		case NotifySettingsActivity.ALARM_TYPE_WATCHTV:
			// ~0x0000ff00 widens to 0xffffffffffff00ff, so only the old day byte is cleared before
			// the new mask goes in.
			NotifySettingsActivity.long_alarm_watchtv &= (~0x0000ff00);
			NotifySettingsActivity.long_alarm_watchtv |= ((value << 8));
			// Keeping the low 16 bits drops the previous hour and minute, so the ORs below do not
			// mix old and new bits; bits 0 to 7 survive.
			NotifySettingsActivity.long_alarm_watchtv &= 0xffff;
			hr = tpTime.getCurrentHour();
			// Masked to one byte. Picker hours 0 to 23 and minutes 0 to 59 fit unchanged.
			hr &= 0x000000ff;
			NotifySettingsActivity.long_alarm_watchtv |= ((hr << 16));
			min = tpTime.getCurrentMinute();
			min &= 0x000000ff;
			// Example: boxes 0 and 2, time 07:30 and low byte 0 give days 0x0500, hour 0x070000
			// and minute 0x1E000000, for a total of 0x1E070500. setTimeValue and setCheckValue
			// decode this back to the same time and boxes.
			NotifySettingsActivity.long_alarm_watchtv |= ((min << 24));
			break;
		case NotifySettingsActivity.ALARM_TYPE_PLAYBALL:
			NotifySettingsActivity.long_alarm_playball &= (~0x0000ff00);
			NotifySettingsActivity.long_alarm_playball |= ((value << 8));
			NotifySettingsActivity.long_alarm_playball &= 0xffff;
			hr = tpTime.getCurrentHour();
			hr &= 0x000000ff;
			NotifySettingsActivity.long_alarm_playball |= ((hr << 16));
			min = tpTime.getCurrentMinute();
			min &= 0x000000ff;
			NotifySettingsActivity.long_alarm_playball |= ((min << 24));
			break;
		case NotifySettingsActivity.ALARM_TYPE_SLEEP:
			NotifySettingsActivity.long_alarm_sleep &= (~0x0000ff00);
			NotifySettingsActivity.long_alarm_sleep |= ((value << 8));
			NotifySettingsActivity.long_alarm_sleep &= 0xffff;
			hr = tpTime.getCurrentHour();
			hr &= 0x000000ff;
			NotifySettingsActivity.long_alarm_sleep |= ((hr << 16));
			min = tpTime.getCurrentMinute();
			min &= 0x000000ff;
			NotifySettingsActivity.long_alarm_sleep |= ((min << 24));
			break;
		case NotifySettingsActivity.ALARM_TYPE_READING:
			NotifySettingsActivity.long_alarm_reading &= (~0x0000ff00);
			NotifySettingsActivity.long_alarm_reading |= ((value << 8));
			NotifySettingsActivity.long_alarm_reading &= 0xffff;
			hr = tpTime.getCurrentHour();
			hr &= 0x000000ff;
			NotifySettingsActivity.long_alarm_reading |= ((hr << 16));
			min = tpTime.getCurrentMinute();
			min &= 0x000000ff;
			NotifySettingsActivity.long_alarm_reading |= ((min << 24));
			break;
		case NotifySettingsActivity.ALARM_TYPE_GETUP:
			NotifySettingsActivity.long_alarm_getup &= (~0x0000ff00);
			NotifySettingsActivity.long_alarm_getup |= ((value << 8));
			NotifySettingsActivity.long_alarm_getup &= 0xffff;
			hr = tpTime.getCurrentHour();
			hr &= 0x000000ff;
			NotifySettingsActivity.long_alarm_getup |= ((hr << 16));
			min = tpTime.getCurrentMinute();
			min &= 0x000000ff;
			NotifySettingsActivity.long_alarm_getup |= ((min << 24));
			break;
		case NotifySettingsActivity.ALARM_TYPE_EXERCISE:
			NotifySettingsActivity.long_alarm_exercise &= (~0x0000ff00);
			NotifySettingsActivity.long_alarm_exercise |= ((value << 8));
			NotifySettingsActivity.long_alarm_exercise &= 0xffff;
			hr = tpTime.getCurrentHour();
			hr &= 0x000000ff;
			NotifySettingsActivity.long_alarm_exercise |= ((hr << 16));
			min = tpTime.getCurrentMinute();
			min &= 0x000000ff;
			NotifySettingsActivity.long_alarm_exercise |= ((min << 24));
			break;
		case NotifySettingsActivity.ALARM_TYPE_APPT:
			NotifySettingsActivity.long_alarm_appt &= (~0x0000ff00);
			NotifySettingsActivity.long_alarm_appt |= ((value << 8));
			NotifySettingsActivity.long_alarm_appt &= 0xffff;
			hr = tpTime.getCurrentHour();
			hr &= 0x000000ff;
			NotifySettingsActivity.long_alarm_appt |= ((hr << 16));
			min = tpTime.getCurrentMinute();
			min &= 0x000000ff;
			NotifySettingsActivity.long_alarm_appt |= ((min << 24));
			break;
		case NotifySettingsActivity.ALARM_TYPE_REGARDS:
			NotifySettingsActivity.long_alarm_regards &= (~0x0000ff00);
			NotifySettingsActivity.long_alarm_regards |= ((value << 8));
			NotifySettingsActivity.long_alarm_regards &= 0xffff;
			hr = tpTime.getCurrentHour();
			hr &= 0x000000ff;
			NotifySettingsActivity.long_alarm_regards |= ((hr << 16));
			min = tpTime.getCurrentMinute();
			min &= 0x000000ff;
			NotifySettingsActivity.long_alarm_regards |= ((min << 24));
			break;
		case NotifySettingsActivity.ALARM_TYPE_ALARM1:
			NotifySettingsActivity.long_alarm_alarm1 &= (~0x0000ff00);
			NotifySettingsActivity.long_alarm_alarm1 |= ((value << 8));
			NotifySettingsActivity.long_alarm_alarm1 &= 0xffff;
			hr = tpTime.getCurrentHour();
			hr &= 0x000000ff;
			NotifySettingsActivity.long_alarm_alarm1 |= ((hr << 16));
			min = tpTime.getCurrentMinute();
			min &= 0x000000ff;
			NotifySettingsActivity.long_alarm_alarm1 |= ((min << 24));
			break;
		case NotifySettingsActivity.ALARM_TYPE_ALARM2:
			NotifySettingsActivity.long_alarm_alarm2 &= (~0x0000ff00);
			NotifySettingsActivity.long_alarm_alarm2 |= ((value << 8));
			NotifySettingsActivity.long_alarm_alarm2 &= 0xffff;
			hr = tpTime.getCurrentHour();
			hr &= 0x000000ff;
			NotifySettingsActivity.long_alarm_alarm2 |= ((hr << 16));
			min = tpTime.getCurrentMinute();
			min &= 0x000000ff;
			NotifySettingsActivity.long_alarm_alarm2 |= ((min << 24));
			break;
		}
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		}
	}

	@Override
	protected void onBackward(View backwardView) {
		super.onBackward(backwardView);
	}
}
