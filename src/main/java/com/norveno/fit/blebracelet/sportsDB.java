/*
 * Stores one row per calendar day of bracelet activity, heart-rate and sleep figures in a local
 * SQLite table, and reads them back as lists or small arrays. A shared instance from getInstance
 * wraps the inner SQLiteOpenHelper, which creates the table and wipes it when the schema version
 * is raised. The three Update writers format the day as yyyy-MM-dd text and either insert a row or
 * update the row with that day, so activity and sleep values for one day share a row. Readers take
 * all rows, rows from a start day, or a closed day range, sorted by day, append acceData or
 * sleepData objects to the caller's list and return the row count. Most methods open the database
 * themselves and close it before returning.
 */
package com.norveno.fit.blebracelet;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class sportsDB {
    /**
     * Lazily created shared instance; volatile so a thread that sees it non-null in getInstance's
     * unlocked check also sees a fully constructed object.
     */
    private static volatile sportsDB m_sportdb = null;
    /**
     * Helper that opens the sportsdata database; every method gets its SQLiteDatabase from it on
     * each call rather than keeping one open.
     */
    CDatabase m_db;

    /**
     * Double-checked locking: the outer null test skips the lock once the instance exists, and the
     * inner test stops two threads that both passed the outer one from each building an instance.
     * Only the Context of the first call is kept; later arguments are ignored. The constructors
     * are public, so separate instances can still be made directly.
     */
    public static sportsDB getInstance(Context parent) {
        if (m_sportdb == null){
            synchronized (sportsDB.class){
                if(m_sportdb ==null){
                    m_sportdb =new sportsDB(parent);
                }
            }
        }
        return m_sportdb;
    }
    //constructor
    public sportsDB(Context parent)
    {
        m_db = new CDatabase(parent);
    }
    public sportsDB()
    {
         m_db = new CDatabase(null);
    }
    //method to insert a record in the database
    public void add(ContentValues values)
    {
        // Inserts the values as a new row with no check for an existing row of the same day,
        // unlike the Update methods; keys in values must be CDatabase column names.
        SQLiteDatabase db = m_db.getWritableDatabase();

        //insert a record
        db.insert(CDatabase.TABLE_NAME, null, values);

        //close database
        db.close();
    }
    //method to drop a table
    public  void DropTable(String TableName ) {
        // The table name is concatenated into the SQL, so it must be a plain identifier. Any
        // exception from opening the database or running the statement, such as one for a missing
        // table, is caught and discarded.
        try {
            SQLiteDatabase db = m_db.getWritableDatabase();
            String sql = "DROP TABLE " + TableName;
            db.execSQL(sql);
            db.close();
        }
        catch (Exception e) {

        }
    }
    /**
     * Drops the sportsdata table through DropTable, so a missing table is ignored; the table is
     * not recreated here.
     */
    public  void delTable() {
        DropTable(CDatabase.TABLE_NAME);
    }
    /**
     * Same effect as delTable, but IF EXISTS makes SQLite skip a missing table without an error.
     * The table stays dropped until factory_reset runs STR_DB_CREATE again, because onCreate only
     * runs when the database file is first created.
     */
    public void delDB()
    {
        SQLiteDatabase db = m_db.getWritableDatabase();
        db.execSQL("DROP TABLE IF EXISTS " + CDatabase.TABLE_NAME);
        db.close();
    }

    /**
     * Empties all stored days by dropping and recreating the table with the current schema, so the
     * table exists afterwards with no rows.
     */
    public void factory_reset()
    {
        SQLiteDatabase db = m_db.getWritableDatabase();
        db.execSQL("DROP TABLE IF EXISTS " + CDatabase.TABLE_NAME);
        db.execSQL(CDatabase.STR_DB_CREATE);
    }

    /**
     * Dumps every row to the log at info level, one line per row; it returns nothing and leaves
     * the data unchanged.
     */
    public void print_data(){
        SQLiteDatabase db = m_db.getReadableDatabase();

        Cursor c = db.query(CDatabase.TABLE_NAME, null, null, null, null, null, null, null);
        if (c == null){
            Log.i("Database", "database is empty");
        }else{
            // With zero rows the cursor is not null, but moveToFirst fails and isAfterLast reports
            // true, so the loop body never runs.
            c.moveToFirst();
            while(!c.isAfterLast())
            {
                acceData dt = new acceData();
                dt.id = c.getInt(c.getColumnIndex(CDatabase.COL_ID));
                dt.step = c.getInt(c.getColumnIndex(CDatabase.COL_STEP));
                dt.distance = c.getInt(c.getColumnIndex(CDatabase.COL_DIST));
                dt.calories =c.getInt(c.getColumnIndex(CDatabase.COL_CALORIES));
                dt.restcal =c.getInt(c.getColumnIndex(CDatabase.COL_RESTCAL));
                String st  = c.getString(c.getColumnIndex(CDatabase.COL_DATE));
                dt.activetime  = c.getInt(c.getColumnIndex(CDatabase.COL_ACTIVETIME));

                int enter_time = c.getInt(c.getColumnIndex(CDatabase.COL_S_ENTER_TIME));
                int spindles_time = c.getInt(c.getColumnIndex(CDatabase.COL_S_SPINDLES_TIME));
                int deep_time = c.getInt(c.getColumnIndex(CDatabase.COL_S_DEEP_TIME));
                int rem_time = c.getInt(c.getColumnIndex(CDatabase.COL_S_REM_TIME));
                int wakeup_time = c.getInt(c.getColumnIndex(CDatabase.COL_S_WAKEUP_TIME));
                int wakeup_count = c.getInt(c.getColumnIndex(CDatabase.COL_S_WAKEUP_COUNT));
                String stTotal_time  = c.getString(c.getColumnIndex(CDatabase.COL_S_TOTAL_TIME));
                String stStart_time  = c.getString(c.getColumnIndex(CDatabase.COL_S_START_TIME));

                // The date text read into st earlier is spliced into the message here before st is
                // replaced by the whole line.
                st = String.valueOf(dt.id)+" step:"+String.valueOf(dt.step)+ " dist:"+String.valueOf(dt.distance)+
                        " cal:"+String.valueOf(dt.calories)+ " restcal:"+String.valueOf(dt.restcal)+ " date:"+st +
                            " activetime:"+String.valueOf(dt.activetime);
                // Sleep columns are appended as comma-separated name=value pairs; the two time
                // columns are logged as stored text, so a null column prints as null.
                String sta = "";
                sta += ",enter_time="+String.valueOf(enter_time);
                sta += ",spindles_time="+String.valueOf(spindles_time);
                sta += ",deep_time="+String.valueOf(deep_time);
                sta += ",rem_time="+String.valueOf(rem_time);
                sta += ",wakeup_time="+String.valueOf(wakeup_time);
                sta += ",wakeup_count="+String.valueOf(wakeup_count);
                sta += ",total_time="+stTotal_time+ ", start_time="+stStart_time;
                Log.i("Database", st+sta);
                c.moveToNext();
            }

            //close database
            c.close();
            db.close();

        }

    }
    /**
     * Reads every row, oldest day first, into acceData objects appended to lstData, and returns
     * the number of rows read. Unlike the date-filtered readers, a stored target_step of 0 is
     * copied as 0 rather than replaced by 10000.
     */
    public int get_data(List lstData)
    {
        int nRet = 0;
        SQLiteDatabase db = m_db.getReadableDatabase();

        // Days are stored as yyyy-MM-dd text with fixed-width year, month and day fields, so
        // ascending text order is also chronological order.
        String strORDER = CDatabase.COL_DATE+" ASC";
        Cursor c = db.query(CDatabase.TABLE_NAME, null, null, null, null, null, strORDER, null);
        if (c == null){
            Log.i("Database", "database is empty");
        }else{
            c.moveToFirst();
            while(!c.isAfterLast())
            {
                acceData dt = new acceData();
                dt.id = c.getInt(c.getColumnIndex(CDatabase.COL_ID));
                dt.step = c.getInt(c.getColumnIndex(CDatabase.COL_STEP));
                dt.distance = c.getInt(c.getColumnIndex(CDatabase.COL_DIST));
                dt.calories =c.getInt(c.getColumnIndex(CDatabase.COL_CALORIES));
                dt.restcal =c.getInt(c.getColumnIndex(CDatabase.COL_RESTCAL));
                dt.activetime =c.getInt(c.getColumnIndex(CDatabase.COL_ACTIVETIME));
                dt.target_step = c.getInt(c.getColumnIndex(CDatabase.COL_TARGET_STEP));
                dt.max_hr = c.getInt(c.getColumnIndex(CDatabase.COL_MAX_HR));
                dt.min_hr = c.getInt(c.getColumnIndex(CDatabase.COL_MIN_HR));
                dt.ave_hr = c.getInt(c.getColumnIndex(CDatabase.COL_AVE_HR));

                String st  = c.getString(c.getColumnIndex(CDatabase.COL_DATE));
                // Parsing with a ParsePosition returns null for text that does not match the
                // pattern instead of throwing, so dt.date can be null while dt.strDate still holds
                // the raw text.
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                ParsePosition pos = new ParsePosition(0);
                dt.date = df.parse(st, pos);
                dt.strDate = st;
                lstData.add(dt);
                c.moveToNext();
            }

            //close database
            db.close();
            // The count equals the number of objects appended to lstData in this call.
            nRet = c.getCount();
            c.close();
        }

        return nRet;
    }

    /**
     * Same as get_data(List) but keeps only rows on or after the day of dt_st; the time of day in
     * dt_st is dropped when it is formatted as yyyy-MM-dd.
     */
    public int get_data(List lstData,Date dt_st)
    {
        int nRet = 0;
        SQLiteDatabase db = m_db.getReadableDatabase();
        String strORDER = CDatabase.COL_DATE+" ASC";

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        // SQLite date() reduces both sides to yyyy-MM-dd so the comparison is by whole day; the
        // start day is passed as a bound argument, not concatenated into the SQL.
        String selection =  "date("+CDatabase.COL_DATE +")>=date(?)";
        String[] selectionArgs = { sdf.format(dt_st) };
        Cursor c = db.query(CDatabase.TABLE_NAME, null, selection, selectionArgs, null, null, strORDER, null);
        if (c == null){
            Log.i("Database", "database is empty");
        }else{
            c.moveToFirst();
            while(!c.isAfterLast() && c != null)
            {
                acceData dt = new acceData();
                dt.id = c.getInt(c.getColumnIndex(CDatabase.COL_ID));
                dt.step = c.getInt(c.getColumnIndex(CDatabase.COL_STEP));
                dt.distance = c.getInt(c.getColumnIndex(CDatabase.COL_DIST));
                dt.calories =c.getInt(c.getColumnIndex(CDatabase.COL_CALORIES));
                dt.restcal =c.getInt(c.getColumnIndex(CDatabase.COL_RESTCAL));
                dt.activetime =c.getInt(c.getColumnIndex(CDatabase.COL_ACTIVETIME));
                int nTar = c.getInt(c.getColumnIndex(CDatabase.COL_TARGET_STEP));
                // A zero target is treated as unset: a stored 0 is returned as 10000, while a
                // stored 8000 stays 8000.
                if (nTar == 0)
                    nTar = 10000;
                dt.target_step = nTar;
                dt.max_hr = c.getInt(c.getColumnIndex(CDatabase.COL_MAX_HR));
                dt.min_hr = c.getInt(c.getColumnIndex(CDatabase.COL_MIN_HR));
                dt.ave_hr = c.getInt(c.getColumnIndex(CDatabase.COL_AVE_HR));

                String st  = c.getString(c.getColumnIndex(CDatabase.COL_DATE));
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                ParsePosition pos = new ParsePosition(0);
                dt.date = df.parse(st, pos);
                dt.strDate = st;
                lstData.add(dt);
                c.moveToNext();
            }

            //close database
            db.close();
            nRet = c.getCount();
            c.close();
        }
        return nRet;
    }
    /**
     * Keeps rows whose day lies in the range dt_st to dt_end with both ends included; if dt_end is
     * earlier than dt_st no row matches and 0 is returned.
     */
    public int get_month_data(List lstData,Date dt_st,Date dt_end)
    {
        int nRet = 0;
        SQLiteDatabase db = m_db.getReadableDatabase();
        String strORDER = CDatabase.COL_DATE+" ASC";

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String selection =  "date("+CDatabase.COL_DATE +")>=date(?) and date("+CDatabase.COL_DATE +")<=date(?)";
        String[] selectionArgs = { sdf.format(dt_st),sdf.format(dt_end) };
        Log.i("000000000",selectionArgs[0]+";"+selectionArgs[1]);

        Cursor c = db.query(CDatabase.TABLE_NAME, null, selection, selectionArgs, null, null, strORDER, null);
        if (c == null){
            Log.i("Database", "database is empty");
        }else{
            c.moveToFirst();
            while(!c.isAfterLast())
            {
                acceData dt = new acceData();
                dt.id = c.getInt(c.getColumnIndex(CDatabase.COL_ID));
                dt.step = c.getInt(c.getColumnIndex(CDatabase.COL_STEP));
                dt.distance = c.getInt(c.getColumnIndex(CDatabase.COL_DIST));
                dt.calories =c.getInt(c.getColumnIndex(CDatabase.COL_CALORIES));
                dt.restcal =c.getInt(c.getColumnIndex(CDatabase.COL_RESTCAL));
                dt.activetime =c.getInt(c.getColumnIndex(CDatabase.COL_ACTIVETIME));

                // Same zero-means-10000 default as the start-day reader, applied after the raw
                // value is assigned.
                int nTar = c.getInt(c.getColumnIndex(CDatabase.COL_TARGET_STEP));
                dt.target_step = nTar;
                if (nTar == 0)
                    dt.target_step = 10000;

                dt.max_hr = c.getInt(c.getColumnIndex(CDatabase.COL_MAX_HR));
                dt.min_hr = c.getInt(c.getColumnIndex(CDatabase.COL_MIN_HR));
                dt.ave_hr = c.getInt(c.getColumnIndex(CDatabase.COL_AVE_HR));

                String st  = c.getString(c.getColumnIndex(CDatabase.COL_DATE));
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                ParsePosition pos = new ParsePosition(0);
                dt.date = df.parse(st, pos);
                dt.strDate = st;
                lstData.add(dt);
                c.moveToNext();
            }

            //close database
            db.close();
            nRet = c.getCount();
            c.close();
        }
        return nRet;
    }


    /**
     * Puts the steps in ret_steps[0] and the target in ret_steps[1] (0 replaced by 10000) for the
     * day of Dt, and returns how many rows matched; ret_steps needs at least two slots.
     */
    public int get_steps_data(int[] ret_steps,Date Dt)
    {
        int nRet = 0;
        SQLiteDatabase db = m_db.getReadableDatabase();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String[] selectionArgs = { sdf.format(Dt) };
        // Compares the stored text directly to the formatted day instead of through date(); this
        // matches rows from the Update methods because they all store the same yyyy-MM-dd form.
        String query = "select * from " + CDatabase.TABLE_NAME + " where " + CDatabase.COL_DATE + "=?";
        Cursor c = db.rawQuery(query, selectionArgs);

        if (c == null){
            Log.i("Database", "database is empty");
        }else{
            // Returns 0 early when no row matches, leaving the caller's array values as they were.
            if (c.getCount() == 0) {
                c.close();
                db.close();
                return nRet;
            }

            c.moveToFirst();
            // If several rows share the day, each overwrites the array, so the last row in cursor
            // order wins.
            while(!c.isAfterLast())
            {
                ret_steps[0] = c.getInt(c.getColumnIndex(CDatabase.COL_STEP));

                int nTar = c.getInt(c.getColumnIndex(CDatabase.COL_TARGET_STEP));
                if (nTar == 0)
                    nTar = 10000;
                ret_steps[1] = nTar;
                c.moveToNext();
            }

            //close database
            db.close();
            nRet = c.getCount();
            c.close();
        }
        return nRet;
    }

    /**
     * Reads every row, oldest day first, into sleepData objects. Rows written only by UpdateDB
     * still appear, with their integer sleep fields read as 0 from null columns and both time
     * strings set to 00:00.
     */
    public int get_sleep_data(List lstData)
    {
        int nRet = 0;
        SQLiteDatabase db = m_db.getReadableDatabase();
        String strORDER = CDatabase.COL_DATE+" ASC";
        Cursor c = db.query(CDatabase.TABLE_NAME, null, null, null, null, null, strORDER, null);
        if (c == null){
            Log.i("Database", "database is empty");
        }else{
            c.moveToFirst();
            while(!c.isAfterLast())
            {
                sleepData dt = new sleepData();
                dt.enter_time = c.getInt(c.getColumnIndex(CDatabase.COL_S_ENTER_TIME));
                dt.spindles_time = c.getInt(c.getColumnIndex(CDatabase.COL_S_SPINDLES_TIME));
                dt.deep_time = c.getInt(c.getColumnIndex(CDatabase.COL_S_DEEP_TIME));
                dt.rem_time = c.getInt(c.getColumnIndex(CDatabase.COL_S_REM_TIME));
                dt.wakeup_time = c.getInt(c.getColumnIndex(CDatabase.COL_S_WAKEUP_TIME));
                dt.wakeup_count = c.getInt(c.getColumnIndex(CDatabase.COL_S_WAKEUP_COUNT));

                String st  = c.getString(c.getColumnIndex(CDatabase.COL_S_TOTAL_TIME));
                // Parsing HH:mm gives a Date on the epoch day in the default time zone; for 07:30
                // only the hour and minute carry meaning.
                SimpleDateFormat dft = new SimpleDateFormat("HH:mm");
                ParsePosition post = new ParsePosition(0);
                // A null column becomes 00:00 before parsing, so strTotal_time always holds text
                // for the row.
                if (st == null)
                    st = "00:00";
                // The pattern matches the HH:mm text UpdateSleepData stores.
                dt.total_time = dft.parse(st, post);
                dt.strTotal_time = st;

                st  = c.getString(c.getColumnIndex(CDatabase.COL_S_START_TIME));
                SimpleDateFormat dfts = new SimpleDateFormat("HH:mm");
                ParsePosition posts = new ParsePosition(0);
                if (st == null)
                    st = "00:00";
                dt.start_time = dfts.parse(st, posts);
                dt.strStart_time = st;

                // st now holds the third text field, the row's day.
                st  = c.getString(c.getColumnIndex(CDatabase.COL_DATE));
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                ParsePosition pos = new ParsePosition(0);
                dt.date = df.parse(st, pos);
                dt.strDate = st;
                lstData.add(dt);
                c.moveToNext();
            }

            //close database
            db.close();
            nRet = c.getCount();
            c.close();
        }

        return nRet;
    }

    /**
     * Start-day variant of get_sleep_data(List), using the same date() comparison as
     * get_data(List, Date) and the same 00:00 defaults.
     */
    public int get_sleep_data(List lstData,Date dt_st)
    {
        int nRet = 0;
        SQLiteDatabase db = m_db.getReadableDatabase();
        String strORDER = CDatabase.COL_DATE+" ASC";

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        String selection =  "date("+CDatabase.COL_DATE +")>=date(?)";
        String[] selectionArgs = { sdf.format(dt_st) };
        Cursor c = db.query(CDatabase.TABLE_NAME, null, selection, selectionArgs, null, null, strORDER, null);
        if (c == null){
            Log.i("Database", "database is empty");
        }else{
            c.moveToFirst();
            while(!c.isAfterLast())
            {
                sleepData dt = new sleepData();
                dt.enter_time = c.getInt(c.getColumnIndex(CDatabase.COL_S_ENTER_TIME));
                dt.spindles_time = c.getInt(c.getColumnIndex(CDatabase.COL_S_SPINDLES_TIME));
                dt.deep_time = c.getInt(c.getColumnIndex(CDatabase.COL_S_DEEP_TIME));
                dt.rem_time = c.getInt(c.getColumnIndex(CDatabase.COL_S_REM_TIME));
                dt.wakeup_time = c.getInt(c.getColumnIndex(CDatabase.COL_S_WAKEUP_TIME));
                dt.wakeup_count = c.getInt(c.getColumnIndex(CDatabase.COL_S_WAKEUP_COUNT));

                String st  = c.getString(c.getColumnIndex(CDatabase.COL_S_TOTAL_TIME));
                SimpleDateFormat dft = new SimpleDateFormat("HH:mm");
                ParsePosition post = new ParsePosition(0);
                if (st == null)
                    st = "00:00";
                dt.total_time = dft.parse(st, post);
                dt.strTotal_time = st;

                st  = c.getString(c.getColumnIndex(CDatabase.COL_S_START_TIME));
                SimpleDateFormat dfts = new SimpleDateFormat("HH:mm");
                ParsePosition posts = new ParsePosition(0);
                if (st == null)
                    st = "00:00";
                dt.start_time = dfts.parse(st, posts);
                dt.strStart_time = st;

                st  = c.getString(c.getColumnIndex(CDatabase.COL_DATE));
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                ParsePosition pos = new ParsePosition(0);
                dt.date = df.parse(st, pos);
                dt.strDate = st;
                lstData.add(dt);
                c.moveToNext();
            }

            //close database
            db.close();
            nRet = c.getCount();
            c.close();
        }
        return nRet;
    }

    /**
     * Sleep counterpart of get_month_data: both range ends are included and rows come oldest day
     * first.
     */
    public int get_sleep_month_data(List lstData,Date dt_st,Date dt_end)
    {
        int nRet = 0;
        SQLiteDatabase db = m_db.getReadableDatabase();
        String strORDER = CDatabase.COL_DATE+" ASC";

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        String selection =  "date("+CDatabase.COL_DATE +")>=date(?) and date("+CDatabase.COL_DATE +")<=date(?)";
        String[] selectionArgs = { sdf.format(dt_st),sdf.format(dt_end) };

        Cursor c = db.query(CDatabase.TABLE_NAME, null, selection, selectionArgs, null, null, strORDER, null);
        if (c == null){
            Log.i("Database", "database is empty");
        }else{
            c.moveToFirst();
            while(!c.isAfterLast())
            {
                sleepData dt = new sleepData();
                dt.enter_time = c.getInt(c.getColumnIndex(CDatabase.COL_S_ENTER_TIME));
                dt.spindles_time = c.getInt(c.getColumnIndex(CDatabase.COL_S_SPINDLES_TIME));
                dt.deep_time = c.getInt(c.getColumnIndex(CDatabase.COL_S_DEEP_TIME));
                dt.rem_time = c.getInt(c.getColumnIndex(CDatabase.COL_S_REM_TIME));
                dt.wakeup_time = c.getInt(c.getColumnIndex(CDatabase.COL_S_WAKEUP_TIME));
                dt.wakeup_count = c.getInt(c.getColumnIndex(CDatabase.COL_S_WAKEUP_COUNT));

                String st  = c.getString(c.getColumnIndex(CDatabase.COL_S_TOTAL_TIME));
                SimpleDateFormat dft = new SimpleDateFormat("HH:mm");
                ParsePosition post = new ParsePosition(0);
                if (st == null)
                    st = "00:00";
                dt.total_time = dft.parse(st, post);
                dt.strTotal_time = st;

                st  = c.getString(c.getColumnIndex(CDatabase.COL_S_START_TIME));
                SimpleDateFormat dfts = new SimpleDateFormat("HH:mm");
                ParsePosition posts = new ParsePosition(0);
                if (st == null)
                    st = "00:00";
                dt.start_time = dfts.parse(st, posts);
                dt.strStart_time = st;

                st  = c.getString(c.getColumnIndex(CDatabase.COL_DATE));
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                ParsePosition pos = new ParsePosition(0);
                dt.date = df.parse(st, pos);
                dt.strDate = st;
                lstData.add(dt);
                c.moveToNext();
            }

            //close database
            db.close();
            nRet = c.getCount();
            c.close();
        }
        return nRet;
    }

    /**
     * Fills ret_sleep, which needs at least four slots: [0] wakeup time, [1] REM time, [2] deep
     * time, [3] hour of the start time. Only the listed columns are fetched, so getColumnIndex
     * finds exactly these. Returns the number of matching rows, or 0 with the array untouched when
     * none match.
     */
    public int get_sleep_data(int[] ret_sleep,Date dt_st)
    {
        int nRet = 0;
        SQLiteDatabase db = m_db.getReadableDatabase();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String[] COLUMNS = {CDatabase.COL_ID,
                CDatabase.COL_DATE,CDatabase.COL_S_START_TIME,
                CDatabase.COL_S_REM_TIME
                , CDatabase.COL_S_DEEP_TIME,CDatabase.COL_S_WAKEUP_TIME
        };

        // Exact text match on the stored day, as in get_steps_data.
        String selection =  CDatabase.COL_DATE +"=?";
        String[] selectionArgs = { sdf.format(dt_st) };
        Cursor c = db.query(CDatabase.TABLE_NAME, COLUMNS, selection, selectionArgs, null, null, null, null);
        if (c == null){
            Log.i("Database", "database is empty");
        }else{
            if (c.getCount() < 1) {
                c.close();
                db.close();
                return nRet;
            }

            c.moveToFirst();
            // With several rows for the day, later rows overwrite the values of earlier ones.
            while(!c.isAfterLast())
            {
                ret_sleep[2] = c.getInt(c.getColumnIndex(CDatabase.COL_S_DEEP_TIME));
                ret_sleep[1] = c.getInt(c.getColumnIndex(CDatabase.COL_S_REM_TIME));
                ret_sleep[0] = c.getInt(c.getColumnIndex(CDatabase.COL_S_WAKEUP_TIME));

                String st  = c.getString(c.getColumnIndex(CDatabase.COL_S_START_TIME));
                // A missing start time becomes 00:00, so the hour parsed next is 0; for a stored
                // 23:15 the first two characters give 23.
                if (st == null)
                    st = "00:00";

                // hour of the sleep start time
                int h = Integer.parseInt(st.substring(0,2));
                ret_sleep[3] = h;
                Log.i("tm",st.substring(0,2));

                c.moveToNext();
            }

            //close database
            db.close();
            nRet = c.getCount();
            c.close();
        }
        return nRet;
    }

    /**
     * Writes the activity figures for the day of dt. It inserts a new row when no row has that
     * day, otherwise it updates every row with that day. Only these six columns are set, so
     * heart-rate, target and sleep columns keep their values on update and are null on insert.
     */
    public void UpdateDB(int step,int dist,int calories,int restcal,Date dt,int activetime) {
        ContentValues value = new ContentValues();
        value.put(CDatabase.COL_STEP, step);
        value.put(CDatabase.COL_DIST,dist);
        value.put(CDatabase.COL_CALORIES,calories);
        value.put(CDatabase.COL_RESTCAL,restcal);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        value.put(CDatabase.COL_DATE,sdf.format(dt));
        value.put(CDatabase.COL_ACTIVETIME,activetime);

        SQLiteDatabase db = m_db.getWritableDatabase();
        String[] COLUMNS = {CDatabase.COL_ID,CDatabase.COL_DATE};
        // The same selection and argument serve both the existence check and the update, so the
        // update touches exactly the rows the check counted.
        String selection =  "date("+CDatabase.COL_DATE +")=date(?)";
        String[] selectionArgs = { sdf.format(dt) };
        Cursor c = db.query(CDatabase.TABLE_NAME, COLUMNS,
                selection,selectionArgs,null, null,null,null);

        if(c.getCount() == 0) {
            db.insert(CDatabase.TABLE_NAME, null, value);
        }
        else {
            db.update(CDatabase.TABLE_NAME, value,selection,selectionArgs);
        }
        c.close();
        db.close();
    }

    /**
     * Like UpdateDB, plus the three heart-rate figures and the step target. A target of 0 is
     * stored as 0; the date-filtered activity readers and get_steps_data turn it into 10000 when
     * reading.
     */
    public void UpdateDB_HR(int step,int dist,int calories,int restcal,Date dt,int activetime,int target_steps,
                            int max_hr,
                            int min_hr,
                            int ave_hr) {
        ContentValues value = new ContentValues();
        value.put(CDatabase.COL_STEP, step);
        value.put(CDatabase.COL_DIST,dist);
        value.put(CDatabase.COL_CALORIES,calories);
        value.put(CDatabase.COL_RESTCAL,restcal);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        value.put(CDatabase.COL_DATE,sdf.format(dt));
        value.put(CDatabase.COL_ACTIVETIME,activetime);

        value.put(CDatabase.COL_MAX_HR,max_hr);
        value.put(CDatabase.COL_MIN_HR,min_hr);
        value.put(CDatabase.COL_AVE_HR,ave_hr);
        value.put(CDatabase.COL_TARGET_STEP,target_steps);
        SQLiteDatabase db = m_db.getWritableDatabase();
        String[] COLUMNS = {CDatabase.COL_ID,CDatabase.COL_DATE};
        String selection =  "date("+CDatabase.COL_DATE +")=date(?)";
        String[] selectionArgs = { sdf.format(dt) };
        Cursor c = db.query(CDatabase.TABLE_NAME, COLUMNS,
                selection,selectionArgs,null, null,null,null);

        if(c.getCount() == 0) {
            db.insert(CDatabase.TABLE_NAME, null, value);
        }
        else {
            db.update(CDatabase.TABLE_NAME, value,selection,selectionArgs);
        }
        c.close();
        db.close();
    }

    /**
     * Writes the sleep figures for the day of dt with the same insert-or-update-by-day rule, so on
     * update the day's activity columns are kept. total_time and start_time keep only their hour
     * and minute as HH:mm text; a Date at 07:30 local time is stored as 07:30 and its date part is
     * dropped.
     */
    public void UpdateSleepData(Date dt,int enter_time,int spindles_time,int deep_time,
                                int rem_time,int wakeup_time,int wakeup_count,Date total_time,Date start_time) {
        ContentValues value = new ContentValues();
        value.put(CDatabase.COL_S_ENTER_TIME, enter_time);
        value.put(CDatabase.COL_S_SPINDLES_TIME, spindles_time);
        value.put(CDatabase.COL_S_DEEP_TIME, deep_time);
        value.put(CDatabase.COL_S_REM_TIME,rem_time);
        value.put(CDatabase.COL_S_WAKEUP_TIME, wakeup_time);

        value.put(CDatabase.COL_S_WAKEUP_COUNT, wakeup_count);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        value.put(CDatabase.COL_DATE,sdf.format(dt));

        SimpleDateFormat dft = new SimpleDateFormat("HH:mm");
        String st = dft.format(total_time);
        value.put(CDatabase.COL_S_TOTAL_TIME,st);
        st = dft.format(start_time);
        value.put(CDatabase.COL_S_START_TIME,st);
        SQLiteDatabase db = m_db.getWritableDatabase();
        String[] COLUMNS = {CDatabase.COL_ID,CDatabase.COL_DATE};
        String selection =  "date("+CDatabase.COL_DATE +")=date(?)";
        String[] selectionArgs = { sdf.format(dt) };
        Cursor c = db.query(CDatabase.TABLE_NAME, COLUMNS,
                selection,selectionArgs,null, null,null,null);

        if(c.getCount() == 0) {
            db.insert(CDatabase.TABLE_NAME, null, value);
            Log.d("Database", "Insert data");
        }
        else {
            db.update(CDatabase.TABLE_NAME, value,selection,selectionArgs);
            Log.d("Database", "Update data");
        }

        c.close();
        db.close();

    }
    /**
     * SQLiteOpenHelper that owns the schema: one table keyed by an autoincrement _id, with the day
     * in pdate and one column per activity, heart-rate and sleep figure. As a non-static inner
     * class, each instance belongs to an enclosing sportsDB.
     */
    public class CDatabase extends SQLiteOpenHelper{

        //constants
        public static final String DB_NAME = "sportsDatabase.db";
        /**
         * Raising this value makes onUpgrade run on the next open, which drops the table and every
         * stored row before recreating it.
         */
        public static final int DB_VERSION = 5;
        public static final String TABLE_NAME = "sportsdata";

        //table columns
        public static final String COL_ID = "_id";
        public static final String COL_STEP = "step";
        public static final String COL_DIST = "dist";
        public static final String COL_CALORIES = "calories";
        public static final String COL_RESTCAL = "restcal";

        public static final String COL_S_ENTER_TIME = "s_enter_time";
        public static final String COL_S_SPINDLES_TIME ="s_spindles_time";
        public static final String COL_S_DEEP_TIME = "s_deep_time";
        public static final String COL_S_REM_TIME = "s_rem_time";
        public static final String COL_S_WAKEUP_TIME = "s_wakeup_time";
        public static final String COL_S_WAKEUP_COUNT ="s_wakeup_count";
        /**
         * Both sleep time columns hold HH:mm text. SQLite gives DATE-declared columns numeric
         * affinity, but such text is not a well-formed number, so it is kept as text.
         */
        public static final String COL_S_TOTAL_TIME = "s_total_time";
        public static final String COL_S_START_TIME = "s_start_time";

        /**
         * Holds yyyy-MM-dd text from the Update methods; readers compare it both as exact text and
         * through SQLite date().
         */
        public static final String COL_DATE = "pdate";
        public static final String COL_ACTIVETIME="activetime";
        public static final String COL_MAX_HR="max_hr";
        public static final String COL_MIN_HR="min_hr";
        public static final String COL_AVE_HR="ave_hr";
        public static final String COL_TARGET_STEP="target_step";

        //db creation string
        public static final String STR_DB_CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
                + " (" + COL_ID + " INTEGER " + " PRIMARY KEY AUTOINCREMENT,"
                + COL_DATE +" DATE, " +COL_STEP + " INTEGER, " + COL_DIST
                + " INTEGER, "
                + COL_CALORIES + " INTEGER, " + COL_RESTCAL
                + " INTEGER, " + COL_TARGET_STEP
                + " INTEGER, " + COL_ACTIVETIME
                + " INTEGER, " + COL_MAX_HR
                + " INTEGER, " + COL_MIN_HR
                + " INTEGER, " +COL_AVE_HR
                + " INTEGER, " +COL_S_ENTER_TIME
                + " INTEGER, " + COL_S_SPINDLES_TIME
                + " INTEGER, " +COL_S_DEEP_TIME
                + " INTEGER, " + COL_S_REM_TIME
                + " INTEGER, " + COL_S_WAKEUP_TIME
                + " INTEGER, " + COL_S_WAKEUP_COUNT
                + " INTEGER, " + COL_S_TOTAL_TIME
                + " DATE, " + COL_S_START_TIME
                + " DATE)";

        //constructor
        public CDatabase(Context ctx)
        {
            // The helper opens the database file lazily on the first getWritableDatabase or
            // getReadableDatabase call, and runs onCreate or onUpgrade at that point when needed.
            super(ctx, DB_NAME, null, DB_VERSION);
        }

        //called when the database is created for the first time.
        // this is were the creation of tables and the initial
        //population of the tables should happen
        @Override
        public void onCreate(SQLiteDatabase db) {
            //create the sports data table
            db.execSQL(STR_DB_CREATE);
        }

        //called when the database needs to be upgraded
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            //delete and recreate the table
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);

            //now recreate the database
            onCreate(db);
        }

        /**
         * Only delegates to the base class; no extra setup runs when the database is opened.
         */
        @Override
        public void onOpen(SQLiteDatabase db){

            //when the database is opened
            super.onOpen(db);
        }
    } //end of inner class

}
