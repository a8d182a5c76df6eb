/*
 * Lets the user pick a reminder interval from a spinner plus a start and end time of day, saves
 * them to the "bleSettings" preferences and sends them to the device as one six-byte command.
 * onCreate loads the saved values into the spinner and both time pickers. The spinner listener and
 * the OK handler share the chosen index through the static SportsSettingsActivity.content_id. OK
 * accepts the range only when the end is later than the start; otherwise it shows a dialog and the
 * screen stays open. Cancel closes without saving.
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

public class MeadPromptActivity extends TitleActivity {

    /**
     * Application object; the OK handler reaches the BLE service through its mainActivity field to
     * send the command.
     */
    BleApp app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_longtime_sit_layout);

        app=(BleApp) getApplicationContext();
        setupViews();

        TextView txt;
        txt = (TextView) findViewById(R.id.sit_prompt_textView);
        txt.setText("    " + getString(R.string.mead_prompt_text) + ":");

        // This runs after setupViews, which set a different title string, so this is the later of
        // the two setTitle calls.
        this.setTitle(getString(R.string.settings_mead_text));

        txt = (TextView) findViewById(R.id.sitStartTextView);
        txt.setText(getString(R.string.StartTime));
        txt = (TextView) findViewById(R.id.sitEndTextView);
        txt.setText(getString(R.string.EndTime));
        // Button extends TextView, so the same variable is reused for both buttons' text and click
        // listeners.
        txt = (Button) findViewById(R.id.button_cancel);
        txt.setText(getString(R.string.button_cancel_text));
        txt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        txt = (Button) findViewById(R.id.button_ok);
        txt.setText(getString(R.string.button_ok_text));
        txt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int vs, ve;
                // The interval index is put before the time check, but it is only committed when
                // the range is accepted.
                SharedPreferences settings = getSharedPreferences("bleSettings", MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putInt("meadInterval", SportsSettingsActivity.content_id);

                TimePicker pickerStart = (TimePicker) findViewById(R.id.startTimePicker);
                TimePicker pickerEnd = (TimePicker) findViewById(R.id.endTimePicker);
                // Hour and minute are joined without zero padding, so 8 and 5 give "8:5:00". Both
                // strings go through the same pattern.
                String sTime = pickerStart.getCurrentHour() + ":" + pickerStart.getCurrentMinute() + ":00";
                String eTime = pickerEnd.getCurrentHour() + ":" + pickerEnd.getCurrentMinute() + ":00";

                SimpleDateFormat formatter1 = new SimpleDateFormat ("HH:mm:ss");
                SimpleDateFormat formatter2 = new SimpleDateFormat ("HH:mm:ss");
                ParsePosition pasa = new ParsePosition(0);
                ParsePosition pasb = new ParsePosition(0);
                // Neither string has a date part, so both parse onto the same day and comparing
                // getTime compares only the time of day.
                Date dte = formatter1.parse(eTime, pasa);
                Date dts = formatter2.parse(sTime, pasb);

                // An end equal to or before the start is rejected. Start 22:00 with end 06:00, or
                // both left at the 00:00 default, shows the dialog, and nothing is saved or sent.
                // A range that crosses midnight cannot be set.
                if( dte.getTime() <= dts.getTime() ){
                    new AlertDialog.Builder(MeadPromptActivity.this)
                            .setTitle(getString(R.string.settings_longtimesit_prompt))
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .setPositiveButton(getString(R.string.dialog_ok), null)
                            .show();
                }
                else{
                    // times are stored as hour * 256 + minute
                    vs = pickerStart.getCurrentHour()*256;
                    vs += pickerStart.getCurrentMinute();
                    editor.putInt("meadStartTime", vs);
                    ve = pickerEnd.getCurrentHour()*256;
                    ve += pickerEnd.getCurrentMinute();
                    editor.putInt("meadEndTime", ve);
                    editor.commit();

                    // Six-byte command: type, interval index, start hour, start minute, end hour,
                    // end minute. For 08:30 to 17:45, vs = 8*256+30 = 2078 and ve = 17*256+45 =
                    // 4397, so bytes 2 to 5 are 8, 30, 17, 45.
                    byte[] dt4={0,0,0,0,0,0};
                    dt4[0] = BluetoothLeService.CMD_TYPE_PROMPT_MEAD;
                    dt4[1] = (byte) SportsSettingsActivity.content_id;
                    dt4[2] = (byte) (vs/256);
                    dt4[3] = (byte) (vs%256);
                    dt4[4] = (byte) (ve/256);
                    dt4[5] = (byte) (ve%256);
                    // Sent on the UI thread, then the screen closes.
                    app.mainActivity.mBLeService.writeData(dt4);

                    finish();
                }
            }
        });

        TimePicker pickerStart = (TimePicker) findViewById(R.id.startTimePicker);
        pickerStart.setIs24HourView(true);
        TimePicker pickerEnd = (TimePicker) findViewById(R.id.endTimePicker);
        pickerEnd.setIs24HourView(true);

        SharedPreferences s = getSharedPreferences("bleSettings", MODE_PRIVATE);
        Spinner spin_t = (Spinner) findViewById(R.id.SpinnerTime);
        ArrayAdapter<String> adapter_t = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, getResources()
                .getStringArray(R.array.medicine));
        adapter_t.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spin_t.setAdapter(adapter_t);

        // Missing keys default to 0: interval index 0, and 00:00 for both times. The loaded index
        // is also copied into content_id, so OK sends it even if the spinner is never touched.
        int tm = s.getInt("meadInterval", 0);
        spin_t.setSelection(tm);
        SportsSettingsActivity.content_id = tm;
        tm = s.getInt("meadStartTime", 0);
        // Decodes the stored value with /256 and %256; for example, 2078 gives hour 8 and minute
        // 30.
        pickerStart.setCurrentHour(tm/256);
        pickerStart.setCurrentMinute(tm%256);
        tm = s.getInt("meadEndTime", 0);
        pickerEnd.setCurrentHour(tm/256);
        pickerEnd.setCurrentMinute(tm%256);

        // Each selection overwrites the shared static index that the OK handler reads.
        spin_t.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                SportsSettingsActivity.content_id = position;
            }
        });
    }

    /**
     * Sets a title and shows the back view; onCreate calls this before setting its own title.
     */
    private void setupViews() {
        this.setTitle(R.string.txt_notify_title);
        this.showBackwardView(R.string.button_backward, true);
    }

    /**
     * Delegates to TitleActivity; the OK and Cancel buttons use their own listeners.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    protected void onBackward(View backwardView) {
        super.onBackward(backwardView);
    }
}
