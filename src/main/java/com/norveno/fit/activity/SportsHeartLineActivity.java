/*
 * Shows the day's heart rate as a per-minute line chart together with live real, average and
 * maximum readings, read from static fields on BluetoothLeService. onCreate sets up the views and
 * calls initChart and then initData, which draws the chart once and starts a background loop that
 * redraws it every 60 s on the UI thread. A one-second Handler timer and a broadcast receiver both
 * push values into the text views through showHeart. onResume redraws and re-scrolls the chart,
 * and onDestroy stops the loop, the timer and the receiver that onCreate started.
 */
package com.norveno.fit.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Highlight;
import com.github.mikephil.charting.utils.ValueFormatter;
import com.norveno.fit.R;
import com.norveno.fit.mpchart.custom.HrRealMarkerView;
import com.norveno.fit.mpchart.custom.MyValueFormatter;
import com.norveno.fit.ui.EasySwitchButton;
import com.norveno.fit.ui.SlideSwitch;

import java.util.ArrayList;

/**
 * Both listener callbacks at the end of the class have empty bodies, so selecting a chart point or
 * changing a switch has no effect.
 */
public class SportsHeartLineActivity extends Activity implements
		OnChartValueSelectedListener,
		SlideSwitch.OnSwitchChangedListener {

    /**
     * Created in initChart and filled by refData; onResume checks it for null before using it.
     */
    private LineChart mChart;

	
	private SlideSwitch hrSwitch;
	
	private int hr_start_hour, hr_start_min, hr_start_sec;  // 开始测量时间
	private int hr_burnCalories = 0; // 总消耗脂肪卡路里
	private int hr_calories= 0; // 总消耗卡路里
    private float hr_distance=0;  // 总距离
    private int hr_hr=0, hr_min=0, hr_sec=0;
    
    /**
     * Set by refData from the valid samples only, and kept unchanged when a refresh finds no valid
     * sample.
     */
    public int the_max_hr = 0;
    public int the_ave_hr = 0;

    private int num=288;
    private Context mContext = null;
    private Typeface mTf;
    private final Handler mHandler = new Handler();
    private Runnable mTimer1;
    TextView tv_title, tv_time;
    TextView tv_real_hr;
    TextView tv_ave;
    TextView tv_max;
    TextView tv_blood_title;
    TextView tv_blood_value;
    /**
     * The background loop in initData reads this at the top of each cycle, so after onDestroy sets
     * it the thread ends once its current sleep finishes.
     */
    Boolean thread_exit=false;
    
    BleApp app;
    ImageView img_btnLeft, img_btnRight;

    /**
     * Gives a uniform value in [50, 220): Math.random() is in [0, 1) and is scaled by 170 and
     * shifted by 50.
     */
    private double getRandom(){
    	double mix=50.0;
    	double max=220.0;
    	
        return (Math.random()*(max-mix))+mix;
    }
    
    /**
     * Uses the common 220-minus-age estimate, with age read from "bleSettings"; with no saved age
     * the default 30 gives 190.
     */
    private int getMaxHrRate(){
		SharedPreferences settings = this.getSharedPreferences("bleSettings", Activity.MODE_PRIVATE);
		int myage	= settings.getInt("age", 30);

        return 220- myage;
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sports_heart);

        mContext = getApplicationContext();

 		// Stores this activity on the application object so it can be reached from there.
 		app = (BleApp) this.getApplicationContext();
		app.sportsheartlineActivity = this;
		
        tv_title = (TextView) findViewById(R.id.txt_hr_title);
        tv_title.setText( getString(R.string.txt_realtime_realrate));
        
        tv_real_hr = (TextView) findViewById(R.id.value_heart_real_hr);
        tv_ave = (TextView) findViewById(R.id.value_heart_ave);
        tv_max = (TextView) findViewById(R.id.value_heart_max);

        tv_blood_title = (TextView) findViewById(R.id.value_blood_title);
        tv_blood_value = (TextView) findViewById(R.id.value_blood_value);
        
        // initChart must run before initData, because refData puts data on mChart and uses the
        // typeface that initChart loads.
        initChart();
        initData();
        
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(mBluetoothReceiver, setRegisterReceiver());
        
    	// Every second, copies the latest heart and blood values from BluetoothLeService into the
    	// text views, then schedules itself again; onDestroy removes it.
    	mTimer1 = new Runnable() {
            @Override
            public void run() {
      	  		showHeart(BluetoothLeService.hr_real, 
      	  						BluetoothLeService.hr_ave, 
      	  						BluetoothLeService.hr_max);
      	  		
      	  		showBlood(	BluetoothLeService.blood_sbp, 
      	  								BluetoothLeService.blood_dbp);

      	  		
                mHandler.postDelayed(this, 1000);
            }
        };
        mHandler.postDelayed(mTimer1, 1000);   // 放这个位置，在onDestry要进行销毁
        
        img_btnLeft = (ImageView)findViewById(R.id.img_btnPreHr);
        img_btnRight = (ImageView)findViewById(R.id.img_btnNextHr);
        
        // Both arrow buttons only write a log line.
        img_btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {   
    			Log.i("----","left");  	      			
            }
        });
        
        img_btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {    
    			Log.i("---","right");      			
            }
        });
        
        
    }

    /**
     * Gives the time elapsed since the start fields as seconds of the day, then splits it into
     * h:m:s. Example: start 08:15:30 and now 09:20:45 give 29730 and 33645, a difference of 3915,
     * so 1 h, 5 min (315/60) and 15 s, shown as "01:05:15".
     */
    void calcTimeValue()   {

	    Time t=new Time();
	    t.setToNow();       // 取得系统时间。
	    long old_pos = hr_start_hour*60*60 + hr_start_min*60 + hr_start_sec;
	    long now_pos = t.hour*60*60 + t.minute*60 + t.second;
	    
	    long ret = now_pos - old_pos;

	    hr_hr=(int) (ret/3600);
	    hr_min=(int) ((ret%3600)/60);
	    hr_sec =(int) (ret%3600%60);

	    tv_time.setText(String.format("%02d:%02d:%02d", hr_hr, hr_min, hr_sec));
   
    	
    	
    }
    
    /**
     * The filter holds this single action, so the receiver sees only heart updates.
     */
    private IntentFilter setRegisterReceiver() {  
        final IntentFilter intentFilter = new IntentFilter();  
        intentFilter.addAction("com.norveno.fit.updateheart");
        return intentFilter;  
    }  
    
	//同步显示蓝牙设备广播
	private final BroadcastReceiver mBluetoothReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			
			// Only "com.norveno.fit.updateheart" is registered, but the action is still checked.
			if (intent.getAction().equals("com.norveno.fit.updateheart")) {
				
				// The payload must be exactly 5 bytes; bytes 2, 3 and 4 hold the real, average and
				// maximum rates. Masking with 0xFF reads them as unsigned, so the byte 0xC8 gives
				// 200 and not -56.
				byte[] b = intent.getByteArrayExtra("updateHeart");
     			
				if ( b==null) return;
				if(b.length!=5) return;
 				
				showHeart( b[2] & 0xFF, b[3] & 0xFF, b[4] & 0xFF ); 
			}			

		}
	};

    
    /**
     * Sets up the chart's look, axes, limit lines and gestures; it adds no data, which refData
     * does later.
     */
    private void initChart() {

        mChart = (LineChart) findViewById(R.id.chart_hrs);
        mChart.setOnChartValueSelectedListener(this);


        mChart.setDescription("");
        mChart.setMaxVisibleValueCount(220);
        mChart.setPinchZoom(false);
        mChart.setDrawGridBackground(false);

        HrRealMarkerView mv = new HrRealMarkerView(this, R.layout.custom_marker_view);
        mChart.setMarkerView(mv);
        
        mChart.setHighlightIndicatorEnabled(false);  // 选中，不要指标（蓝线）


        mTf = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");

        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTypeface(mTf);
        xAxis.setDrawGridLines(false);  // horizontal grid lines 垂直线 
        xAxis.setSpaceBetweenLabels(5); 
        xAxis.setTextColor(Color.LTGRAY);
 
        ValueFormatter custom = new MyValueFormatter();

        // The two limit lines mark 80% and 60% of the maximum rate. Example: age 30 gives 190, so
        // the lines sit at 152 and 114.
        double limit = getMaxHrRate();
        double max = limit * 0.8;
        double min = limit * 0.6;
        LimitLine ll1 = new LimitLine( (float) max,  getString(R.string.txt_realtime_hr_max_line) );
        ll1.setLineWidth(1f);
        ll1.enableDashedLine(10f, 10f, 0f);
        ll1.setLabelPosition(LimitLine.LimitLabelPosition.POS_RIGHT);
        ll1.setTextSize(12f);
        ll1.setTextColor(Color.LTGRAY);
        ll1.setLineColor(Color.LTGRAY);
        
        LimitLine ll2 = new LimitLine((float) min, getString(R.string.txt_realtime_hr_min_line) );
        ll2.setLineWidth(1f);
        ll2.enableDashedLine(10f, 10f, 0f);
        ll2.setLabelPosition(LimitLine.LimitLabelPosition.POS_RIGHT);
        ll2.setTextSize(12f);
        ll2.setTextColor(Color.LTGRAY);
        ll2.setLineColor(Color.LTGRAY);

        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setTypeface(mTf);
        leftAxis.setLabelCount(8);  // 显示数字的个数
        leftAxis.setValueFormatter(custom);   // 格去化
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setSpaceTop(15f);       // 顶部空白
        leftAxis.addLimitLine(ll1);
        leftAxis.addLimitLine(ll2);
        // A fixed 40–220 range, the same bounds refData uses to filter samples.
        leftAxis.setAxisMaxValue(220f);
        leftAxis.setAxisMinValue(40f);
        leftAxis.setStartAtZero(false);   // 不从零开始
        leftAxis.setEnabled(false);

        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setDrawGridLines(false);  // horizontal grid lines      
        rightAxis.setTypeface(mTf);
        rightAxis.setLabelCount(8);		// 间隔
        rightAxis.setValueFormatter(custom);   
        rightAxis.setSpaceTop(15f);
        rightAxis.setEnabled(false);

        Legend l = mChart.getLegend();
        l.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
        l.setForm(Legend.LegendForm.SQUARE);
        l.setFormSize(9f);
        l.setTextSize(11f);
        l.setXEntrySpace(4f);
        l.setEnabled(false);
        
        mChart.setScaleYEnabled(false);  // 不允许Ｙ轴缩放
        mChart.setScaleXEnabled(true);  // 允许Ｘ轴缩放
        mChart.setScaleMinima(1f, 1f);
        // Shows 100 x positions per screen; each x index is one minute, so about 100 minutes are
        // visible at a time.
        mChart.setVisibleXRange(100f);  // 一页显示的内容
        
        mChart.setDoubleTapToZoomEnabled(false);   //禁止双击缩放
        
        //设置显示当前时间
		Time t=new Time();
		t.setToNow(); // 取得系统时间。

    	int cur_hours = t.hour;
    	int cur_minutos = t.minute;

    	// Minute of the day, 0 to 1439; for example 14:30 gives 870, the x index the view scrolls
    	// to.
    	int pos = cur_hours * 60 + cur_minutos;    	
        mChart.moveViewToX(pos);   // 滚动到当前时间
        
        mChart.setNoDataText(getString(R.string.txt_chart_no_data_notify));  // 没有数据要显示的缺省值
        
        mChart.setDragEnabled(true); // 可以left,right左右滑动
       
        mChart.animateY(2000);

    }
    
    /**
     * Rebuilds the whole dataset. Each of the hr_len samples gets a time label from its index,
     * taken as a minute, and only plausible samples up to the current minute are plotted. The same
     * pass also updates the_ave_hr and the_max_hr.
     */
    private void refData(){
        ArrayList<String> xVals = new ArrayList<String>();
    	ArrayList<Entry> yVals1 = new ArrayList<Entry>();
        String st;
        
        //设置显示当前时间
		Time ta=new Time();
		ta.setToNow(); // 取得系统时间。

    	int cur_hours = ta.hour;
    	int cur_minutos = ta.minute;

    	int endPos = cur_hours * 60 + cur_minutos;  // 取得 0~1440分钟中的位置
    	        
        // Starts at the first raw sample and only rises with accepted values; it then sets how
        // many values the chart will label (max + 5).
        int max=BluetoothLeService.real_hr[0];
        int the_hr=0;
    	int bx;
    	
    	int the_count=0;
    	int sum_hr=0;
    	
    	SharedPreferences settings = this.getSharedPreferences("bleSettings", Activity.MODE_PRIVATE);
    	
    	// 0 selects the 12-hour format; any other value keeps 24-hour labels.
    	int unit = settings.getInt("timemode", 0);  // 0表示12小时
    	
        for (int i = 0; i < BluetoothLeService.hr_len  ; i++) {        	
        	int pos = i;
        	
            int hr = pos/60;
            int min = pos%60;
            // Hours above 12 lose 12, so index 810 (13:30) is labelled "01:30", while hour 12
            // stays "12"; no AM/PM mark is added.
            if ( unit == 0) {    // 12 Hour
            	if(hr>12)
            		hr = hr - 12;
            }
            
            
            if ( i==0) {
            	st = "  00:00";
            } else {
                st = String.format("%02d", hr);
                st += ":";
                
                st += String.format("%02d", min);
            }
            xVals.add(st);  
            
            
            // The mask reads the stored sample as an unsigned 0–255 value.
            int v = BluetoothLeService.real_hr[i] & 0xFF;

           
            // Both bounds are exclusive, so 40 and 220 are dropped. Minutes later than now are
            // skipped too: at 09:00 endPos is 540, so no index above 540 is plotted.
            if ( v>40 && v<220 && i<=endPos) {
                // BarEntry is a subclass of Entry, so it fits the LineDataSet; value v sits at x
                // index i.
                yVals1.add(new BarEntry(v, i));
                if(v > max) max=v;
                
                bx = v;
                
                the_count++;
                sum_hr += bx;
                if ( bx>the_hr) the_hr = bx;
            }
            
        }
        
        if ( the_count>0) {
            // Integer division drops the fraction, so samples 70 and 71 average to 70.
            the_ave_hr = sum_hr/the_count;        	
        }
        
        // the_hr only ever holds accepted values, so this holds whenever at least one sample was
        // kept.
        if ( the_hr>40 && the_hr<220) {
            the_max_hr = the_hr;        	
        }        

        mChart.setMaxVisibleValueCount(max+5);
        
         // create a dataset and give it a type
        LineDataSet set1 = new LineDataSet(yVals1, "DataSet 1");
        set1.setDrawValues(false);

            // The area under the line is filled and the point circles are hidden.
            set1.setDrawFilled(true);
            set1.setDrawCircles(false);
        
        ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
        dataSets.add(set1); // add the datasets

        // create a data object with the datasets
        LineData data = new LineData(xVals, dataSets);
        
        data.setValueTextSize(10f);
        data.setValueTypeface(mTf);

        // set data
        mChart.clear();
        // Clearing first means each refresh replaces the earlier data instead of adding to it.
        mChart.setData(data);
    	
    }
    
    /**
     * Draws once right away, then starts a thread that only sleeps; the chart work is posted to
     * the UI thread, because views may only be touched there. The loop's first pass redraws at
     * once, then every 60 s.
     */
    private void initData() {
    	
    	refData();
    	
        new Thread(new Runnable(){
    	    public void run(){
    	        while(thread_exit==false){
    	        	
    	    		runOnUiThread(new Runnable() {
    	    			@Override
    	    			public void run() {
    	    				// 在UI线程进行图表绘制等UI相关操作
    	                	
    	                	refData();
    	                	mChart.notifyDataSetChanged();
    	                	
    	    			}
    	    		});

    	    		// 执行下一次绘制，定义一个执行频率
    	    		int freeTime = 60000;    // 60s
    	        	try {
    					Thread.sleep(freeTime);
    				} catch (InterruptedException e) {
    					e.printStackTrace();
    				}
    	        	
    	        }
    	        
    	    }
    	}).start();

    }


    /**
     * Called by both the one-second timer and the broadcast receiver, so the two can overwrite
     * each other's values. Only the real-time value has a space before the unit.
     */
    public void showHeart(int real, int ave, int max) {
        tv_real_hr.setText(String.valueOf(real) + " " + getString(R.string.txt_unit_hr) );
        tv_ave.setText(String.valueOf(ave) + getString(R.string.txt_unit_hr));
        tv_max.setText(String.valueOf(max) + getString(R.string.txt_unit_hr));
    }
    
    /**
     * Hides the blood views unless the device type is DEVICE_ID_YBT or m_blood_meas is 1;
     * otherwise it shows the pair as, for example, "120/80".
     */
    public void showBlood(int sdp, int ddp) {

		if ( app.mainActivity.mBLeService.devcie_type_id != BluetoothLeService.DEVICE_ID_YBT && 
				 app.mainActivity.mBLeService.m_blood_meas != 1) {  
				// Hidden with GONE, so the views take no layout space.
				tv_blood_value.setVisibility( View.GONE);
				tv_blood_title.setVisibility(View.GONE);
		} else {

			tv_blood_value.setText(String.valueOf(sdp) + "/" + String.valueOf(ddp) );
			
		}
    }

    public void showSports() {
    	

    	
    }
    
    /**
     * Stops the three sources of updates that onCreate started: the redraw loop flag, the
     * one-second timer and the receiver.
     */
    @Override
 	public void onDestroy() {
		super.onDestroy();
		
		// 停止线程运行
		this.thread_exit=true;
    	mHandler.removeCallbacks(mTimer1);
		
		unregisterReceiver(mBluetoothReceiver);

 	}
    
    
    @Override  
    public void onPause() {   
    	super.onPause();  	
    }  
   
    @Override  
    public void onResume() {
        super.onResume();

        // Rebuilds the data every time the screen comes back, so minutes recorded while it was
        // hidden appear.
        if ( mChart != null) {
        	refData();
            
            //设置显示当前时间
    		Time t=new Time();
    		t.setToNow(); // 取得系统时间。

        	int cur_hours = t.hour;
        	int cur_minutos = t.minute;

        	int pos = cur_hours * 60 + cur_minutos;        	
            mChart.moveViewToX(pos);   // 滚动到当前时间, 要再refData后，才会自动到当前时间

            // Forces a redraw with the new data and position.
            mChart.invalidate();
        }
        
		// This is the only place that sets the blood views back to visible, since showBlood only
		// hides them.
		if ( app.mainActivity.mBLeService.devcie_type_id != BluetoothLeService.DEVICE_ID_YBT && 
				 app.mainActivity.mBLeService.m_blood_meas != 1) {  
			tv_blood_title.setVisibility(View.GONE);
			tv_blood_value.setVisibility(View.GONE);
		} else {
			tv_blood_title.setVisibility(View.VISIBLE);
			tv_blood_value.setVisibility(View.VISIBLE);
			
		}

    }

    @Override
    public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
    }

    @Override
    public void onNothingSelected() {
    }
    
    private class MyEasyOnOpenedListener implements EasySwitchButton.OnOpenedListener {  

        @Override  
        public void onChecked(View v, boolean isOpened) {
        }

    }
    
	@Override
	public void onSwitchChanged(SlideSwitch slideSwitch, int status) {
	}

	
}
