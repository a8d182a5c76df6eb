/*
 * Row holder that ExerciseDB's read methods fill, one object per table row; the defaults give
 * zeros and empty strings for columns a query leaves out, and ExerciseDB never sets title.
 */
package com.norveno.fit.blebracelet;

import java.util.Date;

public class exerciseData {
	public int	id;	
	public Date date;
	public int type=0;
	public int step=0;
	public int cals=0;
	public int dist=0;
	public int lap=0;
	public int hour=0;
	public int minute=0;
	public int second=0;
	
	public String strDate="";
	public String strMap="";
	public int mIndex=0;
	
	public boolean title = false;

}
