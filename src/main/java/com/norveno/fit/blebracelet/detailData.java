/*
 * Plain public-field record holding an id, a date with its text form, a position and four int
 * readings; it has no behaviour of its own.
 */
package com.norveno.fit.blebracelet;

import java.util.Date;

public class detailData {
	public int	id;	
	public Date date;
	public String strDate;
	public int pos;
	public int astep;
	public int atemp;
	public int ahrms;
	public int ainactive;
}
