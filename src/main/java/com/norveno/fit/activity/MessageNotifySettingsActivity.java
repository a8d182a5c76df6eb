/*
 * Edits ten on/off switches in the "bleSettings" preferences, one per notification source,
 * including incoming calls and incoming messages. onCreate builds the views and wires three
 * buttons, then loads the stored values into the checkboxes. OK writes every checkbox back and
 * closes. Cancel closes without writing, so toggles made on screen are dropped. A third button
 * opens the system notification listener settings screen.
 */
package com.norveno.fit.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.norveno.fit.R;
import com.norveno.fit.ui.TitleActivity;

public class MessageNotifySettingsActivity extends TitleActivity {
    /**
     * Each checkbox maps to one preference key, used both in setCheckBoxValue and saveValue. A new
     * switch needs the same key and default in both places.
     */
    CheckBox chkQQ, chkWeixin, chkFacebook, chkTwitter;
    CheckBox chkWhatsapp, chkVk, chkOk, chkTelin, chkMsgin, chkOther;

    BleApp app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setCheckBoxValue: it sets the content view and assigns the checkbox
        // fields that setCheckBoxValue reads.
        setupViews();

        app=(BleApp) getApplicationContext();

        Button btn;

        btn = (Button) findViewById(R.id.layout_msg_notify_cancel);
        btn.setText(getString(R.string.button_cancel_text));
        btn.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {

                finish();
            }});
        btn = (Button) findViewById (R.id.layout_msg_notify_ok);
        btn.setText(getString(R.string.button_ok_text));
        btn.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {

                saveValue();

                finish();
            }
        });

        btn = (Button) findViewById(R.id.layout_msg_notify_settings);
        btn.setText(getString(R.string.btn_notify_settings_text));
        btn.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                // Opens the system screen by its intent action string, where the user grants
                // notification listener access.
                Intent intent =new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                startActivity(intent);
            }
        });

        // Loads stored state into the checkboxes after all views exist.
        setCheckBoxValue();
    }

    /**
     * Sets the layout, the back view and the title, then binds the ten checkbox fields.
     */
    private void setupViews() {
        this.setContentView(R.layout.message_notify_settings_items);
        this.showBackwardView(R.string.button_backward, false);
        this.setTitle(R.string.settings_message_event);

        chkQQ = (CheckBox)findViewById(R.id.checkBoxQQ);
        chkWeixin = (CheckBox)findViewById(R.id.checkBoxWeixin);
        chkFacebook = (CheckBox)findViewById(R.id.checkBoxFacebook);
        chkTwitter = (CheckBox)findViewById(R.id.checkBoxTwitter);
        chkWhatsapp = (CheckBox)findViewById(R.id.checkBoxWhatsapp);
        chkVk = (CheckBox)findViewById(R.id.checkBoxVk);
        chkOk = (CheckBox)findViewById(R.id.checkBoxOk);
        chkTelin = (CheckBox)findViewById(R.id.checkBoxTelin);
        chkMsgin = (CheckBox)findViewById(R.id.checkBoxMsgin);
        chkOther = (CheckBox)findViewById(R.id.checkBoxOther);
    }

    /**
     * A missing key leaves a checkbox checked, except SocialOther, which defaults to unchecked.
     */
    private void setCheckBoxValue(){
        SharedPreferences settings = getSharedPreferences("bleSettings", MODE_PRIVATE);
        chkQQ.setChecked(settings.getBoolean("SocialQQ", true));
        chkWeixin.setChecked(settings.getBoolean("SocialWeixin", true));
        chkFacebook.setChecked(settings.getBoolean("SocialFacebook", true));
        chkTwitter.setChecked(settings.getBoolean("SocialTwitter", true));
        chkWhatsapp.setChecked(settings.getBoolean("SocialWhatsapp", true));
        chkVk.setChecked(settings.getBoolean("SocialVk", true));
        chkOk.setChecked(settings.getBoolean("SocialOk", true));
        chkTelin.setChecked(settings.getBoolean("telIncome", true));
        chkMsgin.setChecked(settings.getBoolean("msgIncome", true));
        chkOther.setChecked(settings.getBoolean("SocialOther", false));
    }

    /**
     * Writes all ten values in a single commit, using the same keys that setCheckBoxValue reads.
     */
    private void saveValue() {
        SharedPreferences settings = getSharedPreferences("bleSettings", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("SocialQQ", chkQQ.isChecked());
        editor.putBoolean("SocialWeixin", chkWeixin.isChecked());
        editor.putBoolean("SocialFacebook", chkFacebook.isChecked());
        editor.putBoolean("SocialTwitter", chkTwitter.isChecked());
        editor.putBoolean("SocialWhatsapp", chkWhatsapp.isChecked());
        editor.putBoolean("SocialVk", chkVk.isChecked());
        editor.putBoolean("SocialOk", chkOk.isChecked());
        editor.putBoolean("telIncome", chkTelin.isChecked());
        editor.putBoolean("msgIncome", chkMsgin.isChecked());
        editor.putBoolean("SocialOther", chkOther.isChecked());
        editor.commit();
    }

    /**
     * Delegates to TitleActivity; the three buttons use their own listeners.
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
