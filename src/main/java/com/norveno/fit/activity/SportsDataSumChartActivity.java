/*
 * Draws six line charts of totals read through sportsDB (steps, distance, resting calories,
 * calories, sleep and heart rate) for the current week, month or year, which a three-button
 * selector chooses. queryData sets mDayIndex and fills the shared fields: the row lists lst and
 * lstSleepDB for week and month, or the twelve-slot m_ arrays for the year, one calcAcceData call
 * per month. Each ref method reads those fields, builds x labels and entries for its chart, and
 * replaces that chart's data. Data must be loaded before any init method runs, because each init
 * ends by calling its ref method. A selector change runs the same query-then-refresh sequence
 * through changeViews.
 */
package com.norveno.fit.activity;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.Legend.LegendForm;
import com.github.mikephil.charting.components.Legend.LegendPosition;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.XAxis.XAxisPosition;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.components.YAxis.YAxisLabelPosition;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Highlight;
import com.github.mikephil.charting.utils.ValueFormatter;
import com.norveno.fit.R;
import com.norveno.fit.blebracelet.acceData;
import com.norveno.fit.blebracelet.sleepData;
import com.norveno.fit.blebracelet.sportsDB;
import com.norveno.fit.mpchart.custom.CaloriesMarkerView;
import com.norveno.fit.mpchart.custom.DistanceMarkerView;
import com.norveno.fit.mpchart.custom.MyValueFormatter;
import com.norveno.fit.mpchart.custom.SleepMarkerView;
import com.norveno.fit.mpchart.custom.SumHrMarkerView;
import com.norveno.fit.mpchart.custom.SumStepMarkerView;
import com.norveno.fit.ui.RadioSelectorView;
import com.norveno.fit.ui.TitleActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.ListIterator;

/**
 * Implements OnChartValueSelectedListener so that each of the six charts can register this
 * activity; both callbacks at the end of the class are empty.
 */
public class SportsDataSumChartActivity extends TitleActivity implements OnChartValueSelectedListener {

	BleApp app;
	/**
	 * Daily activity rows for the current period, as sportsDB returns them. The ref methods walk
	 * this list in order and never step backwards, so each row lands in the next free slot or
	 * later. Rows must therefore come in ascending date order to land on their own day. In year
	 * mode this holds whatever the last calcAcceData call loaded.
	 */
	ArrayList<acceData> lst;
	/**
	 * Sleep rows for the current period, walked by refSleepData in the same in-order way as lst.
	 */
	ArrayList<sleepData> lstSleepDB;
	/**
	 * The six charts bound in the init methods. Each ref method replaces its chart's data, and
	 * onDestroy clears all six.
	 */
	private LineChart mChart_steps;
	private LineChart mChart_dist;
	private LineChart mChart_rescal;
	private LineChart mChart_cal;
	private LineChart mChart_sleep;
	private LineChart mChart_heart;
	/**
	 * Loaded again by every init method, so the instance from initHeartChart is the one kept; the
	 * ref methods use it for value text.
	 */
	private Typeface mTf;
	private RadioSelectorView rsView;
	/**
	 * 0 selects the week layout, 1 the month layout and any other value the year layout. queryData
	 * sets it, and every ref method branches on it.
	 */
	int mDayIndex = 0;
	/**
	 * One slot per month, index 0 for January. calcAcceData writes these only in year mode, and
	 * only slots 0 to last_month; later slots stay zero.
	 */
	float[] m_step            = new float[12];
	float[] m_dist            = new float[12];
	float[] m_resCals         = new float[12];
	float[] m_cals            = new float[12];
	float[] m_sleep           = new float[12];
	float[] m_hr_max          = new float[12];
	float[] m_hr_min          = new float[12];
	float[] m_hr_ave          = new float[12];
	/**
	 * Zero-based current month, set in year mode. The year branches add entries only for slots 0
	 * through this index, so future months get labels but no points.
	 */
	int last_month = 0;

	/**
	 * Loads the rows between start and end, reduces them to one set of totals and stores the
	 * totals at slot index of the m_ arrays. It replaces lst and lstSleepDB on every call. Steps,
	 * distance and both calorie fields are plain sums, and heart max and min are plain extremes.
	 * The average counts only ave_hr strictly between 40 and 180: for 60, 90 and 200 it is (60 +
	 * 90) / 2 = 75, using integer division. A month without rows stores max 0, min 200 and average
	 * 0.
	 */
	private void calcAcceData(Date start,Date end,int index) {
	    long step = 0;
	    float dist = 0;
	    long resCals = 0;
	    long cals = 0;
	    long sleep = 0;
	    int hr_max = 0;
	    int hr_min = 200;
	    int hr_ave = 0;

	    lst = new ArrayList<acceData>();
        lstSleepDB = new ArrayList<sleepData>();
        sportsDB.getInstance(null).get_month_data(lst, start, end);
        sportsDB.getInstance(null).get_sleep_month_data(lstSleepDB, start, end);
        
        int nr = lst.size();
        // With no activity rows, every activity total keeps its starting value.
        if (nr != 0) {		
			ListIterator<acceData> itr = lst.listIterator();		
	        if (itr != null) {
	        	int count = 0;
	            while (itr.hasNext()) {
	                acceData dt = itr.next();
	                step    += dt.step;
	                dist    += dt.distance;
	                resCals += dt.restcal;
	                cals    += dt.calories;
		                if (dt.max_hr > hr_max) {
		                	hr_max = dt.max_hr;
		                }
		                if (dt.min_hr < hr_min) {
		                	hr_min = dt.min_hr;
		                }
		                if (dt.ave_hr > 40 && dt.ave_hr < 180) {
			                hr_ave += dt.ave_hr;
			                count++;
		                }
	            }
	            // Guards the division when no day had an average inside the 40 to 180 band; hr_ave
	            // then stays 0.
	            if (count > 0) {
	            	hr_ave = hr_ave / count;
	            }
	        }
        }
        
        if (lstSleepDB.size() != 0) {
			ListIterator<sleepData> itr = lstSleepDB.listIterator();
	        if (itr != null) {
	            while (itr.hasNext()) {
	                sleepData dt = itr.next();
	                // Each row adds only rem_time and deep_time to the total; its other fields are
	                // ignored.
	                sleep = sleep + dt.rem_time + dt.deep_time;
	            }
	        }
        }

        m_step[index] = step;
        m_dist[index] = dist;
        m_resCals[index] = resCals;
        m_cals[index] = cals;
        m_hr_max[index] = hr_max;
        m_hr_min[index] = hr_min;
        m_hr_ave[index] = hr_ave;
        m_sleep[index] = sleep;
	}
	
	/**
	 * Returns the day offset from today back to this week's Sunday, the first slot of the week
	 * charts. Calendar.DAY_OF_WEEK counts Sunday as 1, so Sunday needs 0 and any other day needs
	 * 1 - dayOfWeek. For example, Wednesday is 4, so the offset is -3.
	 */
	private int getSundayPlus() {
	    Calendar cd = Calendar.getInstance();
	    // 获得今天是一周的第几天，星期日t是第一天，星期一是第二天......  
	    int dayOfWeek = cd.get(Calendar.DAY_OF_WEEK);
	    if (dayOfWeek == 1) {
	        return 0;
	    } else {
	        return 1 - dayOfWeek;
	    }
    }
	
	/**
	 * Moves today back by getSundayPlus days and keeps the current time of day. For example,
	 * Wednesday 15:00 becomes the preceding Sunday at 15:00, and on a Sunday the result is today.
	 */
	public Calendar getCurrentSunday() {
	    int sundayPlus = this.getSundayPlus();
	    GregorianCalendar currentDate = new GregorianCalendar();
	    currentDate.add(GregorianCalendar.DATE, sundayPlus);
	    Date sunday = currentDate.getTime();
	    Calendar c = Calendar.getInstance();
	    c.setTime(sunday);
	    return c;
	}
	
	/**
	 * Returns today's day of week, 1 for Sunday through 7 for Saturday. The week charts use it as
	 * the number of leading slots, Sunday through today, that get a zero point when no row fills
	 * them.
	 */
	public int getIndexOfWeek() {
	    Calendar now = Calendar.getInstance();
		return now.get(Calendar.DAY_OF_WEEK);
	}
	
	/**
	 * Parses a "yyyy-MM-dd" date and returns its day of week, with Sunday as 1; a Monday date
	 * gives 2, which maps to week slot 1. If parsing fails, the Calendar keeps the current time,
	 * so the result is today's weekday.
	 */
	private int getWeek(String pTime) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		try
		{
			c.setTime(format.parse(pTime));
		} 
		catch (ParseException e)
		{
			e.printStackTrace();
		}        
		return c.get(Calendar.DAY_OF_WEEK);
    }

	/**
	 * Loads data for layout index, where 0 is week, 1 is month and 2 is year, and records the
	 * index in mDayIndex. Week and month hand a single start date to sportsDB. The year branch
	 * fills the monthly arrays and returns early. Callers must run the ref methods afterwards,
	 * because nothing here touches the charts.
	 */
	private void queryData(int index) {
		mDayIndex = index;
		Calendar ca = Calendar.getInstance();
		Date date;
		if (mDayIndex == 0) { // week
			Calendar caa = getCurrentSunday();
			date = caa.getTime();
			// The week's Sunday is only logged here. The query below receives it as its start.
			Log.i("cal", String.valueOf(date));
		} else if (mDayIndex == 1){ // month
			// Adding 0 days leaves ca unchanged.
			ca.add(Calendar.DATE, 0);
			date = ca.getTime();
			// Moves the date to day 1 of the current month and keeps the time of day; the 14th at
			// 09:30 becomes the 1st at 09:30.
			date.setDate(1);
		} else { // year
			// The year branch reads only the m_ arrays; the week and month branches read lst and
			// lstSleepDB.
			ca.clear();
			int year = Calendar.getInstance().get(Calendar.YEAR);
			// Also read later by the ref methods, which draw points for months 0 through
			// last_month; in June that means slots 0 to 5.
			last_month = Calendar.getInstance().get(Calendar.MONTH);
			for (int i = 0;  i <= last_month; i++) {
				// clear() zeroes every field, so each boundary date falls at midnight on the day
				// set.
				ca.clear();
				ca.set(Calendar.YEAR, year);
				ca.set(Calendar.MONTH, i);  
				ca.set(Calendar.DAY_OF_MONTH,1);
				Date monthStart = ca.getTime();
				ca.clear();
				ca.set(Calendar.YEAR, year);
				// Day 1 of the next month minus one day gives the last day of month i; for
				// February 2024, March 1 becomes February 29. For i = 11, the lenient calendar
				// rolls month 12 into January of the next year, and stepping back gives December
				// 31.
				ca.set(Calendar.MONTH, i+1);  
				ca.set(Calendar.DAY_OF_MONTH,1);
				ca.add(Calendar.DAY_OF_MONTH, -1);
				Date monthEnd = ca.getTime();
				// Each call overwrites lst and lstSleepDB, so after the loop they hold only the
				// current month's rows.
				calcAcceData(monthStart,monthEnd,i);
			}
			// Returns before the single-date queries below, which only the week and month layouts
			// use.
			return;
		}
		lst = new ArrayList<acceData>();
		// Hands the period start to sportsDB; which rows come back, and in what order, is decided
		// there.
		sportsDB.getInstance(this).get_data(lst, date);
		lstSleepDB = new ArrayList<sleepData>();
		sportsDB.getInstance(this).get_sleep_data(lstSleepDB, date);
	}
	
	/**
	 * Order matters here. The layout must be set before any view lookup, and the data must be
	 * loaded before the charts are built. The selector is wired last so that its first position
	 * matches the data already shown.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Sets the content view, so the findViewById calls in the init methods and below can
        // succeed.
        setupViews();
        app= (BleApp)getApplicationContext();        
        // Loads month data first, because every init method ends by calling its ref method, which
        // reads lst, lstSleepDB and mDayIndex.
        queryData(1);	
        initStepsChart();
        initDistChart();
        initResCalChart();
        initCalChart();
        initSleepChart();
        initHeartChart();
		String[] btnNames = this.getResources().getStringArray(R.array.sum_segment_chart);
		rsView = (RadioSelectorView)findViewById(R.id.timeSelectorView);
		// Three buttons labelled from the resource array. Position 1 matches the month data loaded
		// above, so the first screen and the selector agree.
		rsView.init(3, btnNames);
		rsView.setPosition(1);
		rsView.initButtonHeight(35);
		rsView.draw();
		rsView.setOnChangeListener(new RadioSelectorView.OnChangeListener() {
			@Override
			public void onChange() {
				// The selector position goes straight to queryData as the layout index: 0 for
				// week, 1 for month, 2 for year.
				changeViews(rsView.getPosition());
			}
		});
    }
	
	
    /**
     * Nothing is reloaded on resume; the data changes only through the selector.
     */
    @Override
    public void onResume() {
        super.onResume();   
    }
    
    /**
     * Clears each chart's data and drops its drawing cache after the base teardown.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mChart_steps.clear();
        mChart_dist.clear();
        mChart_rescal.clear();
        mChart_cal.clear();
        mChart_sleep.clear();
        mChart_heart.clear();
        mChart_steps.destroyDrawingCache();
        mChart_dist.destroyDrawingCache();
        mChart_rescal.destroyDrawingCache();
        mChart_cal.destroyDrawingCache();
        mChart_sleep.destroyDrawingCache();
        mChart_heart.destroyDrawingCache();
    }
    
    /**
     * Must run before any findViewById call, since it installs the layout; the title and back
     * button come from TitleActivity.
     */
    private void setupViews() {
        setContentView(R.layout.activity_sports_data_sum_chart);
        setTitle(R.string.txt_datasumchart_title);
        showBackwardView(R.string.button_backward, true);       
    }
    
    /**
     * Reloads for the chosen layout, then rebuilds all six charts from the new fields. Any
     * exception in the refresh is caught and discarded, so the charts after a failing one keep
     * their previous data.
     */
    private void changeViews(int index) {
    	queryData(index);
    	try {
	        refStepData();
	        refDistData();
	        refCalData();
	        refResCalData();
	        refHeartData();
	        refSleepData();
    	} catch (Exception e) {
    		
    	}
    }
	/**
	 * Passes clicks to TitleActivity; this class adds no handling of its own.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
	}
	
	/**
	 * Closes the activity once the base class has handled the back view.
	 */
	@Override
	protected void onBackward(View backwardView) {
		super.onBackward(backwardView);
		finish();
	}
	
    /**
     * Binds and styles the steps chart: bottom x axis without grid lines, only the left y axis
     * shown, and a square legend below. The left axis maximum set here is replaced straight away
     * by refStepData, which derives it from the data. Scrolling is horizontal only, because y
     * scaling and double-tap zoom are off.
     */
    private void initStepsChart() {
    	mChart_steps = (LineChart) findViewById(R.id.sum_chart_steps);
        mChart_steps.setOnChartValueSelectedListener(this);

        mChart_steps.setDescription("");
        mChart_steps.setMaxVisibleValueCount(220);
        mChart_steps.setPinchZoom(false);
        mChart_steps.setDrawGridBackground(false);

        SumStepMarkerView mv = new SumStepMarkerView(this, R.layout.custom_marker_view);
        mChart_steps.setMarkerView(mv);
        mChart_steps.setHighlightIndicatorEnabled(false);

        // Read again in each of the other init methods; the value text in every ref method uses
        // whichever load came last.
        mTf = Typeface.createFromAsset(this.getAssets(), "OpenSans-Regular.ttf");

        XAxis xAxis = mChart_steps.getXAxis();
        xAxis.setPosition(XAxisPosition.BOTTOM);
        xAxis.setTypeface(mTf);
        xAxis.setDrawGridLines(false);
        xAxis.setSpaceBetweenLabels(1);
        
        ValueFormatter custom = new MyValueFormatter();

        YAxis leftAxis = mChart_steps.getAxisLeft();
        leftAxis.setTypeface(mTf);
        leftAxis.setLabelCount(8);
        leftAxis.setValueFormatter(custom);
        leftAxis.setPosition(YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setSpaceTop(15f);
        // Placeholder only, since refStepData below sets the maximum to the largest value plus
        // 100.
        leftAxis.setAxisMaxValue(1500f);
        leftAxis.setAxisMinValue(40f);
        leftAxis.setStartAtZero(true);
        leftAxis.setEnabled(true);

        YAxis rightAxis = mChart_steps.getAxisRight();
        rightAxis.setDrawGridLines(false);
        rightAxis.setTypeface(mTf);
        rightAxis.setLabelCount(8);
        rightAxis.setValueFormatter(custom);
        rightAxis.setSpaceTop(15f);
        rightAxis.setEnabled(false);

        Legend l = mChart_steps.getLegend();
        l.setPosition(LegendPosition.BELOW_CHART_LEFT);
        l.setForm(LegendForm.SQUARE);
        l.setFormSize(9f);
        l.setTextSize(11f);
        l.setXEntrySpace(4f);
        l.setEnabled(true);

        // Sets the data before the visible range and touch options below are applied.
        refStepData();

		mChart_steps.setScaleYEnabled(false);
		mChart_steps.setScaleXEnabled(true);

        mChart_steps.setVisibleXRange(100);
		mChart_steps.setDoubleTapToZoomEnabled(false);
		mChart_steps.setDragEnabled(true);
		mChart_steps.setNoDataText(getString(R.string.txt_chart_no_data_notify));
    }
    
    /**
     * Same setup as the steps chart, with distance markers and five left-axis labels. refDistData
     * replaces the 150 maximum with the largest distance plus 5.
     */
    private void initDistChart() {
    	mChart_dist = (LineChart) findViewById(R.id.sum_chart_dist);
        mChart_dist.setOnChartValueSelectedListener(this);

        mChart_dist.setDescription("");
        // Replaced by refDistData, which derives this count from the largest distance.
        mChart_dist.setMaxVisibleValueCount(15);
        mChart_dist.setPinchZoom(false);
        mChart_dist.setDrawGridBackground(false);

        DistanceMarkerView mv = new DistanceMarkerView(this, R.layout.custom_marker_view);
        mChart_dist.setMarkerView(mv);
        mChart_dist.setHighlightIndicatorEnabled(false);

        mTf = Typeface.createFromAsset(this.getAssets(), "OpenSans-Regular.ttf");

        XAxis xAxis = mChart_dist.getXAxis();
        xAxis.setPosition(XAxisPosition.BOTTOM);
        xAxis.setTypeface(mTf);
        xAxis.setDrawGridLines(false);
        xAxis.setSpaceBetweenLabels(1);
        
        ValueFormatter custom = new MyValueFormatter();

        YAxis leftAxis = mChart_dist.getAxisLeft();
        leftAxis.setTypeface(mTf);
        leftAxis.setLabelCount(5);
        leftAxis.setValueFormatter(custom);
        leftAxis.setPosition(YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setSpaceTop(15f);
        leftAxis.setAxisMaxValue(150f);
        leftAxis.setAxisMinValue(0f);
        leftAxis.setStartAtZero(true);
        leftAxis.setEnabled(true);

        YAxis rightAxis = mChart_dist.getAxisRight();
        rightAxis.setDrawGridLines(false);
        rightAxis.setTypeface(mTf);
        rightAxis.setLabelCount(8);
        rightAxis.setValueFormatter(custom);
        rightAxis.setSpaceTop(15f);
        rightAxis.setEnabled(false);

        Legend l = mChart_dist.getLegend();
        l.setPosition(LegendPosition.BELOW_CHART_LEFT);
        l.setForm(LegendForm.SQUARE);
        l.setFormSize(9f);
        l.setTextSize(11f);
        l.setXEntrySpace(4f);
        l.setEnabled(true);

        // Sets the data before the visible range and touch options below are applied.
        refDistData();

		mChart_dist.setScaleYEnabled(false);
		mChart_dist.setScaleXEnabled(true);

        mChart_dist.setVisibleXRange(100);
		mChart_dist.setDoubleTapToZoomEnabled(false);
		mChart_dist.setDragEnabled(true);
		mChart_dist.setNoDataText(getString(R.string.txt_chart_no_data_notify));
    }
    
    /**
     * Same setup as the steps chart, using CaloriesMarkerView. refResCalData replaces the 15000
     * maximum with the largest value plus 100. This init does not change y scaling.
     */
    private void initResCalChart() {
    	mChart_rescal = (LineChart) findViewById(R.id.sum_chart_rescal);
        mChart_rescal.setOnChartValueSelectedListener(this);

        mChart_rescal.setDescription("");
        mChart_rescal.setMaxVisibleValueCount(15000);
        mChart_rescal.setPinchZoom(false);
        mChart_rescal.setDrawGridBackground(false);

        CaloriesMarkerView mv = new CaloriesMarkerView(this, R.layout.custom_marker_view);
        mChart_rescal.setMarkerView(mv);
        mChart_rescal.setHighlightIndicatorEnabled(false);

        mTf = Typeface.createFromAsset(this.getAssets(), "OpenSans-Regular.ttf");

        XAxis xAxis = mChart_rescal.getXAxis();
        xAxis.setPosition(XAxisPosition.BOTTOM);
        xAxis.setTypeface(mTf);
        xAxis.setDrawGridLines(false);
        xAxis.setSpaceBetweenLabels(1);
        
        ValueFormatter custom = new MyValueFormatter();

        YAxis leftAxis = mChart_rescal.getAxisLeft();
        leftAxis.setTypeface(mTf);
        leftAxis.setLabelCount(8);
        leftAxis.setValueFormatter(custom);
        leftAxis.setPosition(YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setSpaceTop(15f);
        leftAxis.setAxisMaxValue(15000f);
        leftAxis.setAxisMinValue(40f);
        leftAxis.setStartAtZero(true);
        leftAxis.setEnabled(true);

        YAxis rightAxis = mChart_rescal.getAxisRight();
        rightAxis.setDrawGridLines(false);
        rightAxis.setTypeface(mTf);
        rightAxis.setLabelCount(8);
        rightAxis.setValueFormatter(custom);
        rightAxis.setSpaceTop(15f);
        rightAxis.setEnabled(false);

        Legend l = mChart_rescal.getLegend();
        l.setPosition(LegendPosition.BELOW_CHART_LEFT);
        l.setForm(LegendForm.SQUARE);
        l.setFormSize(9f);
        l.setTextSize(11f);
        l.setXEntrySpace(4f);
        l.setEnabled(true);

        // Sets the data before the visible range and touch options below are applied.
        refResCalData();

		mChart_rescal.setScaleXEnabled(true);

        mChart_rescal.setVisibleXRange(100);
		mChart_rescal.setDoubleTapToZoomEnabled(false);
		mChart_rescal.setDragEnabled(true);
		mChart_rescal.setNoDataText(getString(R.string.txt_chart_no_data_notify));
    }
    
    /**
     * Same setup as the resting-calorie chart, with the same marker type. refCalData replaces the
     * 15000 maximum with the largest value plus 100.
     */
    private void initCalChart() {
    	mChart_cal = (LineChart) findViewById(R.id.sum_chart_cal);
        mChart_cal.setOnChartValueSelectedListener(this);

        mChart_cal.setDescription("");
        mChart_cal.setMaxVisibleValueCount(15000);
        mChart_cal.setPinchZoom(false);
        mChart_cal.setDrawGridBackground(false);

        CaloriesMarkerView mv = new CaloriesMarkerView(this, R.layout.custom_marker_view);
        mChart_cal.setMarkerView(mv);
        mChart_cal.setHighlightIndicatorEnabled(false);

        mTf = Typeface.createFromAsset(this.getAssets(), "OpenSans-Regular.ttf");

        XAxis xAxis = mChart_cal.getXAxis();
        xAxis.setPosition(XAxisPosition.BOTTOM);
        xAxis.setTypeface(mTf);
        xAxis.setDrawGridLines(false);
        xAxis.setSpaceBetweenLabels(1);
        
        ValueFormatter custom = new MyValueFormatter();

        YAxis leftAxis = mChart_cal.getAxisLeft();
        leftAxis.setTypeface(mTf);
        leftAxis.setLabelCount(8);
        leftAxis.setValueFormatter(custom);
        leftAxis.setPosition(YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setSpaceTop(15f);
        leftAxis.setAxisMaxValue(15000f);
        leftAxis.setAxisMinValue(40f);
        leftAxis.setStartAtZero(true);
        leftAxis.setEnabled(true);

        YAxis rightAxis = mChart_cal.getAxisRight();
        rightAxis.setDrawGridLines(false);
        rightAxis.setTypeface(mTf);
        rightAxis.setLabelCount(8);
        rightAxis.setValueFormatter(custom);
        rightAxis.setSpaceTop(15f);
        rightAxis.setEnabled(false);

        Legend l = mChart_cal.getLegend();
        l.setPosition(LegendPosition.BELOW_CHART_LEFT);
        l.setForm(LegendForm.SQUARE);
        l.setFormSize(9f);
        l.setTextSize(11f);
        l.setXEntrySpace(4f);
        l.setEnabled(true);

        // Sets the data before the visible range and touch options below are applied.
        refCalData();

		mChart_cal.setScaleXEnabled(true);

        mChart_cal.setVisibleXRange(100);
		mChart_cal.setDoubleTapToZoomEnabled(false);
		mChart_cal.setDragEnabled(true);
		mChart_cal.setNoDataText(getString(R.string.txt_chart_no_data_notify));
    }
    
    /**
     * Same setup as the calorie charts, using SleepMarkerView. refSleepData replaces the 15000
     * maximum with the largest sleep total plus 10.
     */
    private void initSleepChart() {
    	mChart_sleep = (LineChart) findViewById(R.id.sum_chart_sleep);
    	mChart_sleep.setOnChartValueSelectedListener(this);

    	mChart_sleep.setDescription("");
    	mChart_sleep.setMaxVisibleValueCount(220);
    	mChart_sleep.setPinchZoom(false);
    	mChart_sleep.setDrawGridBackground(false);

        SleepMarkerView mv = new SleepMarkerView(this, R.layout.custom_marker_view);
    	mChart_sleep.setMarkerView(mv);
    	mChart_sleep.setHighlightIndicatorEnabled(false);

        mTf = Typeface.createFromAsset(this.getAssets(), "OpenSans-Regular.ttf");

        XAxis xAxis = mChart_sleep.getXAxis();
        xAxis.setPosition(XAxisPosition.BOTTOM);
        xAxis.setTypeface(mTf);
        xAxis.setDrawGridLines(false);
        xAxis.setSpaceBetweenLabels(1);
        
        ValueFormatter custom = new MyValueFormatter();

        YAxis leftAxis = mChart_sleep.getAxisLeft();
        leftAxis.setTypeface(mTf);
        leftAxis.setLabelCount(8);
        leftAxis.setValueFormatter(custom);
        leftAxis.setPosition(YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setSpaceTop(15f);
        leftAxis.setAxisMaxValue(15000f);
        leftAxis.setAxisMinValue(40f);
        leftAxis.setStartAtZero(true);
        leftAxis.setEnabled(true);

        YAxis rightAxis = mChart_sleep.getAxisRight();
        rightAxis.setDrawGridLines(false);
        rightAxis.setTypeface(mTf);
        rightAxis.setLabelCount(8);
        rightAxis.setValueFormatter(custom);
        rightAxis.setSpaceTop(15f);
        rightAxis.setEnabled(false);

        Legend l = mChart_sleep.getLegend();
        l.setPosition(LegendPosition.BELOW_CHART_LEFT);
        l.setForm(LegendForm.SQUARE);
        l.setFormSize(9f);
        l.setTextSize(11f);
        l.setXEntrySpace(4f);
        l.setEnabled(true);

        // Sets the data before the visible range and touch options below are applied.
        refSleepData();

		mChart_sleep.setScaleXEnabled(true);

        mChart_sleep.setVisibleXRange(100);
		mChart_sleep.setDoubleTapToZoomEnabled(false);
		mChart_sleep.setDragEnabled(true);
		mChart_sleep.setNoDataText(getString(R.string.txt_chart_no_data_notify));
    }
    
    /**
     * Same setup as the other charts, using SumHrMarkerView. Start-at-zero is off on the left
     * axis, and refHeartData resets the maximum to a fixed 220 on every refresh.
     */
    private void initHeartChart() {
        mChart_heart = (LineChart) findViewById(R.id.sum_chart_heart);
        mChart_heart.setOnChartValueSelectedListener(this);

        mChart_heart.setDescription("");
        mChart_heart.setMaxVisibleValueCount(220);
        mChart_heart.setPinchZoom(false);
        mChart_heart.setDrawGridBackground(false);

        SumHrMarkerView mv = new SumHrMarkerView(this, R.layout.custom_marker_view);
        mChart_heart.setMarkerView(mv);
        mChart_heart.setHighlightIndicatorEnabled(false);

        mTf = Typeface.createFromAsset(this.getAssets(), "OpenSans-Regular.ttf");

        XAxis xAxis = mChart_heart.getXAxis();
        xAxis.setPosition(XAxisPosition.BOTTOM);
        xAxis.setTypeface(mTf);
        xAxis.setDrawGridLines(false);
        xAxis.setSpaceBetweenLabels(1);
        
        ValueFormatter custom = new MyValueFormatter();

        YAxis leftAxis = mChart_heart.getAxisLeft();
        leftAxis.setTypeface(mTf);
        leftAxis.setLabelCount(8);
        leftAxis.setValueFormatter(custom);
        leftAxis.setPosition(YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setSpaceTop(15f);
        leftAxis.setAxisMaxValue(15000f);
        leftAxis.setAxisMinValue(40f);
        leftAxis.setStartAtZero(false);
        leftAxis.setEnabled(true);

        YAxis rightAxis = mChart_heart.getAxisRight();
        rightAxis.setDrawGridLines(false);
        rightAxis.setTypeface(mTf);
        rightAxis.setLabelCount(8);
        rightAxis.setValueFormatter(custom);
        rightAxis.setSpaceTop(15f);
        rightAxis.setEnabled(false);

        Legend l = mChart_heart.getLegend();
        l.setPosition(LegendPosition.BELOW_CHART_LEFT);
        l.setForm(LegendForm.SQUARE);
        l.setFormSize(9f);
        l.setTextSize(11f);
        l.setXEntrySpace(4f);
        l.setEnabled(true);

        // Sets the data before the visible range and touch options below are applied.
        refHeartData();

		mChart_heart.setScaleXEnabled(true);

        mChart_heart.setVisibleXRange(100);
		mChart_heart.setDoubleTapToZoomEnabled(false);
		mChart_heart.setDragEnabled(true);
		mChart_heart.setNoDataText(getString(R.string.txt_chart_no_data_notify));
    }
    
    /**
     * Rebuilds the steps chart from lst or m_step. Week mode has 7 slots named from R.array.week,
     * with slot 0 for Sunday to match getWeek. Month mode has one slot per day of the current
     * month, labelled 1 to N. Year mode has 12 slots, labelled 1 to 12. Rows are consumed in
     * order. Each row first fills the slots before its own day with zero points, then takes the
     * current slot.
     */
    private void refStepData() {
    	ArrayList<String> xVals = new ArrayList<String>();
		ArrayList<Entry> yVals1 = new ArrayList<Entry>();
		ListIterator<acceData> itr = lst.listIterator();		
        // listIterator never returns null, so this block always runs.
        if (itr != null) {        	
            int max = 0;
        	if (mDayIndex == 0) {
        		String []st = this.getResources().getStringArray(R.array.week);
        		int i = 0;
        		int today = getIndexOfWeek();
        		while (i < 7) {
        			if (itr.hasNext()) {
        				acceData ad = itr.next();
        				if (ad != null) {
        					String sta = ad.strDate;
        					int a = getWeek(sta);
        					// Turns the 1-based day of week into a 0-based slot, so a Thursday row
        					// (5) targets slot 4.
        					a --;
                    		// Fills skipped days with zero points. If the current slot is 1 and
                    		// the row is for Thursday, slots 1 to 3 get zeros and the row lands in
                    		// slot 4.
                    		while (i < a) {
        		        		xVals.add(st[i]);
        		            	yVals1.add(new BarEntry(0, i));
        		            	i++;
        		            	if (i >= 7) {
        		            		break;
        		            	}
        		            }
        		            // Stops the whole week loop when the row's slot is past Saturday.
        		            if (i >= 7) {
		            			break;
		            		}
        		            // The row goes into slot i even when its day is earlier than i, which
        		            // happens with a duplicate or out-of-order row.
        		            xVals.add(st[i]);
        		            yVals1.add(new BarEntry(ad.step, i));
        		            if (ad.step > max)
        		            	max = ad.step;
        	            }
        			} else {
        				// Runs once the rows are used up. Every remaining day gets a label, but
        				// only days up to today get a zero point. If today is Friday (6), Friday's
        				// slot 5 gets a zero and Saturday's slot 6 stays empty.
        				xVals.add(st[i]);
        				if (i < today) {
        					yVals1.add(new BarEntry(0, i));
        				}
        			}    		
            		i++;
        		}      
        	} else if (mDayIndex == 1) {
        		// Moving ahead one month and setting day 0 gives the last day of the current
        		// month. On February 10, 2023, this goes to March 10 and then back to February 28,
        		// so there are 28 slots.
        		Calendar cale = Calendar.getInstance();
        		cale.add(Calendar.MONTH, 1);
        		cale.set(Calendar.DATE, 0);
        		int day = cale.get(Calendar.DAY_OF_MONTH);
        		int curDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        		int i = 0;
        		while (i < day) {
        			if (itr.hasNext()) {
        				acceData ad = itr.next();
        				if (ad != null) {
        					String st = ad.strDate;
        					int length = st.length();
        					// Reads the day of month from the last two characters of strDate, so
        					// "2023-02-07" gives 7 and slot 6. Each row's strDate must end in two
        					// digits, or parseInt throws.
        					int a = Integer.parseInt(st.substring(length-2,length));
                    		while (i < a-1) {
        		        		xVals.add(String.valueOf(i+1));
        		            	yVals1.add(new BarEntry(0, i));
        		            	i++;
        		            	if (i >= day) {
        		            		break;
        		            	}
        		            }
        		            if (i >= day) {
		            			break;
		            		}
        		            xVals.add(String.valueOf(i+1));
        		            yVals1.add(new BarEntry(ad.step, i));
        		            if (ad.step > max)
        		            	max = ad.step;
        	            }
        			} else {
        				xVals.add(String.valueOf(i+1));
        				// Trailing days through today get zero points, and later days get labels
        				// only; when curDay is 10, slots 0 to 9 get zeros.
        				if (i < curDay) {
        					yVals1.add(new BarEntry(0, i));
        				}
        			}    		
            		i++;
        		}      
        	} else {
        		for (int i= 0; i<12; i++) {
        			// Months after last_month get a label but no point, so the line stops at the
        			// current month.
        			if (i <= last_month) {
        				xVals.add(String.valueOf(i+1));
        				yVals1.add(new BarEntry(m_step[i], i));
        			} else {
        				xVals.add(String.valueOf(i+1));
        			}
        			if (m_step[i] > max)
    		            max = (int) m_step[i];
        		}
        	}
        	// The count passed here grows with the largest value; a peak of 8000 steps gives 8005.
        	mChart_steps.setMaxVisibleValueCount(max+5);
    		YAxis leftAxis = mChart_steps.getAxisLeft();
    		// Tops the axis 100 above the peak, so 8000 steps gives 8100, and an empty period
    		// gives 100.
    		leftAxis.setAxisMaxValue(max + 100f);
    		
    		// create a dataset and give it a type
            LineDataSet set1 = new LineDataSet(yVals1, getString(R.string.txt_sumchart_steps_name));
            // Values are hidden and the area under the line is filled.
            set1.setDrawValues(false);
            set1.setDrawFilled(true);

            ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
            dataSets.add(set1); // add the datasets
    		
            LineData data = new LineData(xVals, dataSets);
    		data.setValueTextSize(10f);
    		data.setValueTypeface(mTf);

            // set data
        	mChart_steps.clear();
        	// The clear() call on the line above drops the previous data before this set replaces
        	// it.
        	mChart_steps.setData(data);
        }
    }
    
    /**
     * Rebuilds the distance chart from lst or m_dist, with the same slot layout and in-order row
     * walk as refStepData. The maximum is kept as a float here.
     */
    private void refDistData() {
    	ArrayList<String> xVals = new ArrayList<String>();
		ArrayList<Entry> yVals1 = new ArrayList<Entry>();
		ListIterator<acceData> itr = lst.listIterator();		
        if (itr != null) {        	
        	float max = 0.0f;
        	if (mDayIndex == 0) {
        		String []st = this.getResources().getStringArray(R.array.week);
        		int i = 0;
        		int today = getIndexOfWeek();
        		while (i < 7) {
        			if (itr.hasNext()) {
        				acceData ad = itr.next();
        				if (ad != null) {
        					String sta = ad.strDate;
        					int a = getWeek(sta);
                    		// Slot is the 0-based day of week: a row whose getWeek result is 3
                    		// (Tuesday) lands in slot 2, and earlier slots get zeros.
                    		while (i < a-1) {
        		        		xVals.add(st[i]);
        		            	yVals1.add(new BarEntry(0, i));
        		            	i++;
        		            	if (i >= 7) {
        		            		break;
        		            	}
        		            }
        		            if (i >= 7) {
		            			break;
		            		}
        		            xVals.add(st[i]);
        		            yVals1.add(new BarEntry(ad.distance, i));
        		            if (ad.distance > max)
        		            	max = ad.distance;
        	            }
        			} else {
        				xVals.add(st[i]);
        				if (i < today) {
        					yVals1.add(new BarEntry(0, i));
        				}
        			}    		
            		i++;
        		}      
        	} else if (mDayIndex == 1) {
        		Calendar cale = Calendar.getInstance();
        		cale.add(Calendar.MONTH, 1);
        		cale.set(Calendar.DATE, 0);
        		int day = cale.get(Calendar.DAY_OF_MONTH);
        		int curDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        		int i = 0;
        		while (i < day) {
        			if (itr.hasNext()) {
        				acceData ad = itr.next();
        				if (ad != null) {
        					String st = ad.strDate;
        					int length = st.length();
        					// Day of month from the last two characters of strDate, which must be
        					// digits.
        					int a = Integer.parseInt(st.substring(length-2,length));
                    		while (i < a-1) {
        		        		xVals.add(String.valueOf(i+1));
        		            	yVals1.add(new BarEntry(0, i));
        		            	i++;
        		            	if (i >= day) {
        		            		break;
        		            	}
        		            }
        		            if (i >= day) {
		            			break;
		            		}
        		            xVals.add(String.valueOf(i+1));
        		            yVals1.add(new BarEntry(ad.distance, i));
        		            if (ad.distance > max)
        		            	max = ad.distance;
        	            }
        			} else {
        				xVals.add(String.valueOf(i+1));
        				if (i < curDay) {
        					yVals1.add(new BarEntry(0, i));
        				}
        			}    		
            		i++;
        		}      
        	} else {
        		for (int i= 0; i<12; i++) {
        			if (i <= last_month) {
        				xVals.add(String.valueOf(i+1));
        				yVals1.add(new BarEntry(m_dist[i], i));
        			} else {
        				xVals.add(String.valueOf(i+1));
        			}
        			// In year mode the stored maximum is cut to a whole number, so a peak of 12.7
        			// is kept as 12 and the axis tops at 17.
        			if (m_dist[i] > max)
    		            max = (int) m_dist[i];
        		}
        	}
        	
        	mChart_dist.setMaxVisibleValueCount((int)max+5);
    		YAxis leftAxis = mChart_dist.getAxisLeft();
    		// The axis headroom is 5 here, against 100 for the step and calorie charts; a peak of
    		// 8.4 gives 13.4.
    		leftAxis.setAxisMaxValue(max + 5f);
    		
    		// create a dataset and give it a type
            LineDataSet set1 = new LineDataSet(yVals1, getString(R.string.txt_sumchart_dist_name));
            set1.setDrawValues(false);
            set1.setDrawFilled(true);

            ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
            dataSets.add(set1); // add the datasets
    		
            LineData data = new LineData(xVals, dataSets);
    		data.setValueTextSize(10f);
    		data.setValueTypeface(mTf);

            // set data
        	mChart_dist.clear();
        	mChart_dist.setData(data);
        }
    }
    
    /**
     * Rebuilds the resting-calorie chart from the restcal field of lst, or from m_resCals in year
     * mode, using refStepData's slot layout and gap filling.
     */
    private void refResCalData() {
    	ArrayList<String> xVals = new ArrayList<String>();
		ArrayList<Entry> yVals1 = new ArrayList<Entry>();
		ListIterator<acceData> itr = lst.listIterator();
        if (itr != null) {        	
        	int max = 0;
        	if (mDayIndex == 0) {
        		String []st = this.getResources().getStringArray(R.array.week);
        		int i = 0;
        		int today = getIndexOfWeek();
        		while (i < 7) {
        			if (itr.hasNext()) {
        				acceData ad = itr.next();
        				if (ad != null) {
        					String sta = ad.strDate;
        					int a = getWeek(sta);
                    		while (i < a-1) {
        		        		xVals.add(st[i]);
        		            	yVals1.add(new BarEntry(0, i));
        		            	i++;
        		            	if (i >= 7) {
        		            		break;
        		            	}
        		            }
        		            if (i >= 7) {
		            			break;
		            		}
        		            xVals.add(st[i]);
        		            // Places restcal in slot i even when the row's day lies before i.
        		            yVals1.add(new BarEntry(ad.restcal, i));
        		            if (ad.restcal > max)
        		            	max = ad.restcal;
        	            }
        			} else {
        				xVals.add(st[i]);
        				if (i < today) {
        					yVals1.add(new BarEntry(0, i));
        				}
        			}    		
            		i++;
        		}      
        	} else if (mDayIndex == 1) {
        		Calendar cale = Calendar.getInstance();
        		cale.add(Calendar.MONTH, 1);
        		cale.set(Calendar.DATE, 0);
        		int day = cale.get(Calendar.DAY_OF_MONTH);
        		int curDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        		int i = 0;
        		while (i < day) {
        			if (itr.hasNext()) {
        				acceData ad = itr.next();
        				if (ad != null) {
        					String st = ad.strDate;
        					int length = st.length();
        					int a = Integer.parseInt(st.substring(length-2,length));
                    		while (i < a-1) {
        		        		xVals.add(String.valueOf(i+1));
        		            	yVals1.add(new BarEntry(0, i));
        		            	i++;
        		            	if (i >= day) {
        		            		break;
        		            	}
        		            }
        		            if (i >= day) {
		            			break;
		            		}
        		            xVals.add(String.valueOf(i+1));
        		            yVals1.add(new BarEntry(ad.restcal, i));
        		            if (ad.restcal > max)
        		            	max = ad.restcal;
        	            }
        			} else {
        				xVals.add(String.valueOf(i+1));
        				// Zero points cover days up to today; later days get a label only.
        				if (i < curDay) {
        					yVals1.add(new BarEntry(0, i));
        				}
        			}    		
            		i++;
        		}      
        	} else {
        		for (int i= 0; i<12; i++) {
        			if (i <= last_month) {
        				xVals.add(String.valueOf(i+1));
        				yVals1.add(new BarEntry(m_resCals[i], i));
        			} else {
        				xVals.add(String.valueOf(i+1));
        			}
        			if (m_resCals[i] > max)
    		            max = (int) m_resCals[i];
        		}
        	}
        	mChart_rescal.setMaxVisibleValueCount(max+5);
    		YAxis leftAxis = mChart_rescal.getAxisLeft();
    		// Tops the axis 100 above the largest restcal; an empty period gives 100.
    		leftAxis.setAxisMaxValue(max + 100f);
    		
    		// create a dataset and give it a type
            LineDataSet set1 = new LineDataSet(yVals1, getString(R.string.txt_sumchart_rescal_name));
            set1.setDrawValues(false);
            set1.setDrawFilled(true);

            ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
            dataSets.add(set1); // add the datasets
    		
            LineData data = new LineData(xVals, dataSets);
    		data.setValueTextSize(10f);
    		data.setValueTypeface(mTf);

            // set data
        	mChart_rescal.clear();
        	mChart_rescal.setData(data);
        }
    }
    
    /**
     * Rebuilds the calorie chart from the calories field of lst, or from m_cals in year mode.
     * Slots and gap filling follow refStepData.
     */
    private void refCalData() {
    	ArrayList<String> xVals = new ArrayList<String>();
		ArrayList<Entry> yVals1 = new ArrayList<Entry>();
		ListIterator<acceData> itr = lst.listIterator();
        if (itr != null) {        	
        	int max = 0;
        	if (mDayIndex == 0) {
        		String []st = this.getResources().getStringArray(R.array.week);
        		int i = 0;
        		int today = getIndexOfWeek();
        		while (i < 7) {
        			if (itr.hasNext()) {
        				acceData ad = itr.next();
        				if (ad != null) {
        					String sta = ad.strDate;
        					int a = getWeek(sta);
                    		while (i < a-1) {
        		        		xVals.add(st[i]);
        		            	yVals1.add(new BarEntry(0, i));
        		            	i++;
        		            	if (i >= 7) {
        		            		break;
        		            	}
        		            }
        		            if (i >= 7) {
		            			break;
		            		}
        		            xVals.add(st[i]);
        		            // Places calories in slot i even when the row's day lies before i.
        		            yVals1.add(new BarEntry(ad.calories, i));
        		            if (ad.calories > max)
        		            	max = ad.calories;
        	            }
        			} else {
        				xVals.add(st[i]);
        				if (i < today) {
        					yVals1.add(new BarEntry(0, i));
        				}
        			}    		
            		i++;
        		}      
        	} else if (mDayIndex == 1) {
        		Calendar cale = Calendar.getInstance();
        		cale.add(Calendar.MONTH, 1);
        		cale.set(Calendar.DATE, 0);
        		int day = cale.get(Calendar.DAY_OF_MONTH);
        		int curDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        		int i = 0;
        		while (i < day) {
        			if (itr.hasNext()) {
        				acceData ad = itr.next();
        				if (ad != null) {
        					String st = ad.strDate;
        					int length = st.length();
        					int a = Integer.parseInt(st.substring(length-2,length));
                    		while (i < a-1) {
        		        		xVals.add(String.valueOf(i+1));
        		            	yVals1.add(new BarEntry(0, i));
        		            	i++;
        		            	if (i >= day) {
        		            		break;
        		            	}
        		            }
        		            if (i >= day) {
		            			break;
		            		}
        		            xVals.add(String.valueOf(i+1));
        		            yVals1.add(new BarEntry(ad.calories, i));
        		            if (ad.calories > max)
        		            	max = ad.calories;
        	            }
        			} else {
        				xVals.add(String.valueOf(i+1));
        				// Zero points cover days up to today; later days get a label only.
        				if (i < curDay) {
        					yVals1.add(new BarEntry(0, i));
        				}
        			}    		
            		i++;
        		}      
        	} else {
        		for (int i= 0; i<12; i++) {
        			if (i <= last_month) {
        				xVals.add(String.valueOf(i+1));
        				yVals1.add(new BarEntry(m_cals[i], i));
        			} else {
        				xVals.add(String.valueOf(i+1));
        			}
        			if (m_cals[i] > max)
    		            max = (int) m_cals[i];
        		}
        	}
        	
        	mChart_cal.setMaxVisibleValueCount(max+5);
    		YAxis leftAxis = mChart_cal.getAxisLeft();
    		// Tops the axis 100 above the largest calorie value, so 2300 gives 2400.
    		leftAxis.setAxisMaxValue(max + 100f);
    		
    		// create a dataset and give it a type
            LineDataSet set1 = new LineDataSet(yVals1, getString(R.string.txt_sumchart_cal_name));
            set1.setDrawValues(false);
            set1.setDrawFilled(true);

            ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
            dataSets.add(set1); // add the datasets
    		
            LineData data = new LineData(xVals, dataSets);
    		data.setValueTextSize(10f);
    		data.setValueTypeface(mTf);

            // set data
        	mChart_cal.clear();
        	mChart_cal.setData(data);
        }
    }
    
    /**
     * Rebuilds the sleep chart from lstSleepDB, or from m_sleep in year mode. Each point is
     * deep_time plus rem_time, the same sum calcAcceData stores per month. Slot layout and gap
     * filling follow refStepData.
     */
    private void refSleepData() {
    	ArrayList<String> xVals = new ArrayList<String>();
		ArrayList<Entry> yVals1 = new ArrayList<Entry>();
		ListIterator<sleepData> itr = lstSleepDB.listIterator();
        if (itr != null) {
            int max = 0;
            if (mDayIndex == 0) {
        		String []st = this.getResources().getStringArray(R.array.week);
        		int i = 0;
        		int today = getIndexOfWeek();
        		while (i < 7) {
        			if (itr.hasNext()) {
        				sleepData ad = itr.next();
        				if (ad != null) {
        					String sta = ad.strDate;      					
        					int a = getWeek(sta);
                    		while (i < a-1) {
        		        		xVals.add(st[i]);
        		            	yVals1.add(new BarEntry(0, i));
        		            	i++;
        		            	if (i >= 7) {
        		            		break;
        		            	}
        		            }
        		            if (i >= 7) {
		            			break;
		            		}
        		            xVals.add(st[i]);
        		            // Deep time 120 plus REM time 90 plots 210.
        		            int sleepTime = ad.deep_time+ad.rem_time;
        		            yVals1.add(new BarEntry(sleepTime, i));
        		            if (sleepTime > max)
        		            	max = sleepTime;
        	            }
        			} else {
        				xVals.add(st[i]);
        				if (i < today) {
        					yVals1.add(new BarEntry(0, i));
        				}
        			}    		
            		i++;
        		}      
        	} else if (mDayIndex == 1) {
        		Calendar cale = Calendar.getInstance();
        		cale.add(Calendar.MONTH, 1);
        		cale.set(Calendar.DATE, 0);
        		int day = cale.get(Calendar.DAY_OF_MONTH);
        		int curDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        		int i = 0;
        		while (i < day) {
        			if (itr.hasNext()) {
        				sleepData ad = itr.next();
        				if (ad != null) {
        					String st = ad.strDate;
        					int length = st.length();
        					// The day of month comes from the last two characters of the sleep
        					// row's strDate, which must be digits.
        					int a = Integer.parseInt(st.substring(length-2,length));
                    		while (i < a-1) {
        		        		xVals.add(String.valueOf(i+1));
        		            	yVals1.add(new BarEntry(0, i));
        		            	i++;
        		            	if (i >= day) {
        		            		break;
        		            	}
        		            }
        		            if (i >= day) {
		            			break;
		            		}
        		            int sleepTime = ad.deep_time+ad.rem_time;
        		            xVals.add(String.valueOf(i+1));
        		            yVals1.add(new BarEntry(sleepTime, i));
        		            if (sleepTime > max)
        		            	max = sleepTime;
        	            }
        			} else {
        				xVals.add(String.valueOf(i+1));
        				if (i < curDay) {
        					yVals1.add(new BarEntry(0, i));
        				}
        			}    		
            		i++;
        		}      
        	} else {
        		for (int i= 0; i<12; i++) {
        			if (i <= last_month) {
        				xVals.add(String.valueOf(i+1));
        				yVals1.add(new BarEntry(m_sleep[i], i));
        			} else {
        				xVals.add(String.valueOf(i+1));
        			}
        			if (m_sleep[i] > max)
    		            max = (int) m_sleep[i];
        		}
        	}
        	
        	mChart_sleep.setMaxVisibleValueCount(max+5);
    		YAxis leftAxis = mChart_sleep.getAxisLeft();
    		// Tops the axis 10 above the longest sleep total, so 480 gives 490.
    		leftAxis.setAxisMaxValue(max + 10f);
    		
    		// create a dataset and give it a type
            LineDataSet set1 = new LineDataSet(yVals1, getString(R.string.txt_sumchart_sleep_name));
            set1.setDrawValues(false);
            set1.setDrawFilled(true);

            ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
            dataSets.add(set1); // add the datasets
    		
            LineData data = new LineData(xVals, dataSets);
    		data.setValueTextSize(10f);
    		data.setValueTypeface(mTf);

            // set data
        	mChart_sleep.clear();
        	mChart_sleep.setData(data);
        }
    }
    
    /**
     * Rebuilds the heart chart from lst, or from the m_hr arrays in year mode. There is one point
     * per slot, chosen in order: the average if it lies strictly between 40 and 180; otherwise the
     * midpoint of max and min if both lie in that band; otherwise 0. The slot layout follows
     * refStepData. Gap-filled days also plot 0.
     */
    private void refHeartData() {
    	ArrayList<String> xVals = new ArrayList<String>();
		ArrayList<Entry> yVals1 = new ArrayList<Entry>();
        ArrayList<Entry> yVals2  = new ArrayList<Entry>();
		ListIterator<acceData> itr = lst.listIterator();
        if (itr != null) {
        	int max = 0;
            if (mDayIndex == 0) {
        		String []st = this.getResources().getStringArray(R.array.week);
        		int i = 0;
        		int today = getIndexOfWeek();
        		while (i < 7) {
        			if (itr.hasNext()) {
        				acceData ad = itr.next();
        				if (ad != null) {
        					String sta = ad.strDate;      					
        					int a = getWeek(sta);
                    		while (i < a-1) {
        		        		xVals.add(st[i]);
        		            	yVals1.add(new BarEntry(0, i));
        		            	i++;
        		            	if (i >= 7) {
        		            		break;
        		            	}
        		            }
        		            if (i >= 7) {
		            			break;
		            		}
        		            int max_hr = ad.max_hr;
        		            int min_hr = ad.min_hr;
        		            // Swaps the two values when min_hr exceeds max_hr, so the midpoint and
        		            // the range checks below see them in order.
        		            if (ad.min_hr > ad.max_hr) {
        		            	min_hr = ad.max_hr;
        		            	max_hr = ad.min_hr;
        		            }
        		            xVals.add(st[i]);
        		            // An in-band average is used as is, so 72 plots 72.
        		            if (ad.ave_hr > 40 && ad.ave_hr < 180) {
        		            	yVals1.add(new BarEntry(ad.ave_hr, i));
	        		       	} else if (max_hr > 40 && max_hr < 180 && min_hr > 40 && min_hr < 180) {
	        		            // Integer midpoint: max 91 and min 70 plot (91 + 70) / 2 = 80.
	        		            yVals1.add(new BarEntry((max_hr+min_hr)/2, i));
	        		       	} else {
	        		       		yVals1.add(new BarEntry(0, i));
	        		       	}
        		            // Only an in-band maximum updates max, so 200 is ignored.
        		            if (max_hr > 40 && max_hr < 180) {
        		            	if (max_hr > max)
        		            		max = max_hr;
        		            }	
        	            }
        			} else {
        				xVals.add(st[i]);
        				if (i < today) {
        					yVals1.add(new BarEntry(0, i));
        				}
        			}    		
            		i++;
        		}      
        	} else if (mDayIndex == 1) {
        		Calendar cale = Calendar.getInstance();
        		cale.add(Calendar.MONTH, 1);
        		cale.set(Calendar.DATE, 0);
        		int day = cale.get(Calendar.DAY_OF_MONTH);
        		int curDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        		int i = 0;
        		while (i < day) {
        			if (itr.hasNext()) {
        				acceData ad = itr.next();
        				if (ad != null) {
        					String st = ad.strDate;
        					int length = st.length();
        					int a = Integer.parseInt(st.substring(length-2,length));
                    		while (i < a-1) {
        		        		xVals.add(String.valueOf(i+1));
        		            	yVals1.add(new BarEntry(0, i));
        		            	i++;
        		            	if (i >= day) {
        		            		break;
        		            	}
        		            }
        		            if (i >= day) {
		            			break;
		            		}
        		            int max_hr = ad.max_hr;
        		            int min_hr = ad.min_hr;
        		            // Same swap as the week branch, applied to the month rows.
        		            if (ad.min_hr > ad.max_hr) {
        		            	min_hr = ad.max_hr;
        		            	max_hr = ad.min_hr;
        		            }
        		            xVals.add(String.valueOf(i+1));
        		            if (ad.ave_hr > 40 && ad.ave_hr < 180) {
        		            	yVals1.add(new BarEntry(ad.ave_hr, i));
	        		       	} else if (max_hr > 40 && max_hr < 180 && min_hr > 40 && min_hr < 180) {
	        		            yVals1.add(new BarEntry((max_hr+min_hr)/2, i));
	        		       	} else {
	        		       		yVals1.add(new BarEntry(0, i));
	        		       	}
        		            if (max_hr > 40 && max_hr < 180) {
        		            	if (max_hr > max)
        		            		max = max_hr;
        		            }	
        	            }
        			} else {
        				xVals.add(String.valueOf(i+1));
        				if (i < curDay) {
        					yVals1.add(new BarEntry(0, i));
        				}
        			}    		
            		i++;
        		}      
        	} else {
        		for (int i= 0; i<12; i++) {
        			if (i <= last_month) {
        			xVals.add(String.valueOf(i+1));
	        			// Months with no rows hold average 0, max 0 and min 200 from calcAcceData,
	        			// so they fail both tests and plot 0.
	        			if (m_hr_ave[i] > 40 && m_hr_ave[i] < 180) {
	        				yVals1.add(new BarEntry((int)m_hr_ave[i], i));
	        			} else if (m_hr_max[i] > 40 && m_hr_max[i] < 180 && m_hr_min[i] > 40 && m_hr_min[i] < 180) {
	        				// Float midpoint cut to an int: 95 and 64 give 79.5, which plots 79.
	        				yVals1.add(new BarEntry((int)((m_hr_max[i]+m_hr_min[i])/2f), i));
	        			} else {
	        				yVals1.add(new BarEntry(0, i));
	        			}
        			} else {
        				xVals.add(String.valueOf(i+1));
        			}
        			// In year mode the maximum is taken from m_hr_max without the 40 to 180 band
        			// check.
        			if (m_hr_max[i] > max)
    		            max = (int) m_hr_max[i];
        		}
        	}
        	
        	mChart_heart.setMaxVisibleValueCount(max+5);
    		YAxis leftAxis = mChart_heart.getAxisLeft();
    		// The heart axis always tops at 220, whatever the data.
    		leftAxis.setAxisMaxValue(220f);
    		
    		// create a dataset and give it a type
            LineDataSet set1 = new LineDataSet(yVals1, getString(R.string.txt_sumchart_heart_ave_name));
            // The average line is drawn red and unfilled, unlike the filled lines of the other
            // charts.
            set1.setColor(Color.rgb(255,0,0));
            set1.setDrawValues(false);
            set1.setDrawFilled(false);
            
            LineDataSet set2 = new LineDataSet(yVals2, getString(R.string.txt_sumchart_heart_min_name));
            set2.setColor(Color.rgb(0,0,255));
            set2.setDrawValues(false);
            set2.setDrawFilled(false);
            ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
            dataSets.add(set1); // add the datasets
    		
            LineData data = new LineData(xVals, dataSets);
    		data.setValueTextSize(10f);
    		data.setValueTypeface(mTf);

            // set data
        	mChart_heart.clear();
        	mChart_heart.setData(data);
        }
    }

	/**
	 * Each chart registers this activity as its listener; a selection changes nothing here.
	 */
	@Override
	public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
		
	}

	/**
	 * Clearing a selection likewise changes nothing here.
	 */
	@Override
	public void onNothingSelected() {
		
	}
	


}
