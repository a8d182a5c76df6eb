/*
 * Shows and edits the user's profile for a BLE fitness band: step goal, age, sex, height and
 * weight, plus a BMI class and heart-rate range derived from them. The values live in the
 * "bleSettings" shared preferences in centimetres and kilograms; when "unit" is not 0, height and
 * weight are shown in inches and pounds. refUI, called from onActivityCreated once the preferences
 * are open, fills the labels and gives each row its own click handler. When OK is pressed, each
 * number dialog checks the range, commits the value, refreshes its label and the BMI line, and
 * starts a thread that writes a short command through the app's BLE service; the menses and blood
 * rows open other activities instead.
 */
package com.norveno.fit.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.norveno.fit.R;
import com.norveno.fit.blebracelet.UnitTransformUtil;

public class UserInfoFragment extends Fragment implements View.OnClickListener{
	public View view;
	Activity act;
	/**
	 * Holds the value from the last confirmed dialog and is shared by all of them; each write
	 * thread reads this field when it runs, not a copy taken when the thread was started.
	 */
	int tmp_val;
	/**
	 * Spinner position in the sex dialog, seeded from the saved "sex" value; the same number is
	 * saved as the preference index and sent to the band.
	 */
	int content_id;
	/**
	 * Opened in onActivityCreated; refUI and every dialog read and write user values through it,
	 * so none of them may run before that.
	 */
	SharedPreferences settings;  
	private Boolean thread_exit = false; 
	//UI
	TextView tv_Goal; 
	TextView tv_Height;
	TextView tv_Weight;
	TextView tv_Sex ;
	TextView tv_Age ;
	TextView tv_BMI;
	TextView tv_Heart;
	
	private Context mContext = null;
	
	private BleApp app;
	RelativeLayout rl_goal ;
	
    public UserInfoFragment() {
        
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	// view, mContext and app are set here, before onActivityCreated calls refUI, which needs
    	// view and app; the dialogs are built on mContext.
    	view = inflater.inflate(R.layout.fragment_user_info, container, false);
    	mContext = getActivity();
    	app = (BleApp) getActivity().getApplicationContext();
        return view;
    }
    
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		act = getActivity();
		settings = act.getSharedPreferences("bleSettings", Context.MODE_PRIVATE);//activity来取preference

		refUI();
		
	}

	@Override
	public void onDestroyView(){
		super.onDestroyView();
		thread_exit = true;
	}
	
	@Override
	public void onStop() {
		super.onStop();
		thread_exit = true;
	}
	@Override
	public void onDestroy(){	
		super.onDestroy();
	}
	@Override 
    public void onPause() {
    	super.onPause();
    	thread_exit = true;
    }
	
	/**
	 * Has the signature of DialogInterface.OnClickListener and opens the goal dialog when called;
	 * the dialogs below pass their own anonymous listeners.
	 */
	public void onClick(DialogInterface dialog, int which) {
		setGoal();
	}
	/**
	 * Required by View.OnClickListener; refUI gives each row its own listener, so this one does
	 * nothing.
	 */
	@Override
	public void onClick(View v) {
	}
	
	public	void	refUI(){
		//读取设定值
        int unit  = settings.getInt("unit", 0); //公制万制
        int age , h , w ;
		
		refSexIcon();
		
	    //设定目标
        tv_Goal = (TextView) view.findViewById(R.id.txt_userinfo_goal);
        // Defaults to 10000 steps when nothing is saved; setGoal uses the same default to prefill
        // its field.
        int goal = settings.getInt("goal", 10000);         
		tv_Goal.setText(String.valueOf(goal)+" "+getString(R.string.txt_unit_steps));
        
        //设定年龄
        tv_Age = (TextView) view.findViewById(R.id.txt_userinfo_age);
		age = settings.getInt("age", 30);
		tv_Age.setText(String.valueOf(age)+" "+getString(R.string.txt_unit_age));
         
        //设定性别
		tv_Sex	  = (TextView) view.findViewById(R.id.txt_userinfo_sex);	 
	    String[] stringArray ;
		stringArray = getResources().getStringArray(R.array.sex);
		// The saved index selects a label from R.array.sex, so it must lie inside that array;
		// setSex only stores spinner positions taken from the same array.
		int id = settings.getInt("sex", 0);        	 
		tv_Sex.setText(stringArray[id]);
		
        //Height 
        tv_Height	  = (TextView) view.findViewById(R.id.txt_userinfo_height);
		h = settings.getInt("bodyHeight", 170);
		if(unit==0) 
			tv_Height.setText(String.valueOf(h)+" "+getString(R.string.txt_unit_height));
		else {
			// Rounded as the dialog rounds: 170 cm gives 66.9, shown as 67.
			h	=	(int)Math.round(h * 0.39370078740157477);
			tv_Height.setText(String.valueOf(h)+" "+getString(R.string.txt_unit_height_en));
		}
        
		//Weight
        tv_Weight = (TextView) view.findViewById(R.id.txt_userinfo_weight);
		w = settings.getInt("bodyWeight", 68);
		if(unit==0) 
			tv_Weight.setText(String.valueOf(w)+" "+getString(R.string.txt_unit_weight) );
		else{
			double w_en = w;
			     // 68 kg gives 149.91, rounded to 150 as the dialog does.
			     w_en = w_en*2.204585537918871;
			     w = (int)Math.round(w_en);
			tv_Weight.setText(String.valueOf(w)+" "+getString(R.string.txt_unit_weight_en)  );
		}
		
		//BMI , Best Heart Rate ( Here )
		tv_BMI 	  = (TextView) view.findViewById(R.id.txt_userinfo_bmi);
		tv_Heart  = (TextView) view.findViewById(R.id.txt_userinfo_bestheart);
		updateBMI_label();
        
		//Menses row, only for device type DEVICE_ID_H095D
		if( app.mainActivity.mBLeService.devcie_type_id ==BluetoothLeService.DEVICE_ID_H095D )
	        refMenses();
		else{
			LinearLayout lly = (LinearLayout) view.findViewById(R.id.layout_userinfo_TABLE_dd);
			lly.setVisibility(View.GONE );
		}
	       //Blood row, only for device type DEVICE_ID_YBT
		if( app.mainActivity.mBLeService.devcie_type_id ==BluetoothLeService.DEVICE_ID_YBT )
			refBlood();
		else{
			LinearLayout lly = (LinearLayout) view.findViewById(R.id.layout_userinfo_TABLE_ee);
			lly.setVisibility(View.GONE );
		}

			
		//Button Event		
		rl_goal = (RelativeLayout) view.findViewById(R.id.layout_userinfo_goal);
		// The dialogs write back into the labels found above, so those lookups must come before
		// any row can be clicked.
		rl_goal.setOnClickListener(new View.OnClickListener() {
		       public void onClick(View v) {
		    		setGoal();
		       }
		});      
		RelativeLayout rl_sex = (RelativeLayout) view.findViewById(R.id.layout_userinfo_sex);
		rl_sex.setOnClickListener(new View.OnClickListener() {
		       public void onClick(View v) {
		    	   setSex();
		       }
		});		
		RelativeLayout rl_age = (RelativeLayout) view.findViewById(R.id.layout_userinfo_age);
		rl_age.setOnClickListener(new View.OnClickListener() {
		       public void onClick(View v) {
		    	   setAge();
		       }
		});		
		RelativeLayout rl_height = (RelativeLayout) view.findViewById(R.id.layout_userinfo_height);
		rl_height.setOnClickListener(new View.OnClickListener() {
		       public void onClick(View v) {
		    	   setHeight();
		       }
		});		
		RelativeLayout rl_weight = (RelativeLayout) view.findViewById(R.id.layout_userinfo_weight);
		rl_weight.setOnClickListener(new View.OnClickListener() {
		       public void onClick(View v) {
		    	   setWeight();
		       }
		});
		RelativeLayout rl_menses = (RelativeLayout) view.findViewById(R.id.layout_userinfo_menses);
		rl_menses.setOnClickListener(new View.OnClickListener() {
		       public void onClick(View v) {
		    	   setMenses();
		       }
		});
		
		RelativeLayout rl_blood = (RelativeLayout) view.findViewById(R.id.layout_userinfo_blood);
		rl_blood.setOnClickListener(new View.OnClickListener() {
		       public void onClick(View v) {
		    	   setBlood();
		       }
		});
	}
	
	/**
	 * Uses the same device check as refUI, so calling it again gives the same visibility unless
	 * the device type has changed.
	 */
	public void refBlood(){
		LinearLayout lly = (LinearLayout) view.findViewById(R.id.layout_userinfo_TABLE_ee);
		if( app.mainActivity.mBLeService.devcie_type_id ==BluetoothLeService.DEVICE_ID_YBT ){
			lly.setVisibility(View.VISIBLE );
		}else{
			lly.setVisibility(View.GONE );
		}
	}
    /**
     * With sex index 1 the row is shown; any other index hides it. The callers run this only for
     * DEVICE_ID_H095D.
     */
    public void refMenses(){
      LinearLayout lly = (LinearLayout) view.findViewById(R.id.layout_userinfo_TABLE_dd);
	  if( settings.getInt("sex", 0)==1 )
		lly.setVisibility(View.VISIBLE );  
	  else
	    lly.setVisibility(View.GONE );  
	}
	
	/**
	 * Reads the metric height and weight, so the class does not depend on the display unit; the
	 * level from UnitTransformUtil is used as an index into R.array.bmi and must fall inside it.
	 */
	public	String	getBMI(){
		int level ;
		int h = settings.getInt("bodyHeight", 170);
		int w = settings.getInt("bodyWeight", 68);
		level = UnitTransformUtil.getBMILevel(w, h);
		String[] st = getResources().getStringArray(R.array.bmi);
		return st[level];
	}

	/**
	 * 220 minus the saved age: the default age 30 gives 190.
	 */
	private float getMaxHrRate()  
	{ 
		int age = settings.getInt("age", 30); 
		return 220-age;
	}  	
	  
	/**
	 * With a dot, keeps the integer part and exactly two decimals, padding with 0 or cutting off:
	 * "12.5" gives "12.50", "12.345" gives "12.34". The strings from updateBMI_label have already
	 * lost their dot, so they skip this step.
	 */
	public String formateRate( String rateStr )
	{ 
		if( rateStr.indexOf(".")!=-1 )
		{
			int num = rateStr.indexOf(".");
			String dianAfter = rateStr.substring(0, num + 1);
			String afterData = rateStr.replace(dianAfter, "");
			if (afterData.length() < 2)	{
				afterData += "0";
			}
			rateStr = rateStr.substring(0, num) + "." + afterData.substring(0, 2);
		}else{
			if( rateStr=="1")
				rateStr = "100" ;
		}

		return rateStr; 
	}  	
	 	
	/**
	 * The range is 60% to 75% of the maximum rate, cut to whole numbers by dropping everything
	 * from the dot: age 30 gives 114.0 and 142.5, shown as "114-142". Every height, weight and age
	 * change calls this again.
	 */
	public void updateBMI_label(){

		double heart = getMaxHrRate();
		double hr_low = heart * 0.6;
		double hr_hi = heart * 0.75;		
		String low = String.valueOf(hr_low);
		String hi = String.valueOf(hr_hi);
		
		int pos = low.indexOf(".");
		String low_after = low.substring(0, pos) ;

		pos = hi.indexOf(".");
		String hi_after = hi.substring(0, pos) ;
		
		tv_BMI.setText(getBMI()); 
		tv_Heart.setText( formateRate(low_after) +"-"+ formateRate(hi_after) );
	}
	
	void setHeight(){  
	    LayoutInflater inflater = act.getLayoutInflater(); 
	    // The layout is inflated anew on each call, so the EditText read in the OK handler belongs
	    // to this dialog alone.
	    View layout = inflater.inflate(R.layout.input_dialog_layout,	(ViewGroup)view.findViewById(R.id.input_dialog) );
	    
	    TextView txt = (TextView) layout.findViewById(R.id.text_input_number);
	    txt.setText("    "+mContext.getString(R.string.settings_height)+":");  
	    
	    new AlertDialog.Builder(mContext)
	    .setTitle(mContext.getString(R.string.dialog_input))   
	    .setView(layout)
	    .setPositiveButton(mContext.getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {  
		    	EditText num = (EditText) layout.findViewById(R.id.edit_input_number);
		    	String st		=	num.getText().toString();
		    	if(st.equals(""))	return ;		    	
		    	// Integer.valueOf throws NumberFormatException for text that is not a whole
		    	// number.
		    	tmp_val=Integer.valueOf(st);			
				int unit  = settings.getInt("unit", 0); 
				// In inch mode the typed value becomes whole centimetres before the check: 67 in
				// is 170.18, stored as 170.
				if(unit==1){
					double v = tmp_val * 2.54 ;
					tmp_val	=	(int)Math.round(v) ;
				}
				// Range is checked on the centimetres, also for inches typed.
				if(tmp_val<80 || tmp_val>255){	
					showAlertBox(getString(R.string.str_prompt), getString(R.string.bodyheight_alarm));
					return;
				}  	
				//儲存設定值
				SharedPreferences.Editor editor = settings.edit();
				editor.putInt("bodyHeight", tmp_val); 		 
				editor.commit();   
				int h  = settings.getInt("bodyHeight", 170); 
				if(unit==0) 
					tv_Height.setText(String.valueOf(h)+getString(R.string.txt_unit_height));
				else{
					h = (int)Math.round(h * 0.39370078740157477);
					tv_Height.setText(String.valueOf(h)+getString(R.string.txt_unit_height_en));
				}
			    updateBMI_label();
				//送出錶帶端
		    	new Thread(new Runnable(){  //传入线程
				public void run(){
						byte[] dt4 = new byte[2];   
					 	dt4[0]=(byte)0x04; 
					 	dt4[1]=(byte)tmp_val;
					 	app.mainActivity.mBLeService.writeData(dt4);  
				}}).start();	
			 
			   
	        }
	    })
	    .setNegativeButton(mContext.getString(R.string.dialog_cancel), null)
	    .show();

	}
	
	
	void setWeight(){  
	    LayoutInflater inflater = act.getLayoutInflater(); 
	    View layout = inflater.inflate(R.layout.input_dialog_layout,	(ViewGroup)view.findViewById(R.id.input_dialog) );
	    
	    TextView txt = (TextView) layout.findViewById(R.id.text_input_number);
	    txt.setText("    "+mContext.getString(R.string.settings_weight)+":");  
	    
	    new AlertDialog.Builder(mContext)
	    .setTitle(mContext.getString(R.string.dialog_input))   
	    .setView(layout)
	    .setPositiveButton(mContext.getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {  
		    	EditText num = (EditText) layout.findViewById(R.id.edit_input_number);
		    	String st		=	num.getText().toString();
		    	if(st.equals(""))	return ;				    	
				int unit  = settings.getInt("unit", 0);   
		    	tmp_val=Integer.valueOf(st);						
				// Unlike height, the range is checked on the number as typed, before any
				// conversion from pounds.
				if(tmp_val<10 || tmp_val>255){	
					showAlertBox(getString(R.string.str_prompt), getString(R.string.bodyweight_alarm));
					return;
				}  				
				// 150 lb gives 68.04, stored as 68 kg.
				if(unit==1){
					double tmp_en	= tmp_val * 0.4536;
					tmp_val	=	(int)Math.round(tmp_en);
				}				
				//儲存設定值
				SharedPreferences.Editor editor = settings.edit();
				editor.putInt("bodyWeight", tmp_val); 		 
				editor.commit();  
				tmp_val = settings.getInt("bodyWeight", 68); 
				if(unit==1){
					// The label shows pounds; tmp_val keeps the kilograms the thread below sends.
					double tmp_en	=	tmp_val * 2.204585537918871;
					tv_Weight.setText(String.valueOf((int)Math.round(tmp_en))+getString(R.string.txt_unit_weight_en));
				}else{
					tv_Weight.setText(String.valueOf(tmp_val)+getString(R.string.txt_unit_weight));
				}
			    updateBMI_label();
				//送出錶帶端
		    	new Thread(new Runnable(){  //传入线程
				public void run(){
						byte[] dt3 = new byte[2];   
					 	dt3[0]=(byte)0x05; 
					 	dt3[1]=(byte)tmp_val;
					 	app.mainActivity.mBLeService.writeData(dt3);   
				}}).start();	
			    
			   
	        }
	    })
	    .setNegativeButton(mContext.getString(R.string.dialog_cancel), null)
	    .show();
	}

	
	void setMenses(){
	    Intent intent = new Intent(mContext, MensesActivity.class);
	    startActivityForResult(intent, 111);
	}
	void setBlood(){
	    Intent intent = new Intent(mContext, BloodActivity.class);
	    startActivityForResult(intent, 112);		
	}
	
	void setAge(){
	    LayoutInflater inflater = act.getLayoutInflater(); 
	    View layout = inflater.inflate(R.layout.input_dialog_layout,	(ViewGroup)view.findViewById(R.id.input_dialog) );
	    
	    TextView txt = (TextView) layout.findViewById(R.id.text_input_number);
	    txt.setText("    "+mContext.getString(R.string.settings_age_txt)+":");  
	    
	    new AlertDialog.Builder(mContext)
	    .setTitle(mContext.getString(R.string.dialog_input))   
	    .setView(layout)
	    .setPositiveButton(mContext.getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {  
		    	EditText num = (EditText) layout.findViewById(R.id.edit_input_number);				    	
		    	if(num.getText().toString().equals("")) return;
		    	tmp_val=Integer.valueOf(num.getText().toString());						
				// Ages 5 to 100 fit in a signed byte, so the byteValue step below leaves the value
				// as it is.
				if(tmp_val<5 || tmp_val>100){	
					showAlertBox(getString(R.string.str_prompt), getString(R.string.age_alarm));
					return;
				}  	
				tmp_val=Integer.valueOf(num.getText().toString()).byteValue();
				//儲存設定值
				SharedPreferences.Editor editor = settings.edit();
				editor.putInt("age", tmp_val);		 
				editor.commit();  
				int age = settings.getInt("age", 30); 
				tv_Age.setText(String.valueOf(age)+getString(R.string.txt_unit_age));
				updateBMI_label();
				//送出錶帶端
		    	new Thread(new Runnable(){  //传入线程
				public void run(){
						byte[] dt3 = new byte[2];   
					 	dt3[0]=(byte)0x2C; 
					 	dt3[1]=(byte)tmp_val;
					 	app.mainActivity.mBLeService.writeData(dt3);  
				}}).start();	
				
			   
	        }
	    })
	    .setNegativeButton(mContext.getString(R.string.dialog_cancel), null)
	    .show();

	}
	
	void setSex(){
	    LayoutInflater inflater = act.getLayoutInflater(); 
	    View layout = inflater.inflate(R.layout.select_wish_layout,	(ViewGroup)view.findViewById(R.id.select_wish_dialog) );
	    TextView txt = (TextView) layout.findViewById(R.id.text_select_number);
	    txt.setText("    "+mContext.getString(R.string.settings_sex_txt)+":");  

	    Spinner spin = (Spinner) layout.findViewById(R.id.Spinner1);
	    ArrayAdapter<String> adapter_s = new ArrayAdapter<>(
			mContext, android.R.layout.simple_spinner_item, 	
			getResources().getStringArray(R.array.sex));

	    adapter_s.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
	    spin.setAdapter(adapter_s); 
	    // onItemSelected replaces content_id as the user picks; Cancel leaves the preference
	    // alone, though content_id keeps the last pick.
	    content_id = settings.getInt("sex", 0);
	    spin.setSelection(content_id);
	    spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){  
		   @Override  
		   public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			   content_id = arg2; 
		   }  
		   @Override  
		   public void onNothingSelected(AdapterView<?> arg0) {  
		   } 
	    }); 
	    new AlertDialog.Builder(mContext)
	    .setTitle(mContext.getString(R.string.wish_select_prompt))   
	    .setView(layout)
	    .setPositiveButton(mContext.getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {  
				//儲存設定值
				SharedPreferences.Editor editor = settings.edit();
				// Saves whatever position the spinner held when OK was pressed.
				editor.putInt("sex", content_id); 	  
				editor.commit();  
				String[] stringArray ;
				stringArray = getResources().getStringArray(R.array.sex);
				int id = settings.getInt("sex", 0);        	 
				tv_Sex.setText(stringArray[id]);
				
				 
				// A new sex can show or hide the menses row, so the device check from refUI runs
				// again.
				if(app.mainActivity.mBLeService.devcie_type_id ==BluetoothLeService.DEVICE_ID_H095D)
					refMenses();
				else{
					LinearLayout lly = (LinearLayout) view.findViewById(R.id.layout_userinfo_TABLE_dd);
					lly.setVisibility(View.GONE );
				}
				
				//送出錶帶端
				new Thread(new Runnable(){  //传入线程
				public void run(){
						byte[] dt4 = new byte[2];   
					 	dt4[0]=(byte)0x2D; 
					 	dt4[1]=(byte)content_id;
					 	app.mainActivity.mBLeService.writeData(dt4);  
				}}).start();  
		    	 
				refSexIcon();
	        }
	    })
	    .setNegativeButton(mContext.getString(R.string.dialog_cancel), null)
	    .show();
	}

	private void setGoal(){
		//Dialog Preferences
	    LayoutInflater inflater = act.getLayoutInflater(); 
	    View layout = inflater.inflate(R.layout.input_dialog_layout,	(ViewGroup)view.findViewById(R.id.input_dialog) );
	    
	    TextView txt = (TextView) layout.findViewById(R.id.text_input_number);
	    txt.setText("    "+mContext.getString(R.string.settings_goal)+":"); 
	    EditText num = (EditText) layout.findViewById(R.id.edit_input_number);				    	
		// The field is prefilled with the saved goal, defaulting to 10000.
		int goal = settings.getInt("goal", 10000);
		num.setText(String.valueOf(goal)); 
	    new AlertDialog.Builder(mContext)
	    .setTitle(mContext.getString(R.string.dialog_input))  
	    .setView(layout)
	    .setPositiveButton(mContext.getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which){ 
		    	EditText num = (EditText) layout.findViewById(R.id.edit_input_number);	
		    	if(num.getText().toString().equals("")) return;
		    	int x=Integer.valueOf(num.getText().toString()); 
				// The 1000 to 65000 range fits the two-byte form sent below.
				if(x<1000  ||  x>65000){	
					showAlertBox(getString(R.string.str_prompt), getString(R.string.goal_alarm));
					return;
				}  				
		    	tmp_val=Integer.valueOf(num.getText().toString());
				//儲存設定值
				SharedPreferences.Editor editor = settings.edit();
				editor.putInt("goal", tmp_val); 		 
				editor.commit();  
				int goal = settings.getInt("goal", 10000); 
				tv_Goal.setText(String.valueOf(goal)+getString(R.string.txt_unit_steps));
				//送出錶帶端
		    	new Thread(new Runnable(){  //传入线程
				public void run(){
						byte[] dt3 = new byte[3];   
					 	dt3[0]=(byte)0x26; 
					 	dt3[1]=(byte)(tmp_val/256);
					 	dt3[2]=(byte)(tmp_val%256);
					 	app.mainActivity.mBLeService.writeData(dt3);  
				}}).start();  
 
	        }
	    })
	    .setNegativeButton(mContext.getString(R.string.dialog_cancel), null)
	    .show();

	}



	private void refSexIcon(){
	}

	
	/**
	 * Shows a message with one button that only closes it; the dialog handlers return right after
	 * calling this, so nothing is saved or sent.
	 */
	private void showAlertBox(String title, String msg){   
        AlertDialog.Builder alertbox = new AlertDialog.Builder(mContext); 
        alertbox.setMessage(msg); 
        alertbox.setTitle(title); 
        alertbox.setIcon(android.R.drawable.ic_dialog_info);
        alertbox.setNeutralButton("Ok", new DialogInterface.OnClickListener() { 
            public void onClick(DialogInterface arg0, int arg1) {
                        } 
        });
        alertbox.show(); 
	}   
}
