/*
 * Shows and edits a cycle record kept in the "bleSettings" preferences: a last date (year, month,
 * day) plus two small counts, period_month and period_day. onCreate loads the stored values into
 * fields and text views. Each of the three row handlers opens a dialog, then validates and stores
 * one value and updates its text view. It then sends the whole record to the device again as one
 * seven-byte packet on a new thread. Each packet is built from all five fields, so editing one
 * value also resends the others as they stand in memory.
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.norveno.fit.R;
import com.norveno.fit.ui.TitleActivity;

public class MensesActivity extends TitleActivity{
    private final String TAG = "MensesActivity";
    private Context mContext = null;
    public static final String STORE_NAME = "bleSettings";
    /**
     * Defaults match the preference defaults read in onCreate. menses_month is zero-based like
     * DatePicker's month, so 8 is shown and sent as 9.
     */
    public int menses_year = 2016;
    public byte menses_month = 8;
    public byte menses_day = 5;
    /**
     * Values accepted from the dialogs are 10 to 100 for period_month and 1 to 10 for period_day,
     * so both fit in a byte.
     */
    public byte period_month = 28;
    public byte period_day = 4;

    /**
     * Used to reach mainActivity.mBLeService, whose writeData sends each packet.
     */
    BleApp app;

    /**
     * Text views refreshed after each confirmed dialog.
     */
    TextView tv_period_month;
    TextView tv_period_day;
    TextView tv_last_day;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menses);
        setTitle(R.string.txt_menses);
        showBackwardView(R.string.button_backward, true);

        // Application context used to look up the dialog strings.
        mContext = getApplicationContext();
        app = (BleApp) getApplicationContext();

        tv_period_month = (TextView) findViewById(R.id.txt_menses_period_month);
        tv_period_day = (TextView) findViewById(R.id.txt_menses_period_day);
        tv_last_day = (TextView) findViewById(R.id.txt_menses_lastday);

        SharedPreferences settings = getSharedPreferences(STORE_NAME, MODE_PRIVATE);
        // Values are stored as ints and narrowed back to byte on read. The values this class
        // writes (month 0 to 11, day up to 31, counts up to 100) survive the cast.
        menses_year = settings.getInt("mensesyear", 2016);
        menses_month = (byte) settings.getInt("mensesmonth", 8);
        menses_day = (byte) settings.getInt("mensesday", 5);
        period_month = (byte) settings.getInt("periodmonth", 28);
        period_day = (byte) settings.getInt("periodday", 4);

        tv_period_month.setText(String.valueOf(period_month));
        tv_period_day.setText(String.valueOf(period_day));
        // The month is shown one higher than stored, so the defaults display as 2016-9-5.
        tv_last_day.setText(String.valueOf(menses_year) + "-"
                + String.valueOf(menses_month + 1) + "-"
                + String.valueOf(menses_day));
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. The back button finishes; each of the three rows opens its own
        // edit dialog; other ids do nothing.
        switch (v.getId()) {
            case R.id.button_backward:
                finish();
                break;
            case R.id.layout_menses_period_month:
                setPeriodMonth();
                break;
            case R.id.layout_menses_period_day:
                setPeriodDay();
                break;
            case R.id.layout_menses_lastday:
                setLastDay();
                break;
            default:
                break;
        }
    }

    /**
     * Delegates unchanged to TitleActivity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Opens a number-input dialog for period_month. On OK, a value from 10 to 100 is saved,
     * displayed and sent; anything else changes nothing.
     */
    void setPeriodMonth() {
        LayoutInflater inflater = getLayoutInflater();
        final View layout = inflater.inflate(
                R.layout.input_dialog_layout,
                (ViewGroup) findViewById(R.id.input_dialog));
        TextView txt = (TextView) layout
                .findViewById(R.id.text_input_number);
        txt.setText("    "
                + mContext.getString(R.string.txt_menses_period_month)
                + ":");
        new AlertDialog.Builder(MensesActivity.this)
                .setTitle(mContext.getString(R.string.dialog_input))
                .setView(layout)
                .setPositiveButton(mContext.getString(R.string.dialog_ok),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                EditText num = (EditText) layout
                                        .findViewById(R.id.edit_input_number);
                                // Empty input closes the dialog with no change.
                                if (!num.getText().toString().equals("")) {
                                    int tmp_val = Integer.valueOf(num
                                            .getText().toString());
                                    // Out-of-range input such as 5 or 150 returns early as well,
                                    // leaving the stored value and the display unchanged while the
                                    // dialog still closes.
                                    if (tmp_val < 10 || tmp_val > 100)
                                        return;
                                    period_month = Integer.valueOf(
                                            num.getText().toString())
                                            .byteValue();
                                    SharedPreferences settings = getSharedPreferences(
                                            STORE_NAME, MODE_PRIVATE);
                                    SharedPreferences.Editor editor = settings.edit();
                                    editor.putInt("periodmonth",
                                            period_month);
                                    editor.commit();
                                    // Reads back the value just committed, so the field matches
                                    // what is stored.
                                    period_month = (byte) settings
                                            .getInt("periodmonth", 28);
                                    // After an edit the value gets the unit string appended, which
                                    // onCreate does not add.
                                    tv_period_month
                                            .setText(String
                                                    .valueOf(period_month)
                                                    + getString(R.string.txt_unit_menses));

                                    // Sent off the UI thread. Layout: 76, year high byte, year low
                                    // byte, one-based month, day, period_month, period_day. 2016
                                    // splits into 7 and 224; in a signed byte 224 reads as -32,
                                    // with the same bits.
                                    new Thread(new Runnable() {

                                        @Override
                                        public void run() {
                                            byte[] dt3 = { 0, 0, 0, 0, 0, 0,
                                                    0 };
                                            dt3[0] = 76;
                                            dt3[1] = (byte) (menses_year / 256);
                                            dt3[2] = (byte) (menses_year % 256);
                                            dt3[3] = (byte) (menses_month + 1);
                                            dt3[4] = menses_day;
                                            dt3[5] = period_month;
                                            dt3[6] = period_day;
                                            app.mainActivity.mBLeService.writeData(dt3);
                                        }
                                    }).start();
                                }
                            }
                        })
                .setNegativeButton(mContext.getString(R.string.dialog_cancel), null)
                .show();
    }

    /**
     * Same flow as setPeriodMonth, but for period_day: the accepted range is 1 to 10 and the key
     * is "periodday".
     */
    void setPeriodDay() {
        LayoutInflater inflater = getLayoutInflater();
        final View layout = inflater.inflate(
                R.layout.input_dialog_layout,
                (ViewGroup) findViewById(R.id.input_dialog));
        TextView txt = (TextView) layout
                .findViewById(R.id.text_input_number);
        txt.setText("    "
                + mContext.getString(R.string.txt_menses_period_day)
                + ":");
        new AlertDialog.Builder(MensesActivity.this)
                .setTitle(mContext.getString(R.string.dialog_input))
                .setView(layout)
                .setPositiveButton(mContext.getString(R.string.dialog_ok),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                EditText num = (EditText) layout
                                        .findViewById(R.id.edit_input_number);
                                if (!num.getText().toString().equals("")) {
                                    int tmp_val = Integer.valueOf(num
                                            .getText().toString());
                                    // Values outside 1 to 10, such as 0 or 12, return without
                                    // saving; the dialog still closes.
                                    if (tmp_val < 1 || tmp_val > 10)
                                        return;
                                    period_day = Integer.valueOf(
                                            num.getText().toString())
                                            .byteValue();
                                    SharedPreferences settings = getSharedPreferences(
                                            STORE_NAME, MODE_PRIVATE);
                                    SharedPreferences.Editor editor = settings.edit();
                                    editor.putInt("periodday",
                                            period_day);
                                    editor.commit();
                                    // Read back so the field mirrors the committed preference.
                                    period_day = (byte) settings
                                            .getInt("periodday", 4);
                                    tv_period_day
                                            .setText(String
                                                    .valueOf(period_day)
                                                    + getString(R.string.txt_unit_menses));

                                    // Same seven-byte packet as in setPeriodMonth, carrying the
                                    // whole record.
                                    new Thread(new Runnable() {

                                        @Override
                                        public void run() {
                                            byte[] dt3 = { 0, 0, 0, 0, 0, 0,
                                                    0 };
                                            dt3[0] = 76;
                                            dt3[1] = (byte) (menses_year / 256);
                                            dt3[2] = (byte) (menses_year % 256);
                                            dt3[3] = (byte) (menses_month + 1);
                                            dt3[4] = menses_day;
                                            dt3[5] = period_month;
                                            dt3[6] = period_day;
                                            app.mainActivity.mBLeService.writeData(dt3);
                                        }
                                    }).start();
                                }
                            }
                        })
                .setNegativeButton(mContext.getString(R.string.dialog_cancel), null)
                .show();
    }

    /**
     * Opens a date dialog for the last date. On OK it stores year, zero-based month and day,
     * refreshes the label and sends the record.
     */
    void setLastDay() {
        LayoutInflater inflater = getLayoutInflater();
        final View layout = inflater.inflate(R.layout.date_dialog_layout,
                (ViewGroup) findViewById(R.id.date_menses_layout));
        DatePicker datepicker = (DatePicker) layout
                .findViewById(R.id.date_menses_DatePicker);
        // The picker starts at the stored date, with the month passed zero-based as DatePicker
        // expects. The change listener does nothing, so values are read only on OK.
        datepicker.init(menses_year, menses_month, menses_day,
                new DatePicker.OnDateChangedListener() {

                    @Override
                    public void onDateChanged(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {

                    }
                });

        new AlertDialog.Builder(MensesActivity.this)
                .setTitle(mContext.getString(R.string.dialog_input))
                .setView(layout)
                .setPositiveButton(mContext.getString(R.string.dialog_ok),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                DatePicker datepicker = (DatePicker) layout
                                        .findViewById(R.id.date_menses_DatePicker);
                                // DatePicker's month is zero-based and is stored that way; the +1
                                // is applied only for display and in the packet.
                                menses_year = datepicker.getYear();
                                menses_month = (byte) datepicker
                                        .getMonth();
                                menses_day = (byte) datepicker
                                        .getDayOfMonth();

                                SharedPreferences settings = getSharedPreferences(
                                        STORE_NAME, MODE_PRIVATE);
                                SharedPreferences.Editor editor = settings.edit();
                                // Stored under the same keys that onCreate reads.
                                editor.putInt("mensesyear", menses_year);
                                editor.putInt("mensesmonth", menses_month);
                                editor.putInt("mensesday", menses_day);
                                editor.commit();

                                tv_last_day.setText(String
                                        .valueOf(menses_year)
                                        + "-"
                                        + String.valueOf(menses_month + 1)
                                        + "-"
                                        + String.valueOf(menses_day));

                                // Rebuilds the same packet from the new date and the current
                                // counts.
                                new Thread(new Runnable() {

                                    @Override
                                    public void run() {
                                        byte[] dt3 = { 0, 0, 0, 0, 0, 0, 0 };
                                        dt3[0] = 76;
                                        dt3[1] = (byte) (menses_year / 256);
                                        dt3[2] = (byte) (menses_year % 256);
                                        dt3[3] = (byte) (menses_month + 1);
                                        dt3[4] = menses_day;
                                        dt3[5] = period_month;
                                        dt3[6] = period_day;
                                        app.mainActivity.mBLeService.writeData(dt3);
                                    }
                                }).start();

                            }
                        })
                .setNegativeButton(mContext.getString(R.string.dialog_cancel), null)
                .show();
    }
}
