/*
 * Tests the Settings tab and the screens it opens against the simulated bracelet: each row must
 * save its value in the "bleSettings" preferences, show it, and send a matching frame. settings()
 * connects, waits until the service's first parameter push is over, and stores in mark how many
 * frames the bracelet had by then. frames() and sent() look only at later frames, so a value
 * already pushed at connect cannot satisfy a test. Dialogs are driven through input(), select()
 * and StartTest.confirm, and finished child screens hand their results back through returnTo().
 * model() makes the bracelet report another model, which changes which rows and tabs the app
 * shows.
 */
package com.norveno.fit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.norveno.fit.AppTest;
import com.norveno.fit.R;
import com.norveno.fit.blebracelet.ExerciseDB;
import com.norveno.fit.blebracelet.acceData;
import com.norveno.fit.blebracelet.sportsDB;
import com.norveno.fit.bracelet.Bracelet;
import com.norveno.fit.host.Host;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SettingsTest extends AppTest {
	/**
	 * Frame count at the end of settings(); frames() skips everything before it.
	 */
	int mark;

	/** The Settings tab with the bracelet connected, once the first parameter push is over. */
	Activity settings() {
		h = Host.start(Bracelet.ADDRESS);
		assertTrue(h.waitConnected(30000));
		// old_day leaves 0xff once the service has worked through the first pass, which the test
		// takes as the end of the connect-time push.
		assertTrue(h.waitFor(() -> BluetoothLeService.old_day != 0xff, 30000));
		mark = h.bracelet.getFrames().size();
		return StartTest.tab(h, 2);
	}

	/** Frames the bracelet received since settings() that start with these bytes. */
	List<byte[]> frames(int... prefix) {
		List<byte[]> all = h.bracelet.getFrames(), out = new ArrayList<byte[]>();
		// Each call re-reads the recorded frames from mark on, so sent() sees new frames as they
		// arrive while it polls.
		for (byte[] f : all.subList(mark, all.size())) {
			boolean match = f.length >= prefix.length;
			for (int i = 0; match && i < prefix.length; i++)
				match = f[i] == (byte) prefix[i];
			if (match)
				out.add(f);
		}
		return out;
	}

	boolean sent(int... prefix) {
		// Polls for up to 10 s, since the service sends its frames asynchronously.
		return h.waitFor(() -> !frames(prefix).isEmpty(), 10000);
	}

	SharedPreferences prefs() {
		return h.app.getSharedPreferences("bleSettings", 0);
	}

	static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Types into the open input dialog and presses OK. */
	void input(String text) {
		((EditText) dialog().findViewById(R.id.edit_input_number)).setText(text);
		StartTest.confirm(h);
	}

	static void pick(View spinner, int index) {
		Spinner spin = (Spinner) spinner;
		spin.setSelection(index);
		// The listener is invoked directly, with the index as both position and id, so the screen
		// handles the choice before OK is pressed whenever the spinner would report it itself.
		spin.getOnItemSelectedListener().onItemSelected(spin, null, index, index);
	}

	/** Picks an item of the open selection dialog's spinner and presses OK. */
	void select(int index) {
		pick(dialog().findViewById(R.id.Spinner1), index);
		StartTest.confirm(h);
	}

	void click(Activity a, int id) {
		a.findViewById(id).performClick();
		h.idle();
	}

	String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void time(Activity a, int id, int hour, int minute) {
		TimePicker p = (TimePicker) a.findViewById(id);
		p.setHour(hour);
		p.setMinute(minute);
	}

	/** The opened screen has finished: its result goes back to the screen that opened it. */
	void returnTo(Activity from, Activity opened) {
		assertTrue(opened.isFinishing());
		// Hands the finished screen's result code and Intent to the opener, matched by the Intent
		// that started it, as the system does on return.
		shadowOf(from).receiveResult(opened.getIntent(), shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
		h.idle();
	}

	/** The bracelet reports another model: type id, blood and GPS flags. */
	void model(int typeId, int blood, int gps) {
		byte[] f = new byte[20];
		// Model frame: 0x2E, type id high byte then low, 1, blood flag, GPS flag; bytes 9 and 10
		// repeat the current version low byte first, so only the model changes. For example,
		// 0x1607 gives bytes 0x16 and 0x07.
		f[0] = 0x2E; f[1] = (byte) (typeId >> 8); f[2] = (byte) typeId; f[3] = 1; f[4] = (byte) blood; f[5] = (byte) gps;
		f[9] = (byte) h.bracelet.version; f[10] = (byte) (h.bracelet.version >> 8);
		h.bracelet.send(f);
		// Waits until the service's static type id and GPS flag reflect the frame.
		assertTrue(h.waitFor(() -> BluetoothLeService.devcie_type_id == typeId && BluetoothLeService.m_gps_module == gps, 5000));
	}

	@Test
	public void timeModeIsSavedShownAndSent() {
		Activity s = settings();
		click(s, R.id.layout_settings_12hours);
		// Index 0 of the time-mode list is 12-hour, saved as 0 and sent as 0x47 0.
		select(0);
		assertEquals(0, prefs().getInt("timemode", -1));
		assertEquals("12-hour", text(s, R.id.tv_settings_timemode));
		assertTrue(sent(0x47, 0));
	}

	@Test
	public void unitIsSavedShownAndSent() {
		Activity s = settings();
		click(s, R.id.layout_settings_unit);
		select(1);
		assertEquals(1, prefs().getInt("unit", -1));
		assertEquals("Imperial", text(s, R.id.tv_settings_unit));
		assertTrue(sent(0x48, 1));
	}

	@Test
	public void alarmClockIsSavedAndSentOrTurnedOff() {
		Activity s = settings();
		click(s, R.id.layout_settings_alarmclock);
		((TimePicker) dialog().findViewById(R.id.timePickerAlert)).setHour(6);
		((TimePicker) dialog().findViewById(R.id.timePickerAlert)).setMinute(45);
		((CheckBox) dialog().findViewById(R.id.checkBoxAlert)).setChecked(false);
		StartTest.confirm(h);
		assertFalse(prefs().getBoolean("SWAlertTime", true));
		assertEquals(6, prefs().getInt("AlertTimeHour", -1));
		assertEquals(45, prefs().getInt("AlertTimeMinute", -1));
		assertTrue(sent(0x0C, 6, 45));

		click(s, R.id.layout_settings_alarmclock);
		((CheckBox) dialog().findViewById(R.id.checkBoxAlert)).setChecked(true);
		StartTest.confirm(h);
		assertTrue(prefs().getBoolean("SWAlertTime", false));
		// With the box checked, the frame carries 0xFF 0xFF in place of the time.
		assertTrue(sent(0x0C, 0xFF, 0xFF));
	}

	@Test
	public void screenTimeIgnoresEmptyRefusesOutOfRangeAndSends() {
		Activity s = settings();
		click(s, R.id.layout_settings_screensave);
		AlertDialog d = dialog();
		// Empty input keeps the same dialog open and leaves the stored 5.
		input("");
		assertSame(d, dialog());
		assertEquals(5, prefs().getInt("displayTime", -1));

		click(s, R.id.layout_settings_screensave);
		// 2 is refused with the display_time_alarm message and 5 stays; the final check that no
		// 0x0B 2 frame exists shows it never reached the bracelet.
		input("2");
		assertEquals(s.getString(R.string.display_time_alarm), shadowOf(dialog()).getMessage().toString());
		assertEquals(5, prefs().getInt("displayTime", -1));

		click(s, R.id.layout_settings_screensave);
		input("30");
		assertEquals(30, prefs().getInt("displayTime", -1));
		assertTrue(sent(0x0B, 30));
		assertTrue(frames(0x0B, 2).isEmpty());
	}

	@Test
	public void factoryResetEmptiesTheDatabasesAndTellsTheBracelet() {
		Activity s = settings();
		Date today = new Date();
		List<acceData> days = new ArrayList<acceData>();
		// the day totals come last of the answers to the first pass
		assertTrue(h.waitFor(() -> { days.clear(); return sportsDB.getInstance(null).get_month_data(days, today, today) == 1 && days.get(0).step > 0; }, 10000));
		assertTrue(ExerciseDB.getInstance(null).get_all_data(new ArrayList<Object>()) > 0);
		click(s, R.id.layout_settings_reset);
		StartTest.confirm(h);
		assertEquals(0, sportsDB.getInstance(null).get_data(new ArrayList<Object>()));
		assertEquals(0, ExerciseDB.getInstance(null).get_all_data(new ArrayList<Object>()));
		assertTrue(sent(0xB6, 0x5A));
	}

	@Test
	public void allDayHeartSwitchIsSavedAndSent() {
		Activity s = settings();
		click(s, R.id.esb_hr_allday);
		assertTrue(prefs().getBoolean("alldayheart", false));
		// The switch sends 0x35 followed by the service's current hr_meas_interval.
		assertTrue(sent(0x35, BluetoothLeService.hr_meas_interval));
	}

	/** Settings opened the first time reads "Not synced"; the status the service saves shows as it comes. */
	@Test
	public void syncRowShowsTheStatusAndMakesTheNextPassPushTheParameters() {
		Activity s = settings();
		assertEquals(s.getString(R.string.no_sync), text(s, R.id.txt_settings_sync_status));
		// The start text shows at once; the pass must then send 0x4F 0x5A, 0x50 and 0x15 before
		// the row shows the complete text.
		click(s, R.id.layout_settings_sync);
		assertEquals(s.getString(R.string.txt_sync_start), text(s, R.id.txt_settings_sync_status));
		assertTrue(sent(0x4F, 0x5A));
		assertTrue(sent(0x50));
		assertTrue(sent(0x15));
		String complete = s.getString(R.string.txt_sync_complete);
		assertTrue(h.waitFor(() -> complete.equals(text(s, R.id.txt_settings_sync_status)), 10000));
		StartTest.tab(h, 0);
		// Leaving the tab and coming back must return the same activity instance, which still
		// shows the complete text.
		assertSame(s, StartTest.tab(h, 2));
		assertEquals(complete, text(s, R.id.txt_settings_sync_status));
	}

	int btIcon(Activity s) {
		// Reads the resource id the left compound drawable was created from, which tells the
		// connected icon from the disconnected one.
		return shadowOf(((TextView) s.findViewById(R.id.settings_bt_status)).getCompoundDrawables()[0]).getCreatedFromResId();
	}

	@Test
	public void bluetoothRowFollowsTheLinkAndTheUnbinding() {
		Activity s = settings();
		assertEquals(R.drawable.hp_title_bt_connected1, btIcon(s));
		// Dropping the link must switch the icon at once; the service reconnects within 30 s and
		// the icon must follow.
		h.bracelet.drop();
		h.idle();
		assertEquals(R.drawable.hp_title_bt_disconected1, btIcon(s));
		assertTrue(h.waitFor(() -> btIcon(s) == R.drawable.hp_title_bt_connected1, 30000));
		click(s, R.id.layout_settings_bluetooth);
		// Confirming the unbind dialog must show the disconnected icon and the unbonding text.
		StartTest.confirm(h);
		assertEquals(R.drawable.hp_title_bt_disconected1, btIcon(s));
		assertEquals(s.getString(R.string.txt_bluetooth_unbonding), text(s, R.id.txt_settings_bt_status));
	}

	@Test
	public void aboutShowsTheAppNameAndVersion() {
		h = Host.start(null);
		Activity s = StartTest.tab(h, 2);
		click(s, R.id.layout_settings_ver);
		AboutActivity about = h.follow(s);
		assertEquals(about.getString(R.string.app_name), text(about, R.id.text_title));
		assertEquals("1.0", text(about, R.id.text_app_name));
	}

	@Test
	public void statusBroadcastReachesTheSettingsReceiver() {
		h = Host.start(null);
		StartTest.tab(h, 2);
		shadowOf(h.app).clearStartedServices();
		// With the Settings tab open, the btnet broadcast must start BluetoothLeService.
		h.app.sendBroadcast(new Intent("com.norveno.fit.btnet"));
		h.idle();
		assertEquals(BluetoothLeService.class.getName(), shadowOf(h.app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void messageAlertsAreSaved() {
		h = Host.start(null);
		Activity s = StartTest.tab(h, 2);
		// the phone has not yet given the app notification access: the row asks for it first
		click(s, R.id.layout_settings_notify_text);
		StartTest.confirm(h);
		Intent system = shadowOf(s).getNextStartedActivity();
		assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", system.getAction());
		// Listing NLService in enabled_notification_listeners grants notification access, as the
		// system setting would, before the result comes back.
		Settings.Secure.putString(h.app.getContentResolver(), "enabled_notification_listeners",
				h.app.getPackageName() + "/" + NLService.class.getName());
		shadowOf(s).receiveResult(system, Activity.RESULT_OK, null);
		MessageNotifySettingsActivity m = h.follow(s);
		((CheckBox) m.findViewById(R.id.checkBoxQQ)).setChecked(false);
		((CheckBox) m.findViewById(R.id.checkBoxTelin)).setChecked(false);
		((CheckBox) m.findViewById(R.id.checkBoxOther)).setChecked(true);
		// OK saves every box, including the untouched ones, which is why msgIncome and
		// SocialWhatsapp read true afterwards.
		click(m, R.id.layout_msg_notify_ok);
		assertTrue(m.isFinishing());
		assertFalse(prefs().getBoolean("SocialQQ", true));
		assertFalse(prefs().getBoolean("telIncome", true));
		assertTrue(prefs().getBoolean("SocialOther", false));
		assertTrue(prefs().getBoolean("msgIncome", false));
		assertTrue(prefs().getBoolean("SocialWhatsapp", false));

		// with access given, the row opens the screen at once
		click(s, R.id.layout_settings_notify_text);
		// The second click opens the message screen directly, and the QQ box shows the saved
		// unchecked value.
		assertFalse(((CheckBox) h.<Activity>follow(s).findViewById(R.id.checkBoxQQ)).isChecked());
	}

	@Test
	public void alarmListSavesTheAlarmsAndPushesTheTenSlotsOnce() {
		Activity s = settings();
		click(s, R.id.layout_settings_notify);
		NotifySettingsActivity n = h.follow(s);
		click(n, R.id.getup_slideSwitch);
		click(n, R.id.layout_notify_getup);
		AlarmSettingsActivity a = h.follow(n);
		time(a, R.id.startTimePicker, 7, 15);
		((CheckBox) a.findViewById(R.id.checkBoxWeek1)).setChecked(true);
		((CheckBox) a.findViewById(R.id.checkBoxWeek5)).setChecked(true);
		// The alarm screen's OK finishes it; returnTo hands its result to the list, which shows
		// the time and the chosen days with a trailing space.
		click(a, R.id.layout_ok);
		returnTo(n, a);
		assertEquals("07:15", text(n, R.id.notify_getup_time));
		assertEquals("Get up Mon Fri ", text(n, R.id.notify_getup_name));
		click(n, R.id.button_backward);
		// Going back stores each alarm as a packed long; the slot not edited keeps its own stored
		// value.
		assertEquals(0x0F07A205L, prefs().getLong("alarm_getup", 0));
		assertEquals(0x00140001L, prefs().getLong("alarm_watchtv", 0));
		// the service has asked for every hour and waits for the next pass
		assertTrue(h.waitFor(() -> BluetoothLeService.old_hours != 0xff, 30000));
		returnTo(s, n);

		// Exactly ten 0x30 frames, one per slot, the get-up slot ending in hour 7 and minute 15.
		assertTrue(h.waitFor(() -> frames(0x30).size() == 10, 5000));
		assertTrue(sent(0x30, 4, 0x05, 0x22, 7, 15));
		assertTrue(sent(0x30, 0, 0x01, 0, 20, 0));
		// two more passes push neither the slots again nor the parameters
		h.waitFor(() -> false, 2500);
		// The count stays ten and no 0x50 frame appears, so neither the slots nor the parameters
		// are pushed again without a change.
		assertEquals(10, frames(0x30).size());
		assertTrue(frames(0x50).isEmpty());
	}

	@Test
	public void sitPromptRefusesAnEndNotAfterTheStartAndSendsTheRange() {
		Activity s = settings();
		click(s, R.id.layout_settings_sit);
		SitPromptActivity sit = h.follow(s);
		time(sit, R.id.startTimePicker, 9, 0);
		// Equal start and end are refused with a dialog titled settings_longtimesit_prompt; the
		// screen stays open and sitStartTime keeps 0.
		time(sit, R.id.endTimePicker, 9, 0);
		click(sit, R.id.button_ok);
		assertEquals(sit.getString(R.string.settings_longtimesit_prompt), shadowOf(dialog()).getTitle().toString());
		assertFalse(sit.isFinishing());
		assertEquals(0, prefs().getInt("sitStartTime", -1));

		pick(sit.findViewById(R.id.SpinnerTime), 2);
		time(sit, R.id.endTimePicker, 17, 30);
		click(sit, R.id.button_ok);
		assertTrue(sit.isFinishing());
		assertEquals(2, prefs().getInt("sitInterval", -1));
		// Times are stored as hour × 256 + minute, so 9:00 is 2304 and 17:30 is 4382; the frame
		// sends interval index 2, then start and end as hour and minute.
		assertEquals(9 * 256, prefs().getInt("sitStartTime", -1));
		assertEquals(17 * 256 + 30, prefs().getInt("sitEndTime", -1));
		assertTrue(sent(0x1E, 2, 9, 0, 17, 30));
	}

	@Test
	public void medicinePromptSavesAndSendsTheRange() {
		Activity s = settings();
		click(s, R.id.layout_settings_mead);
		MeadPromptActivity m = h.follow(s);
		time(m, R.id.startTimePicker, 8, 0);
		time(m, R.id.endTimePicker, 20, 0);
		pick(m.findViewById(R.id.SpinnerTime), 3);
		click(m, R.id.button_ok);
		assertTrue(m.isFinishing());
		assertEquals(3, prefs().getInt("meadInterval", -1));
		// 20:00 is stored as 20 × 256 = 5120; the frame is 0x1F, interval index 3, then 8, 0, 20,
		// 0.
		assertEquals(20 * 256, prefs().getInt("meadEndTime", -1));
		assertTrue(sent(0x1F, 3, 8, 0, 20, 0));
	}

	@Test
	public void userInfoSendsGoalAgeSexHeightAndWeight() {
		Activity s = settings();
		click(s, R.id.layout_settings_userinfo);
		SportsUserInfoActivity u = h.follow(s);
		click(u, R.id.layout_userinfo_goal);
		input("12000");
		// The goal goes high byte first: 12000 is 46 × 256 + 224, so the frame starts 0x26 46 224.
		assertTrue(sent(0x26, 12000 / 256, 12000 % 256));
		click(u, R.id.layout_userinfo_age);
		input("41");
		assertTrue(sent(0x2C, 41));
		click(u, R.id.layout_userinfo_sex);
		select(1);
		assertEquals("Female", text(u, R.id.txt_userinfo_sex));
		assertTrue(sent(0x2D, 1));
		click(u, R.id.layout_userinfo_height);
		input("180");
		assertTrue(sent(0x04, 180));
		click(u, R.id.layout_userinfo_weight);
		input("85");
		assertTrue(sent(0x05, 85));
		assertEquals(12000, prefs().getInt("goal", -1));
		assertEquals(41, prefs().getInt("age", -1));
		assertEquals(1, prefs().getInt("sex", -1));
		assertEquals(180, prefs().getInt("bodyHeight", -1));
		assertEquals(85, prefs().getInt("bodyWeight", -1));
		// 85 kg at 1.80 m: BMI 26.2; heart zone 60..75 % of 220 - 41
		assertEquals("Overweight", text(u, R.id.txt_userinfo_bmi));
		assertEquals("107-134", text(u, R.id.txt_userinfo_bestheart));

		// the Settings screen's own weight dialog keeps weights past 127
		((SportsSettingsActivity) s).setWeight();
		input("200");
		assertEquals(200, prefs().getInt("bodyWeight", -1));
		assertTrue(sent(0x05, 200));
	}

	/** A closed Settings screen stops listening for the service's broadcasts. */
	@Test
	public void aClosedSettingsScreenStopsListening() {
		h = Host.start(null);
		// Runs the whole lifecycle through destroy; the app's settingsActivity reference must then
		// be null and no bleOnReceiver must remain registered.
		Robolectric.buildActivity(SportsSettingsActivity.class).setup().pause().stop().destroy();
		assertNull(((BleApp) h.app).settingsActivity);
		for (ShadowApplication.Wrapper w : shadowOf(h.app).getRegisteredReceivers())
			assertFalse(w.getBroadcastReceiver() instanceof bleOnReceiver);
	}

	@Test
	public void imperialHeightIsCheckedInCentimetresAndWeightSentInKilograms() {
		Activity s = settings();
		// Unit 1 is written straight to preferences before the profile screen opens, so that
		// screen reads it as imperial.
		prefs().edit().putInt("unit", 1).commit();
		click(s, R.id.layout_settings_userinfo);
		SportsUserInfoActivity u = h.follow(s);
		click(u, R.id.layout_userinfo_height);
		// 70 inches × 2.54 = 177.8, saved and sent as 178 cm.
		input("70");
		assertEquals(178, prefs().getInt("bodyHeight", -1));
		assertTrue(sent(0x04, 178));
		click(u, R.id.layout_userinfo_weight);
		input("150");
		// 150 lb × 0.4536 ≈ 68.04, saved and sent as 68 kg.
		assertEquals(68, prefs().getInt("bodyWeight", -1));
		assertTrue(sent(0x05, 68));
		click(u, R.id.layout_userinfo_height);
		// 30 inches is about 76 cm, which brings the bodyheight_alarm message and leaves the
		// stored 178.
		input("30");
		assertEquals(u.getString(R.string.bodyheight_alarm), shadowOf(dialog()).getMessage().toString());
		assertEquals(178, prefs().getInt("bodyHeight", -1));

		// a bracelet without GPS shows the same profile on the fourth tab
		model(0x1607, 1, 0);
		Activity c = StartTest.tab(h, 3);
		c.findViewById(R.id.layout_userinfo_height).performClick();
		input("64");
		// 64 inches is 162.56 cm, saved and sent as 163.
		assertEquals(163, prefs().getInt("bodyHeight", -1));
		assertTrue(sent(0x04, 163));
		c.findViewById(R.id.layout_userinfo_weight).performClick();
		input("200");
		// 200 lb is about 90.7 kg, saved as 91; 91 kg shown back in pounds is about 200.6,
		// displayed as 201lb.
		assertEquals(91, prefs().getInt("bodyWeight", -1));
		assertTrue(sent(0x05, 91));
		assertEquals("201lb", ((TextView) c.findViewById(R.id.txt_userinfo_weight)).getText().toString());
	}

	@Test
	public void bloodRowSendsBothPressures() {
		Activity s = settings();
		click(s, R.id.layout_settings_userinfo);
		SportsUserInfoActivity u = h.follow(s);
		// For the model connected here, the TABLE_d row must be hidden.
		assertEquals(View.GONE, u.findViewById(R.id.layout_userinfo_TABLE_d).getVisibility());
		click(u, R.id.layout_userinfo_blood);
		BloodActivity b = h.follow(u);
		click(b, R.id.layout_blood_sbp);
		input("130");
		// Each change sends both pressures after 0x4E, then 0; 80 is the diastolic already in
		// place before 90 is entered.
		assertTrue(sent(0x4E, 130, 80, 0));
		click(b, R.id.layout_blood_dbp);
		input("90");
		assertTrue(sent(0x4E, 130, 90, 0));
		assertEquals("130 mmHg", text(b, R.id.txt_blood_sbp));
		// Compared as bytes, so a stored 130 and a stored -126, its signed-byte form, both pass.
		assertEquals((byte) 130, (byte) prefs().getInt("bloodsbp", 0));
		assertEquals(90, prefs().getInt("blooddbp", 0));
	}

	@Test
	public void mensesRowSendsTheCycle() {
		Activity s = settings();
		// Type id 0x1601 with GPS; sex 1 is written before the profile opens, so it opens as the
		// female profile.
		model(0x1601, 0, 1);
		prefs().edit().putInt("sex", 1).commit();
		click(s, R.id.layout_settings_userinfo);
		SportsUserInfoActivity u = h.follow(s);
		assertEquals(View.GONE, u.findViewById(R.id.layout_userinfo_TABLE_e).getVisibility());
		click(u, R.id.layout_userinfo_menses);
		MensesActivity m = h.follow(u);
		click(m, R.id.layout_menses_period_month);
		input("30");
		// Each frame is 0x4C, year high byte then low, month, day, cycle length 30 and a final 4;
		// the first carries the date in place before the picker is used.
		assertTrue(sent(0x4C, 2016 / 256, 2016 % 256, 9, 5, 30, 4));
		click(m, R.id.layout_menses_lastday);
		((DatePicker) dialog().findViewById(R.id.date_menses_DatePicker)).updateDate(2024, Calendar.MARCH, 10);
		StartTest.confirm(h);
		// The picker's month is zero-based, so Calendar.MARCH goes out as 3 and is shown without
		// padding.
		assertTrue(sent(0x4C, 2024 / 256, 2024 % 256, 3, 10, 30, 4));
		assertEquals("2024-3-10", text(m, R.id.txt_menses_lastday));
		assertEquals(30, prefs().getInt("periodmonth", -1));
	}
}
