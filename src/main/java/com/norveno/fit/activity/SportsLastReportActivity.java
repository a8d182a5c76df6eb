/*
 * Shows two doughnut charts for a recent day: steps against a goal, and how sleep splits into
 * three stages. onCreate inflates the layout, blanks the text fields, then builds the step chart
 * and then the sleep chart. Each init method styles its chart, loads the Typeface field tf and
 * calls its ref method, which reads counts from sportsDB into a zero-filled int array. It turns
 * those counts into parallel label and entry lists and sets them as PieData. The activity listens
 * for slice selection on both charts.
 */
package com.norveno.fit.activity;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.Highlight;
import com.github.mikephil.charting.utils.PercentFormatter;
import com.norveno.fit.R;
import com.norveno.fit.blebracelet.sportsDB;
import com.norveno.fit.ui.TitleActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class SportsLastReportActivity extends TitleActivity implements OnChartValueSelectedListener {
    /**
     * Application context cast to BleApp; the cast throws ClassCastException if the application
     * object is of another type.
     */
    BleApp app;

    TextView tvStep, tvGoalStep;
    TextView tvDeepTime, tvLightTime, tvAwakeTime;
    private PieChart mChart_steps, mChart_sleep;
    /**
     * Shared by both ref methods as the value-label font, so each init method sets it before
     * calling its ref method.
     */
    private Typeface tf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come first: it calls setContentView, and every findViewById below returns null
        // until the layout is inflated.
        setupViews();
        app = (BleApp) getApplicationContext();

        tvDeepTime = (TextView) this.findViewById(R.id.last_report_deeptime);
        tvLightTime = (TextView) this.findViewById(R.id.last_report_lighttime);
        tvAwakeTime = (TextView) this.findViewById(R.id.last_report_awaketime);
        // The text views start empty, and nothing in this class fills them later.
        tvDeepTime.setText("");
        tvLightTime.setText("");
        tvAwakeTime.setText("");
        
        tvGoalStep = (TextView) this.findViewById(R.id.last_report_goalstep);
        tvStep = (TextView) this.findViewById(R.id.last_report_step);
        tvGoalStep.setText("");
        tvStep.setText("");

        // Step chart first, then sleep chart; each one sets up its own data and animation.
        initStepChart();
        initSleepChart();
    }
    
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// This switch handles no view ids, so clicks reach only TitleActivity's handling.
		switch (v.getId()) {

		}
	}

	@Override
	protected void onBackward(View v) {
		super.onBackward(v);
		// finish() closes the activity after TitleActivity has handled the back button.
		finish();
	}
	
    private void setupViews() {
        setContentView(R.layout.activity_last_report);
        setTitle(R.string.txt_lastreport_title);
        showBackwardView(R.string.button_backward, true);
    }
    
    private void initSleepChart(){
    	mChart_sleep = (PieChart) findViewById(R.id.sum_sleep_chart);
        mChart_sleep.setUsePercentValues(true);
        mChart_sleep.setDescription("");
        mChart_sleep.setDragDecelerationFrictionCoef(0.95f);
        
        tf = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");
        mChart_sleep.setCenterTextTypeface(Typeface.createFromAsset(getAssets(), "OpenSans-Light.ttf"));

        mChart_sleep.setDrawHoleEnabled(true);
        mChart_sleep.setHoleColorTransparent(true);

        mChart_sleep.setTransparentCircleColor(Color.WHITE);
        // A hole radius of 48 inside a transparent circle of 51 leaves a 3-percent ring around the
        // centre text.
        mChart_sleep.setHoleRadius(48f);
        mChart_sleep.setTransparentCircleRadius(51f);

        mChart_sleep.setDrawCenterText(true);

        mChart_sleep.setRotationAngle(0);
        mChart_sleep.setRotationEnabled(true);

        mChart_sleep.setOnChartValueSelectedListener(this);

        mChart_sleep.setCenterText(getString(R.string.txt_lastday_sleep_name));

        // Data is set before animateY so the entry animation plays over the loaded slices.
        refSleepData();

        mChart_sleep.animateY(1500, Easing.EasingOption.EaseInOutQuad);

        Legend l = mChart_sleep.getLegend();
        l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART);
        l.setXEntrySpace(7f);
        l.setYEntrySpace(5f);
        // Position and spacing are configured, but the legend is then hidden, so the only labels
        // are those drawn on the slices.
        l.setEnabled(false);
        
        mChart_sleep.setNoDataText(getString(R.string.txt_chart_no_data_notify));
    }

	/**
	 * Fills the sleep chart from sportsDB, trying today's date first and then yesterday's if
	 * today's query returns 0.
	 */
	private void refSleepData()
	{
		Calendar cal = Calendar.getInstance();
        cal.get(Calendar.DATE);
        Date todate = cal.getTime();

        String strArr_name[] = getResources().getStringArray(R.array.sleep_data_pie);

		int sleep_value[] = new int[4];
		// The query writes stage counts into indices 0 to 2; every slot starts at 0, so unfilled
		// slots count as zero.
		sleep_value[0] = sleep_value[1] = sleep_value[2] = sleep_value[3] = 0;

        int val = sportsDB.getInstance(null).get_sleep_data(sleep_value, todate);

        if(val == 0){
            //今天没有数据，查找昨天的数据
            Calendar cal2 = Calendar.getInstance();
            cal2.add(Calendar.DATE, -1);
            cal2.get(Calendar.DATE);
            Date todate2 = cal2.getTime();
            
            val = sportsDB.getInstance(null).get_sleep_data(sleep_value, todate2);

            if(val == 0) {
                //没有数据，做一个默认显示数据
                sleep_value[0] = 100;
                sleep_value[1] = 0;
                sleep_value[2] = 0;
            }
        }
        else{
            // A non-zero result for today is set to 1 so it passes the val > 0 test below; for
            // yesterday's query only a positive return draws the stage slices.
            val = 1;
        }

        ArrayList<String> xVals = new ArrayList<String>();

        // With data, labels go in reverse order (names 2, 1, 0), matching entries below where
        // x-index 0 holds sleep_value[2]. If all three counts are zero, a fourth no-data label is
        // added and percent values and slice text are turned off.
        if(val > 0){
            xVals.add(strArr_name[2]);
            xVals.add(strArr_name[1]);
            xVals.add(strArr_name[0]);
            if((sleep_value[0] == 0) && (sleep_value[1] == 0) && (sleep_value[2] == 0)){
                //没有数据
                mChart_sleep.setUsePercentValues(false);
                mChart_sleep.setDrawSliceText(false);
                mChart_sleep.setDrawMarkerViews(false);
                xVals.add(getString(R.string.txt_chart_no_data_notify));
            }
        }
        else{
            //没有数据
            mChart_sleep.setNoDataText("no data");
            mChart_sleep.setUsePercentValues(false);
            mChart_sleep.setDrawSliceText(true);
            mChart_sleep.setDrawMarkerViews(false);
            xVals.add(getString(R.string.txt_chart_no_data_notify));
        }

        ArrayList<Entry> yVals1 = new ArrayList<Entry>();
        if(val > 0){
            yVals1.add(new Entry(sleep_value[2], 0));
            yVals1.add(new Entry(sleep_value[1], 1));
            yVals1.add(new Entry(sleep_value[0], 2));
        }else{
            // A tiny non-zero value gives the pie one drawable slice, labelled by the single
            // no-data string added above.
            yVals1.add(new Entry(0.0001f, 0));
        }

        PieDataSet dataSet = new PieDataSet(yVals1, "睡眠数据");
        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(5f);

        // add colors
        ArrayList<Integer> colors = new ArrayList<Integer>();
        // Slice i takes colours[i], so the three stage slices use the first three pastel colours.
        for (int c : ColorTemplate.PASTEL_COLORS)
            colors.add(c);
        colors.add(ColorTemplate.getHoloBlue());
        dataSet.setColors(colors);

        PieData data = new PieData(xVals, dataSet);
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.WHITE);
        data.setValueTypeface(tf);
        mChart_sleep.setData(data);

        // undo all highlights
        mChart_sleep.highlightValues(null);

        mChart_sleep.invalidate();
    }

    private void initStepChart(){
        mChart_steps = (PieChart) findViewById(R.id.sum_steps_chart);
        mChart_steps.setUsePercentValues(true);
        mChart_steps.setDescription("");
        mChart_steps.setDragDecelerationFrictionCoef(0.95f);

        tf = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");
        mChart_steps.setCenterTextTypeface(Typeface.createFromAsset(getAssets(), "OpenSans-Light.ttf"));
        mChart_steps.setDrawHoleEnabled(true);
        mChart_steps.setHoleColorTransparent(true);

        mChart_steps.setTransparentCircleColor(Color.WHITE);
        mChart_steps.setHoleRadius(48f);
        mChart_steps.setTransparentCircleRadius(51f);

        mChart_steps.setDrawCenterText(true);
        mChart_steps.setRotationAngle(0);
        mChart_steps.setRotationEnabled(true);

        mChart_steps.setOnChartValueSelectedListener(this);
        mChart_steps.setCenterText(getString(R.string.txt_lastday_steps_name));
        refStepData();

        mChart_steps.animateY(1500, Easing.EasingOption.EaseInOutQuad);
        mChart_steps.setNoDataText(getString(R.string.txt_chart_no_data_notify));

        Legend l = mChart_steps.getLegend();
        l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART);
        l.setXEntrySpace(7f);
        l.setYEntrySpace(5f);
        l.setEnabled(false);
    }

    /**
     * Builds the step chart from yesterday's date: step_value[0] is read as steps taken and
     * step_value[1] as the goal.
     */
    private void refStepData(){
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -1);
        cal.get(Calendar.DATE);
        Date todate = cal.getTime();

        int[] step_value = new int[2];
        step_value[0] = step_value[1] = 0;

        int val = sportsDB.getInstance(this).get_steps_data(step_value, todate);

        // A goal of zero is treated as 10000, which also prevents a goal-free day from producing
        // an empty remaining slice.
        if(step_value[1] == 0)
            step_value[1] = 10000;

        ArrayList<String> xVals = new ArrayList<String>();
        String strArr_name[] = getResources().getStringArray(R.array.step_data_pie);
        // The remaining slice exists only while steps fall short of the goal. Example: 6000 steps
        // against 10000 gives a 4000 remainder at index 0 and 6000 steps at index 1, shown as 40%
        // and 60%.
        if(step_value[0] < step_value[1])
            xVals.add(strArr_name[1]);

        if(val > 0)
            xVals.add(strArr_name[0]);

        // Each slice takes the x-index of its label above.
        ArrayList<Entry> yVals1 = new ArrayList<Entry>();
        if(step_value[0] < step_value[1])
            yVals1.add(new Entry(step_value[1] - step_value[0], 0));

        // Using yVals1.size() as the x-index puts the steps slice at 0 when the goal is met. For
        // example, 12000 of 10000 gives a single 100% slice, since no remainder was added.
        if(val > 0)
            yVals1.add(new Entry(step_value[0], yVals1.size()));

        PieDataSet dataSet = new PieDataSet(yVals1, "运动数据");
        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(5f);

        // add a lot of colors
        ArrayList<Integer> colors = new ArrayList<Integer>();
        // Three templates plus holo blue give far more colours than the two slices use; only the
        // first colours are drawn.
        for (int c : ColorTemplate.COLORFUL_COLORS)
            colors.add(c);
        for (int c : ColorTemplate.LIBERTY_COLORS)
            colors.add(c);
        for (int c : ColorTemplate.PASTEL_COLORS)
            colors.add(c);
        colors.add(ColorTemplate.getHoloBlue());
        dataSet.setColors(colors);

        PieData data = new PieData(xVals, dataSet);
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.WHITE);
        data.setValueTypeface(tf);
        mChart_steps.setData(data);

        // undo all highlights
        mChart_steps.highlightValues(null);

        mChart_steps.invalidate();
    }

	@Override
	public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
	}

	@Override
	public void onNothingSelected() {
	}
}
