/*
 * Holds one sleep record in public fields: integer durations and counts, plus start time, total
 * time and date, each as both Date and String.
 */
package com.norveno.fit.blebracelet;

import java.util.Date;

public class sleepData {
    public int enter_time;
    public int deep_time;
    public int rem_time;
    public int wakeup_time;
    public int wakeup_count;
    public Date start_time;
    public String strStart_time;
    public Date total_time;
    public String strTotal_time;
    public String strDate;
    public Date date;
    public int spindles_time;
}
