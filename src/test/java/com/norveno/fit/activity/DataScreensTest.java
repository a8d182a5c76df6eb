/*
 * Robolectric tests of the data screens. Each test starts a Host, with a simulated paired bracelet
 * in a chosen state or with none, and waits until its data lands in the singleton databases. It
 * then opens a screen, either a row of the charts tab or another tab, and checks charts, lists,
 * text and maps against the bracelet's values. Static helpers read chart entries, tap selector
 * cells, read texts and check a drawn route against its track.
 */
package com.norveno.fit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.data.Entry;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.norveno.fit.AppTest;
import com.norveno.fit.R;
import com.norveno.fit.blebracelet.ExerciseDB;
import com.norveno.fit.blebracelet.sportsDB;
import com.norveno.fit.blebracelet.sportsDetailDB;
import com.norveno.fit.bracelet.Bracelet;
import com.norveno.fit.host.Host;
import com.norveno.fit.ui.RadioSelectorView;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.function.Consumer;

/**
 * Extends AppTest, so every test starts with empty databases and its Host is stopped afterwards.
 */
public class DataScreensTest extends AppTest {

	/** Starts with the paired bracelet in the given state; waits until the sync stored its day, sleep and exercise. */
	static Host synced(Consumer<Bracelet> state) {
		Host h = Host.start(Bracelet.ADDRESS, state);
		// Waits up to 60 s until the bracelet's day has both step and sleep rows and at least two
		// exercise rows are stored.
		assertTrue(h.waitFor(() -> stored(h.bracelet.daysAgo) && exerciseRows() >= 2, 60000));
		return h;
	}

	static boolean stored(int daysAgo) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, -daysAgo);
		// getInstance(null) relies on the singleton AppTest built with the application before the
		// test; the new arrays are discarded.
		return sportsDB.getInstance(null).get_steps_data(new int[2], day.getTime()) > 0
				&& sportsDB.getInstance(null).get_sleep_data(new int[4], day.getTime()) > 0;
	}

	static int exerciseRows() {
		return ExerciseDB.getInstance(null).get_all_data(new ArrayList<Object>());
	}

	static Activity open(Host h, int row) {
		// Tab 0 holds the chart rows; clicking one starts a screen, which h.follow returns.
		Activity charts = StartTest.tab(h, 0);
		charts.findViewById(row).performClick();
		return h.follow(charts);
	}

	static float[] values(Chart<?> c) {
		// Reads only the first data set, in entry order.
		List<? extends Entry> es = c.getData().getDataSets().get(0).getYVals();
		float[] v = new float[es.size()];
		for (int i = 0; i < v.length; i++)
			v[i] = es.get(i).getVal();
		return v;
	}

	/** The value a line chart shows at x index i (NaN: no point there). */
	static float at(LineChart c, int i) {
		for (Entry e : c.getData().getDataSets().get(0).getYVals())
			if (e.getXIndex() == i)
				return e.getVal();
		// NaN makes assertEquals with a delta of 0 fail on a missing point, instead of matching an
		// expected 0.
		return Float.NaN;
	}

	/** Each pie slice's label: the x value its entry points at. */
	static List<String> labels(PieChart c) {
		List<String> l = new ArrayList<String>();
		for (Entry e : c.getData().getDataSets().get(0).getYVals())
			l.add(c.getData().getXVals().get(e.getXIndex()));
		return l;
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static void tap(RadioSelectorView v, int segment) {
		// Centre of a cell, assuming three cells: width 300 and segment 2 give 2.5*100 = 250.
		float x = (segment + 0.5f) * v.getWidth() / 3;
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
		// Both DOWN and UP are sent, since RadioSelectorView acts only on UP.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 5, 0));
	}

	@Test
	public void sumChartsShowTheBraceletsDayInTheChosenWeekMonthAndYear() {
		h = synced(b -> { });
		Activity a = open(h, R.id.datachart_datasum);
		RadioSelectorView selector = a.findViewById(R.id.timeSelectorView);
		LineChart steps = a.findViewById(R.id.sum_chart_steps);
		Calendar now = Calendar.getInstance();
		// The sum screen opens on the month view, segment 1.
		assertEquals(1, selector.getPosition());
		assertEquals(now.getActualMaximum(Calendar.DAY_OF_MONTH), steps.getData().getXVals().size());
		// Slots are zero-based, so the 15th of the month is slot 14.
		int day = now.get(Calendar.DAY_OF_MONTH) - 1;
		Bracelet b = h.bracelet;
		assertEquals(b.steps, at(steps, day), 0);
		assertEquals(b.distance / 1000, at((LineChart) a.findViewById(R.id.sum_chart_dist), day), 0);
		assertEquals(b.calories, at((LineChart) a.findViewById(R.id.sum_chart_cal), day), 0);
		assertEquals(b.restCalories, at((LineChart) a.findViewById(R.id.sum_chart_rescal), day), 0);
		// deep plus REM minutes
		assertEquals(b.sleep[2] + b.sleep[3], at((LineChart) a.findViewById(R.id.sum_chart_sleep), day), 0);
		assertEquals(b.heartRate, at((LineChart) a.findViewById(R.id.sum_chart_heart), day), 0);

		tap(selector, 0);
		assertEquals(0, selector.getPosition());
		assertEquals(Arrays.asList(a.getResources().getStringArray(R.array.week)), steps.getData().getXVals());
		// Week slot 0 is Sunday: DAY_OF_WEEK runs 1 for Sunday to 7 for Saturday.
		assertEquals(b.steps, at(steps, now.get(Calendar.DAY_OF_WEEK) - 1), 0);

		tap(selector, 2);
		assertEquals(12, steps.getData().getXVals().size());
		// Calendar.MONTH is zero-based, matching the 12 year slots.
		assertEquals(b.steps, at(steps, now.get(Calendar.MONTH)), 0);
		assertEquals(b.sleep[2] + b.sleep[3], at((LineChart) a.findViewById(R.id.sum_chart_sleep), now.get(Calendar.MONTH)), 0);
	}

	/** The week chart's slots run Sunday to Saturday, and so does the week it reads, also when today is Sunday. */
	@Test
	public void weekChartHoldsEachDayFromSunday() {
		h = Host.start(null);
		Calendar day = Calendar.getInstance();
		// Stores 1000 steps for today, 1001 for yesterday and so on back 13 days.
		for (int ago = 0; ago < 14; ago++, day.add(Calendar.DATE, -1))
			sportsDB.getInstance(null).UpdateDB(1000 + ago, 0, 0, 0, day.getTime(), 0);
		Activity a = open(h, R.id.datachart_datasum);
		tap((RadioSelectorView) a.findViewById(R.id.timeSelectorView), 0);
		LineChart steps = a.findViewById(R.id.sum_chart_steps);
		int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
		// Only slots up to today are checked, the rest of the week lies ahead; on a Wednesday (3),
		// slot 0 was 3 days ago and holds 1003.
		for (int slot = 0; slot <= today; slot++)
			assertEquals(1000 + today - slot, at(steps, slot), 0);
	}

	@Test
	public void lastReportShowsYesterdaysStepsAgainstTheGoalAndLastNightsSleep() {
		// The bracelet's day is yesterday, which the last report shows.
		h = synced(b -> b.daysAgo = 1);
		Activity a = open(h, R.id.datachart_lastreport);
		PieChart steps = a.findViewById(R.id.sum_steps_chart);
		assertEquals(Arrays.asList("Remaining", "Steps"), steps.getData().getXVals());
		// Remaining is the 10000 goal minus the steps, then the steps.
		assertTrue(Arrays.equals(new float[] {10000 - h.bracelet.steps, h.bracelet.steps}, values(steps)));
		assertEquals(Arrays.asList("Remaining", "Steps"), labels(steps));
		PieChart sleep = a.findViewById(R.id.sum_sleep_chart);
		assertEquals(Arrays.asList("Deep", "Light", "Awake"), sleep.getData().getXVals());
		int[] s = h.bracelet.sleep;
		// the middle slice is the REM minutes
		assertTrue(Arrays.equals(new float[] {s[2], s[3], s[4]}, values(sleep)));
	}

	@Test
	public void lastReportWithoutDataLeavesTheWholeGoal() {
		h = Host.start(null);
		Activity a = open(h, R.id.datachart_lastreport);
		PieChart steps = a.findViewById(R.id.sum_steps_chart);
		// With no steps only the full goal remains, as a single slice.
		assertEquals(Arrays.asList("Remaining"), steps.getData().getXVals());
		assertTrue(Arrays.equals(new float[] {10000}, values(steps)));
		assertEquals(Arrays.asList("Remaining"), labels(steps));
		PieChart sleep = a.findViewById(R.id.sum_sleep_chart);
		assertEquals(Arrays.asList(a.getString(R.string.txt_chart_no_data_notify)), sleep.getData().getXVals());
	}

	@Test
	public void dayListShowsOneRowPerDay() {
		h = synced(b -> { });
		Activity a = open(h, R.id.datachart_totalsteps);
		ListView list = a.findViewById(R.id.listSportsData);
		// Only today was synced, so one row.
		assertEquals(1, list.getCount());
		View row = list.getChildAt(0);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime()), text(row, R.id.date));
		Bracelet b = h.bracelet;
		assertEquals("Steps: " + b.steps + "(steps)", text(row, R.id.steps));
		assertEquals("Distance: " + (float) (b.distance / 1000) + "(km)", text(row, R.id.distance));
		assertEquals("Active time: " + b.activeMinutes + "(minute)", text(row, R.id.activetime));
		// The calories text adds active and resting calories.
		assertEquals("Calories: " + (b.calories + b.restCalories) + "(cal)", text(row, R.id.calories));
		assertEquals(R.drawable.star2, shadowOf(((ImageView) row.findViewById(R.id.image)).getDrawable()).getCreatedFromResId());
		assertEquals(a.getString(R.string.title_activity_sports_data), text(h.main.getWindow().getDecorView(), R.id.txt_title));
	}

	@Test
	public void heartTabShowsLiveValuesAndTheMinuteChart() {
		h = synced(b -> { });
		// Also waits for today's detail rows.
		assertTrue(h.waitFor(() -> sportsDetailDB.getInstance(null).get_single_data(new ArrayList<Object>(), new Date()) > 0, 30000));
		Bracelet b = h.bracelet;
		b.heartRate = 95; // above every hour's rate: the day's maximum
		b.sbp = 118;
		b.dbp = 76;
		b.sendLive();
		// The live reading reaches the service's static fields before the heart tab opens.
		assertTrue(h.waitFor(() -> BluetoothLeService.hr_real == 95 && BluetoothLeService.blood_sbp == 118, 5000));
		Activity a = StartTest.tab(h, 1);
		// Idles the main looper for a second so the tab can fill its views.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		LineChart chart = a.findViewById(R.id.chart_hrs);
		// 1440 slots, one per minute of the day.
		assertEquals(1440, chart.getData().getXVals().size());
		List<Entry> minutes = chart.getData().getDataSets().get(0).getYVals();
		Calendar now = Calendar.getInstance();
		// the first 10-minute record lies before now from 00:10 on
		assertTrue(minutes.size() > 1 || now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE) < 10);
		for (Entry e : minutes)
			if (e.getXIndex() > 0) // minute 0 holds the first live reading
				assertEquals(b.hourHr[e.getXIndex() / 60], e.getVal(), 0);
		List<LimitLine> limits = chart.getAxisLeft().getLimitLines();
		assertEquals(152, limits.get(0).getLimit(), 0.01);
		assertEquals(114, limits.get(1).getLimit(), 0.01);
		assertEquals("95 bpm", text(a.getWindow().getDecorView(), R.id.value_heart_real_hr));
		assertEquals(BluetoothLeService.hr_ave + "bpm", text(a.getWindow().getDecorView(), R.id.value_heart_ave));
		// The maximum is the live 95, above every synced hour.
		assertEquals("95bpm", text(a.getWindow().getDecorView(), R.id.value_heart_max));
		TextView blood = a.findViewById(R.id.value_blood_value);
		assertEquals(View.VISIBLE, blood.getVisibility());
		assertEquals("118/76", blood.getText().toString());
	}

	/** A synced hour at 134 bpm, past what a signed byte holds, is plotted and is the day's maximum. */
	@Test
	public void heartRatesFrom128UpArePlottedAndTakenAsMax() {
		h = Host.start(Bracelet.ADDRESS, b -> b.hourHr[0] = 134);
		assertTrue(h.waitConnected(30000));
		Calendar now = Calendar.getInstance();
		if (now.get(Calendar.HOUR_OF_DAY) == 0 && now.get(Calendar.MINUTE) < 10) // 00:05 lies before now
			SystemClock.setCurrentTimeMillis(now.getTimeInMillis() + 600000);
		h.bracelet.send(new byte[] {0x27, 0, (byte) 134, 0, 0, 0, 1}); // the 5-minute record of 00:05
		h.bracelet.heartRate = 95;
		h.bracelet.sendLive();
		// Waiting for a maximum of 134 shows the byte was read unsigned; as a signed byte it would
		// be -122.
		assertTrue(h.waitFor(() -> BluetoothLeService.hr_real == 95 && BluetoothLeService.hr_max == 134, 5000));
		Activity a = StartTest.tab(h, 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("134bpm", text(a.getWindow().getDecorView(), R.id.value_heart_max));
		List<Entry> minutes = ((LineChart) a.findViewById(R.id.chart_hrs)).getData().getDataSets().get(0).getYVals();
		assertTrue(minutes.stream().anyMatch(e -> e.getXIndex() == 5 && e.getVal() == 134));

		// a heart broadcast carries unsigned bytes: real, average, maximum
		a.sendBroadcast(new Intent("com.norveno.fit.updateheart").putExtra("updateHeart", new byte[] {0, 0, (byte) 140, (byte) 128, (byte) 150}));
		// Lets the receiver handle the broadcast before the texts are read.
		h.idle();
		assertEquals("140 bpm", text(a.getWindow().getDecorView(), R.id.value_heart_real_hr));
		// (byte) 128 must show as 128, not -128.
		assertEquals("128bpm", text(a.getWindow().getDecorView(), R.id.value_heart_ave));
		assertEquals("150bpm", text(a.getWindow().getDecorView(), R.id.value_heart_max));
	}

	@Test
	public void contentsListExercisesAndOpenTheWholeRoute() {
		// 514 points: two pieces of track
		double[] track = new double[2 * 514];
		for (int i = 0; i < 514; i++) {
			// Neighbouring points differ by 1e-4 and 2e-4 degrees, far above assertRoute's 2e-5
			// tolerance, so each point is told apart.
			track[2 * i] = 48.85 + i * 1e-4;
			track[2 * i + 1] = 2.35 + i * 2e-4;
		}
		h = synced(b -> b.exercises.get(0).track = track);
		assertTrue(h.waitFor(() -> exerciseRows() == 3, 5000));
		Bracelet.Exercise run = h.bracelet.exercises.get(0);
		Activity a = StartTest.tab(h, 3);
		assertEquals(a.getString(R.string.title_activity_sports_exercise), tabLabel(3));
		ListView list = a.findViewById(R.id.listExercise);
		// Two entries: a date header, then the run.
		assertEquals(2, list.getCount());
		String start = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(run.start.getTime());
		// The header shows only the date part, the first 10 characters.
		assertEquals(start.substring(0, 10), text(list.getChildAt(0), R.id.exercise_title_time));
		View row = list.getChildAt(1);
		assertEquals(start, text(row, R.id.exercise_start));
		assertEquals("00:30:00", text(row, R.id.exercise_tm));
		assertEquals(run.steps + " steps", text(row, R.id.exercise_steps));
		assertEquals(run.distance / 1000f + " km", text(row, R.id.exercise_dist));
		assertEquals(run.calories + " kcal", text(row, R.id.exercise_cals));
		assertEquals(R.drawable.hp2_homepage_exercise_run_title,
				shadowOf(((ImageView) row.findViewById(R.id.sports_type_image)).getDrawable()).getCreatedFromResId());
		assertRoute(track, ((MapView) row.findViewById(R.id.google_mapView)).getMap());

		// Clicking the run opens MapDetail2Activity, which must also show the whole route.
		shadowOf(list).performItemClick(1);
		MapDetail2Activity map = h.follow(a);
		assertRoute(track, ((MapView) map.findViewById(R.id.google_mapView)).getMap());
	}

	/** A row view handed to another exercise shows that exercise's route. */
	@Test
	public void aRecycledRowDrawsItsOwnRoute() {
		h = synced(b -> {
			Bracelet.Exercise walk = new Bracelet.Exercise();
			walk.steps = 900; walk.distance = 700; walk.seconds = 600;
			// The walk falls on the same day as the run, at 09:00.
			walk.start = (Calendar) b.exercises.get(0).start.clone();
			walk.start.set(Calendar.HOUR_OF_DAY, 9);
			walk.track = new double[] {51.50, 0.12, 51.51, 0.13, 51.52, 0.14};
			b.exercises.add(walk);
		});
		assertTrue(h.waitFor(() -> exerciseRows() == 4, 5000));
		ListView list = StartTest.tab(h, 3).findViewById(R.id.listExercise);
		assertEquals(3, list.getCount());
		View row = list.getChildAt(1); // the later walk comes first
		assertRoute(h.bracelet.exercises.get(1).track, ((MapView) row.findViewById(R.id.google_mapView)).getMap());
		// Passing row as convertView makes the adapter reuse it for the entry at position 2.
		list.getAdapter().getView(2, row, list);
		// Idles so the map can redraw before the route is checked.
		h.idle();
		assertRoute(h.bracelet.exercises.get(0).track, ((MapView) row.findViewById(R.id.google_mapView)).getMap());
	}

	/** A route recorded before a GPS fix, every point zero: the list and the route screen open with no line. */
	@Test
	public void aRouteWithoutAFixDrawsNothing() {
		// Three points of all zeros.
		h = synced(b -> b.exercises.get(0).track = new double[6]);
		Activity a = StartTest.tab(h, 3);
		ListView list = a.findViewById(R.id.listExercise);
		assertTrue(((MapView) list.getChildAt(1).findViewById(R.id.google_mapView)).getMap().getPolylines().isEmpty());
		shadowOf(list).performItemClick(1);
		MapDetail2Activity map = h.follow(a);
		assertTrue(((MapView) map.findViewById(R.id.google_mapView)).getMap().getPolylines().isEmpty());
	}

	@Test
	public void contentsWithoutTheGpsModuleShowUserInfo() {
		h = Host.start(null);
		// Sets the stored goal of 12000 steps before the tab opens.
		h.app.getSharedPreferences("bleSettings", 0).edit().putInt("goal", 12000).commit();
		Activity a = StartTest.tab(h, 3);
		// With no bracelet the contents tab hosts UserInfoFragment rather than the exercise list.
		assertTrue(a.getFragmentManager().findFragmentById(R.id.sportscontent) instanceof UserInfoFragment);
		assertEquals(a.getString(R.string.userinfo_activity_title), tabLabel(3));
		assertEquals("12000 steps", text(a.getWindow().getDecorView(), R.id.txt_userinfo_goal));
	}

	static String tabLabel(int i) {
		// Reads the tab label through SportsMainActivity's static tabHost.
		return text(SportsMainActivity.tabHost.getTabWidget().getChildTabViewAt(i), R.id.tabsText);
	}

	static void assertRoute(double[] track, GoogleMap map) {
		int n = track.length / 2;
		// Exactly a Start and an End marker, at the first and last track points.
		assertEquals(2, map.getMarkers().size());
		assertEquals("Start", map.getMarkers().get(0).getTitle());
		assertEquals(track[0], map.getMarkers().get(0).getPosition().latitude, 1e-5);
		assertEquals("End", map.getMarkers().get(1).getTitle());
		assertEquals(track[2 * n - 1], map.getMarkers().get(1).getPosition().longitude, 1e-5);
		List<LatLng> line = map.getPolylines().get(0).getPoints();
		// The line keeps all n points.
		assertEquals(n, line.size());
		int i = 0;
		for (LatLng p : line) {
			// Moves forward to the first track point within 2e-5 of this line point; i never goes
			// back, so points must follow track order.
			while (i < n && Math.abs(track[2 * i] - p.latitude) + Math.abs(track[2 * i + 1] - p.longitude) > 2e-5)
				i++;
			assertTrue("on the track, in order", i < n);
		}
		// The last line point must match the last track point, e.g. index 2 for a three-point
		// track.
		assertEquals(n - 1, i);
	}
}
