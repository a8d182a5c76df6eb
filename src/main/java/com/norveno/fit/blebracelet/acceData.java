/*
 * Plain public-field record for one sample: activity, battery, temperature, heart-rate and
 * three-axis values; the constructor zeroes fields Java already zeroes and leaves date and strDate
 * null.
 */
package com.norveno.fit.blebracelet;

import java.util.Date;

public class acceData {
	public int	id;	

	public Date date;
	public String strDate;
	public int step;
	public int restcal;
	public float speed;
	public float distance;
	public int	calories;
	public int target_step;
	
	public int vbat;
	public int temp;
	
	public int hrms;
	
	public int activetime;
	public int max_hr;
	public int min_hr;
	public int ave_hr;
	
	public short x;
	public short y;
	public short z;
	
	public acceData(){
		step = 0;
		vbat = 0;
		temp = 0;
		hrms = 0;
		activetime = 0;
		max_hr = 0;
		min_hr = 0;
		ave_hr = 0;
	}
}
