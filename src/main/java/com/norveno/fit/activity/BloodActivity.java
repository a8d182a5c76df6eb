/*
 * Shows the stored systolic and diastolic values, lets the user edit each in a dialog, saves the
 * edit to the "bleSettings" preferences and sends both values to the device over BLE. onCreate
 * loads both values from preferences (120 and 80 when absent) into byte fields and displays them,
 * and onClick sends taps on the two rows to setBloodSbp or setBloodDbp. Each setter checks the
 * typed number, writes it to its field and to preferences, refreshes its TextView, then starts a
 * thread that writes one 4-byte packet. The two byte fields are the shared state: every packet
 * reads both of them, so editing one value resends the other unchanged.
 */
package com.norveno.fit.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.norveno.fit.R;
import com.norveno.fit.ui.TitleActivity;

public class BloodActivity extends TitleActivity {
    private final String TAG = "MensesActivity";
    private Context mContext = null;
    /**
     * Preference file name; ExerciseFragment opens the same "bleSettings" file by its literal
     * name.
     */
    public static final String STORE_NAME = "bleSettings";
    BleApp app;
    TextView tv_blood_sbp;
    TextView tv_blood_dbp;

    /**
     * Held as signed bytes, so readings above 127 wrap negative (150 becomes -106); every display
     * of these fields passes through convertNegativeByteToPositiveShort.
     */
    public byte blood_sbp = 120;
    public byte blood_dbp = 80;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blood);

        setTitle(R.string.txt_blood);
        showBackwardView(R.string.button_backward, true);

        mContext = getApplicationContext();
        // The cast needs the application object to be a BleApp; app.mainActivity is where the send
        // threads find their BLE service.
        app = (BleApp) getApplicationContext();
        tv_blood_sbp = (TextView) findViewById(R.id.txt_blood_sbp);
        tv_blood_dbp = (TextView) findViewById(R.id.txt_blood_dbp);

        SharedPreferences settings = getSharedPreferences(STORE_NAME, MODE_PRIVATE);
        // The setters store each byte widened to a sign-extended int, so this narrowing cast gives
        // back the same byte.
        blood_sbp = (byte) settings.getInt("bloodsbp", 120);
        blood_dbp = (byte) settings.getInt("blooddbp", 80);

        tv_blood_sbp.setText(String.valueOf(BluetoothLeService.convertNegativeByteToPositiveShort(blood_sbp)) + getString(R.string.txt_unit_blood));
        tv_blood_dbp.setText(String.valueOf(BluetoothLeService.convertNegativeByteToPositiveShort(blood_dbp)) + getString(R.string.txt_unit_blood));
    }

    @Override
    public void onClick(View v) {
        // The back button finishes the activity, the two row layouts open the matching input
        // dialog, and any other id is ignored.
        switch (v.getId()) {
            case R.id.button_backward:
                finish();
                break;
            case R.id.layout_blood_sbp:
                setBloodSbp();
                break;
            case R.id.layout_blood_dbp:
                setBloodDbp();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only delegates, so key handling is whatever the superclass provides.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Opens an input dialog for systolic pressure; only OK with a non-empty value from 100 to 175
     * saves and sends it, while an out-of-range value is dropped without feedback as the dialog
     * closes.
     */
    void setBloodSbp() {
        LayoutInflater inflater = getLayoutInflater();
        final View layout = inflater.inflate(R.layout.input_dialog_layout,
                (ViewGroup) findViewById(R.id.input_dialog));

        TextView txt = (TextView) layout.findViewById(R.id.text_input_number);
        txt.setText("    " + mContext.getString(R.string.txt_blood_sbp) + ":");
        new AlertDialog.Builder(this)
                .setTitle(mContext.getString(R.string.dialog_input))
                .setView(layout)
                .setPositiveButton(mContext.getString(R.string.dialog_ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                EditText num = (EditText) layout
                                        .findViewById(R.id.edit_input_number);
                                // Empty input leaves the field, preferences and display unchanged.
                                if (!num.getText().toString().equals("")) {
                                    int tmp_val = Integer.valueOf(num.getText().toString());
                                    if (tmp_val < 100 || tmp_val > 175)
                                        return;

                                    // byteValue keeps the low 8 bits, so 175 becomes -81, and
                                    // putInt then stores -81.
                                    blood_sbp = Integer.valueOf(num.getText().toString()).byteValue();

                                    SharedPreferences settings = getSharedPreferences(STORE_NAME, MODE_PRIVATE);
                                    SharedPreferences.Editor editor = settings.edit();
                                    editor.putInt("bloodsbp", blood_sbp);
                                    editor.commit();

                                    // commit() has already written synchronously, so this reads
                                    // back the value just stored and the default is not reached.
                                    blood_sbp = (byte) settings.getInt("bloodsbp", 28);
                                    blood_sbp &= 0xFF;
                                    tv_blood_sbp.setText(String.valueOf(BluetoothLeService.convertNegativeByteToPositiveShort(blood_sbp)) + getString(R.string.txt_unit_blood));

                                    // The BLE write runs on its own thread, off the UI thread; the
                                    // Runnable reads both fields when it runs, not when it is
                                    // created.
                                    new Thread(new Runnable() {
                                        public void run() {
                                            // Packet layout: a fixed first byte 0x4E, then
                                            // systolic, then diastolic, then a trailing zero; both
                                            // values go out on every edit.
                                            byte[] dt3 = {0, 0, 0, 0};
                                            dt3[0] = 0x4E;
                                            dt3[1] = blood_sbp;
                                            dt3[2] = blood_dbp;
                                            dt3[3] = 0;
                                            app.mainActivity.mBLeService.writeData(dt3);
                                        }
                                    }).start();
                                }
                            }
                        }).setNegativeButton(mContext.getString(R.string.dialog_cancel), null).show();
    }

    /**
     * Works like setBloodSbp but for diastolic pressure, with the range 65 to 130; its packet
     * still carries both values, so the last saved systolic is sent again.
     */
    void setBloodDbp() {
        LayoutInflater inflater = getLayoutInflater();
        final View layout = inflater.inflate(R.layout.input_dialog_layout,
                (ViewGroup) findViewById(R.id.input_dialog));

        TextView txt = (TextView) layout.findViewById(R.id.text_input_number);
        txt.setText("    " + mContext.getString(R.string.txt_blood_dbp) + ":");
        new AlertDialog.Builder(this)
                .setTitle(mContext.getString(R.string.dialog_input))
                .setView(layout)
                .setPositiveButton(mContext.getString(R.string.dialog_ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                EditText num = (EditText) layout
                                        .findViewById(R.id.edit_input_number);
                                if (!num.getText().toString().equals("")) {
                                    int tmp_val = Integer.valueOf(num.getText().toString());
                                    if (tmp_val < 65 || tmp_val > 130)
                                        return;

                                    blood_dbp = Integer.valueOf(num.getText().toString()).byteValue();

                                    SharedPreferences settings = getSharedPreferences(STORE_NAME, MODE_PRIVATE);
                                    SharedPreferences.Editor editor = settings.edit();
                                    editor.putInt("blooddbp", blood_dbp);
                                    editor.commit();
                                    // Values from 128 to 130 wrap here too: 130 is stored and read
                                    // back as -126.
                                    blood_dbp = (byte) settings.getInt("blooddbp", 80);
                                    tv_blood_dbp.setText(String.valueOf(BluetoothLeService.convertNegativeByteToPositiveShort(blood_dbp)) + getString(R.string.txt_unit_blood));

                                    new Thread(new Runnable() {
                                        public void run() {
                                            byte[] dt3 = {0, 0, 0, 0};
                                            dt3[0] = 0x4E;
                                            dt3[1] = blood_sbp;
                                            dt3[2] = blood_dbp;
                                            dt3[3] = 0;
                                            app.mainActivity.mBLeService.writeData(dt3);
                                        }
                                    }).start();
                                }
                            }
                        }).setNegativeButton(mContext.getString(R.string.dialog_cancel), null).show();
    }
}
