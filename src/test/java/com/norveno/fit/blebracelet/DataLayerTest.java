/*
 * Tests of local storage and two calculations: each database test writes rows through sportsDB,
 * sportsDetailDB or ExerciseDB at fixed times parsed by d, then reads them back to check how
 * writes for the same day or slot merge, which days a range covers, and what a read returns when
 * nothing matches. One test runs every read and write and fails on any cursor left open; the last
 * two check sportsData's calorie sum and UnitTransformUtil's BMI bands.
 */
package com.norveno.fit.blebracelet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.norveno.fit.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowCloseGuard;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class DataLayerTest extends AppTest {
	private final SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	private Date d(String s) throws Exception {
		return day.parse(s);
	}

	@Test
	public void oneRowPerDayKeepsStepsSleepAndHeartRate() throws Exception {
		sportsDB db = sportsDB.getInstance(null);
		db.UpdateDB(5000, 3200, 210, 1400, d("2026-12-10 09:00:00"), 55);
		db.UpdateSleepData(d("2026-12-10 00:00:00"), 10, 200, 120, 90, 15, 2, d("2026-12-10 07:30:00"), d("2026-12-09 23:10:45"));
		// Same day as the UpdateDB above: this write replaces its values instead of adding a row,
		// so one row reads back with 6000 steps, goal 8000, average 80.
		db.UpdateDB_HR(6000, 3900, 250, 1400, d("2026-12-10 20:00:00"), 60, 8000, 150, 55, 80);

		List<acceData> days = new ArrayList<acceData>();
		assertEquals(1, db.get_month_data(days, d("2026-12-10 00:00:00"), d("2026-12-10 00:00:00")));
		assertEquals(6000, days.get(0).step);
		assertEquals(8000, days.get(0).target_step);
		assertEquals(80, days.get(0).ave_hr);

		int[] sleep = new int[4];
		assertEquals(1, db.get_sleep_data(sleep, d("2026-12-10 12:00:00")));
		// Slot 0 holds the sleep write's sixth argument 15, slot 1 the fifth 90, slot 2 the fourth
		// 120, and slot 3 is 23, the hour of the start time 23:10:45.
		assertEquals("[15, 90, 120, 23]", Arrays.toString(sleep));

		// the stored HH:mm times read back
		List<sleepData> nights = new ArrayList<sleepData>();
		assertEquals(1, db.get_sleep_data(nights, d("2026-12-10 00:00:00")));
		SimpleDateFormat hm = new SimpleDateFormat("HH:mm");
		assertEquals("07:30", hm.format(nights.get(0).total_time));
		assertEquals("23:10", hm.format(nights.get(0).start_time));
	}

	@Test
	public void rangeReadsIncludeBothEndsAndDefaultTheGoal() throws Exception {
		sportsDB db = sportsDB.getInstance(null);
		for (int i = 1; i <= 5; i++)
			db.UpdateDB(1000 * i, 0, 0, 0, d("2026-12-0" + i + " 10:00:00"), 0);
		db.UpdateSleepData(d("2026-12-02 00:00:00"), 0, 0, 60, 0, 0, 0, d("2026-12-02 07:00:00"), d("2026-12-01 23:00:00"));
		db.UpdateSleepData(d("2026-12-04 00:00:00"), 0, 0, 70, 0, 0, 0, d("2026-12-04 07:00:00"), d("2026-12-03 23:00:00"));

		List<acceData> days = new ArrayList<acceData>();
		// Both ends are included: the middle three of the five days come back in date order, 2000
		// first and 4000 last, with the default 10000 target.
		assertEquals(3, db.get_month_data(days, d("2026-12-02 00:00:00"), d("2026-12-04 00:00:00")));
		assertEquals(2000, days.get(0).step);
		assertEquals(4000, days.get(2).step);
		assertEquals(10000, days.get(0).target_step);

		List<sleepData> nights = new ArrayList<sleepData>();
		// Three nights from two sleep writes: the day between them counts through its UpdateDB
		// row, which puts the second night's 70 at index 2.
		assertEquals(3, db.get_sleep_month_data(nights, d("2026-12-02 00:00:00"), d("2026-12-04 00:00:00")));
		assertEquals(60, nights.get(0).deep_time);
		assertEquals(70, nights.get(2).deep_time);
	}

	@Test
	public void dayReadsFillTheArrayOrReturnZero() throws Exception {
		sportsDB db = sportsDB.getInstance(null);
		db.UpdateDB(4321, 0, 0, 0, d("2026-12-10 10:00:00"), 0);
		int[] steps = new int[2];
		// A 23:00 query finds the 10:00 write, since the day selects the row; the array gets
		// steps, then the 10000 target.
		assertEquals(1, db.get_steps_data(steps, d("2026-12-10 23:00:00")));
		assertEquals("[4321, 10000]", Arrays.toString(steps));

		int[] none = {-1, -1, -1, -1};
		// With no row the reads return 0 and leave every element as it was.
		assertEquals(0, db.get_steps_data(none, d("2026-12-11 10:00:00")));
		assertEquals(0, db.get_sleep_data(none, d("2026-12-11 10:00:00")));
		assertEquals("[-1, -1, -1, -1]", Arrays.toString(none));
	}

	@Test
	public void detailKeepsOneRowPerDayAndSlot() throws Exception {
		sportsDetailDB db = sportsDetailDB.getInstance(null);
		db.UpdateDB(10, 70, 0, 0, d("2026-12-10 08:00:00"), 96);
		// Same day and last argument 96 as the line above, so this write replaces it and astep 25
		// reads back; the next day's write is not read.
		db.UpdateDB(25, 72, 0, 1, d("2026-12-10 08:04:00"), 96);
		db.UpdateDB(30, 75, 0, 0, d("2026-12-10 08:05:00"), 97);
		db.UpdateDB(40, 80, 0, 0, d("2026-12-11 08:05:00"), 97);

		List<detailData> slots = new ArrayList<detailData>();
		assertEquals(2, db.get_single_data(slots, d("2026-12-10 00:00:00")));
		assertEquals(96, slots.get(0).pos);
		assertEquals(25, slots.get(0).astep);
		assertEquals(97, slots.get(1).pos);
	}

	@Test
	public void exercisesKeepSummaryAndMapRowsNewestFirst() throws Exception {
		ExerciseDB db = ExerciseDB.getInstance(null);
		Date older = d("2026-12-09 07:00:00"), newer = d("2026-12-10 18:30:00");
		db.UpdateDB(900, 700, 40, 1, 2, older, 0, 20, 0);
		db.UpdateDB(1500, 1200, 80, 2, 3, newer, 0, 35, 10);
		// The second summary for the newer time replaces the first, so 1600 survives and 1500 does
		// not.
		db.UpdateDB(1600, 1300, 85, 2, 3, newer, 0, 36, 0);
		db.UpdateMap(newer, "22.5,114.1;", 2);
		db.UpdateMap(newer, "22.4,114.0;", 1);
		// Same time and last argument 2 as the first map write, so it replaces that one; the maps
		// with 1 and 2 are both kept.
		db.UpdateMap(newer, "22.6,114.2;", 2);

		List<exerciseData> rows = new ArrayList<exerciseData>();
		// Four rows, newest time first: the newer summary with a null map, the two maps, then the
		// older summary.
		assertEquals(4, db.get_all_data(rows));
		assertEquals(1600, rows.get(0).step);
		assertNull(rows.get(0).strMap);
		assertEquals("22.4,114.0;", rows.get(1).strMap);
		assertEquals("22.6,114.2;", rows.get(2).strMap);
		assertEquals(900, rows.get(3).step);
	}

	@Test
	public void everyReadAndWriteClosesItsCursor() throws Exception {
		// Clears errors left by earlier tests so only the calls below count.
		ShadowCloseGuard.reset();
		Date day = d("2026-12-10 09:00:00"), none = d("2026-12-11 09:00:00");
		sportsDB s = sportsDB.getInstance(null);
		s.UpdateDB(5000, 3200, 210, 1400, day, 55);
		s.UpdateDB_HR(6000, 3900, 250, 1400, day, 60, 8000, 150, 55, 80);
		s.UpdateSleepData(day, 10, 200, 120, 90, 15, 2, day, day);
		// Row contents are never checked here, only that each cursor gets closed.
		List<Object> rows = new ArrayList<Object>();
		s.get_data(rows);
		s.get_data(rows, day);
		s.get_month_data(rows, day, day);
		s.get_sleep_data(rows);
		s.get_sleep_data(rows, day);
		s.get_sleep_month_data(rows, day, day);
		s.print_data();
		// A day with data and one without, so found and empty paths both close their cursors.
		for (Date t : new Date[] {day, none}) {
			s.get_steps_data(new int[2], t);
			s.get_sleep_data(new int[4], t);
		}
		sportsDetailDB detail = sportsDetailDB.getInstance(null);
		detail.UpdateDB(10, 70, 0, 0, day, 54);
		detail.get_all_data(rows);
		detail.get_single_data(rows, day);
		detail.print_data();
		ExerciseDB ex = ExerciseDB.getInstance(null);
		ex.UpdateDB(900, 700, 40, 1, 2, day, 0, 20, 0);
		ex.UpdateMap(day, "22.5,114.1;", 1);
		ex.get_all_data(rows);
		ex.get_type_data(rows, (byte) 2);
		ex.print_data();
		// Only messages naming Cursor fail; String.valueOf keeps a null message from throwing.
		for (Throwable t : ShadowCloseGuard.getErrors())
			assertFalse(String.valueOf(t.getMessage()), String.valueOf(t.getMessage()).contains("Cursor"));
	}

	@Test
	public void slowWindowsAddUpToCalories() {
		sportsData walk = new sportsData();
		// 4 steps in 2 s at 1.7 m and 60 kg: 1.7 m/s, 0.255 cal a window
		for (int i = 1; i <= 100; i++)
			walk.updateData((short) (4 * i), (short) 4);
		// 100 windows at 0.255 make 25.5, which the total cuts to 25.
		assertEquals(25, walk.getTotalCal());
	}

	@Test
	public void bmiLevelsAtTheBandEdges() {
		// 170 cm: 18.5 -> 53.465 kg, 24 -> 69.36 kg, 28 -> 80.92 kg
		assertEquals(0, UnitTransformUtil.getBMILevel(53, 170));
		// 54 kg is above the 53.465 kg edge, so level 1; 69 stays below 69.36.
		assertEquals(1, UnitTransformUtil.getBMILevel(54, 170));
		assertEquals(1, UnitTransformUtil.getBMILevel(69, 170));
		assertEquals(2, UnitTransformUtil.getBMILevel(70, 170));
		assertEquals(2, UnitTransformUtil.getBMILevel(80, 170));
		assertEquals(3, UnitTransformUtil.getBMILevel(81, 170));
		assertEquals(0, UnitTransformUtil.getBMILevel(70, 0));
	}
}
