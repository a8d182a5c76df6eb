/*
 * Stores per-day, per-position activity rows (steps, ahrms, inactive, temp) in one SQLite table
 * through the inner SQLiteOpenHelper CDatabase. Writes go through UpdateDB, which keeps one row
 * per day and position, or through add, which inserts a caller-built ContentValues as is. Reads
 * fill a caller's list with detailData objects, either every row ordered by date or one day's rows
 * ordered by position, and return the row count. Each method opens its own handle from the shared
 * helper m_db, and most close it before returning. A lazy singleton is available through
 * getInstance, though both constructors are public.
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

public class sportsDetailDB {

    /**
     * Helper that owns the database file. Every method asks it for a fresh readable or writable
     * handle instead of keeping one open.
     */
    CDatabase m_db;

    private static volatile sportsDetailDB m_sportdetaildb = null;

    /**
     * Double-checked lazy singleton on a volatile field; the first caller's context is the one that
     * backs the helper.
     */
    public static sportsDetailDB getInstance(Context context){
        if(m_sportdetaildb == null){
            synchronized (sportsDetailDB.class){
                if(m_sportdetaildb == null){
                    m_sportdetaildb = new sportsDetailDB(context);
                }
            }
        }
        return m_sportdetaildb;
    }

    public sportsDetailDB(Context context){
        m_db = new CDatabase(context);
    }
    public sportsDetailDB(){
        m_db = new CDatabase(null);
    }

    public void add(ContentValues value){

        SQLiteDatabase db = m_db.getWritableDatabase();
        db.insert(CDatabase.TABLE_NAME, null, value);

        db.close();

    }
    public void DropTable(String TableName){
        try {
            SQLiteDatabase db = m_db.getWritableDatabase();
            // There is no IF EXISTS here. Dropping a missing table throws, the catch below
            // swallows the exception, and close is then skipped.
            String sql = "DROP TABLE "+ TableName;
            db.execSQL(sql);
            db.close();
        }catch(Exception e){

        }
    }
    public void delTable(){
        DropTable(CDatabase.TABLE_NAME);
    }
    public void delDB(){

        SQLiteDatabase db = m_db.getWritableDatabase();
        // Unlike factory_reset, this does not recreate the table. Since onCreate runs only for a
        // new database file, queries on the table throw until factory_reset runs.
        db.execSQL("DROP TABLE IF EXISTS "+CDatabase.TABLE_NAME);

        db.close();
    }

    public void factory_reset(){
        SQLiteDatabase db = m_db.getWritableDatabase();

        db.execSQL("DROP TABLE IF EXISTS "+CDatabase.TABLE_NAME);

        // Recreates the empty table on the same handle, giving the schema onCreate would build.
        db.execSQL(CDatabase.STR_DB_CREATE);
        Log.i("detail Database", "database factory_reset");
    }
    public void print_data(){
        SQLiteDatabase db = m_db.getReadableDatabase();

        // With a null order, rows come back in whatever order SQLite yields them.
        String strORDER = null;

        Cursor c = db.query(CDatabase.TABLE_NAME, null, null, null, null, null, strORDER, null);

        if(c == null){
            Log.i("Database", "database is empty");
        }
        else{
            // On an empty table, moveToFirst leaves the cursor after the last row, so the loop
            // body never runs and nothing is logged.
            c.moveToFirst();
            while(!c.isAfterLast()){
                detailData dt = new detailData();
                dt.id = c.getInt(c.getColumnIndex(CDatabase.COL_ID));
                dt.astep = c.getInt(c.getColumnIndex(CDatabase.COL_ASTEP));
                dt.ahrms = c.getInt(c.getColumnIndex(CDatabase.COL_AHRMS));
                dt.ainactive = c.getInt(c.getColumnIndex(CDatabase.COL_AINACTIVE));
                dt.atemp = c.getInt(c.getColumnIndex(CDatabase.COL_ATEMP));
                dt.pos = c.getInt(c.getColumnIndex(CDatabase.COL_POS));

                String str = c.getString(c.getColumnIndex(CDatabase.COL_DATE));

                String st = String.valueOf(dt.id) + " astep:" + String.valueOf(dt.astep) +
                        " ahrms:" + String.valueOf(dt.ahrms) + " ainactive:" + String.valueOf(dt.ainactive)+
                        " temp:" + String.valueOf(dt.atemp) +
                        " date:" + str;

                Log.i("Database",st);
                c.moveToNext();

            }
            c.close();
            db.close();
        }
    }
    public int get_all_data(List lstData){
        SQLiteDatabase db = m_db.getReadableDatabase();

        // pdate holds yyyy-MM-dd text, so ascending string order is chronological. Rows within one
        // day have no set order by pos.
        String strORDER = CDatabase.COL_DATE + " ASC";

        Cursor c = db.query(CDatabase.TABLE_NAME, null, null, null, null, null, strORDER, null);

        int len=0;
        if(c == null){
            Log.i("Database", "database is empty");
        }
        else{
            c.moveToFirst();
            while(!c.isAfterLast()){
                detailData dt = new detailData();
                dt.id = c.getInt(c.getColumnIndex(CDatabase.COL_ID));
                dt.astep = c.getInt(c.getColumnIndex(CDatabase.COL_ASTEP));
                dt.ahrms = c.getInt(c.getColumnIndex(CDatabase.COL_AHRMS));
                dt.atemp = c.getInt(c.getColumnIndex(CDatabase.COL_ATEMP));
                dt.ainactive = c.getInt(c.getColumnIndex(CDatabase.COL_AINACTIVE));
                dt.pos = c.getInt(c.getColumnIndex(CDatabase.COL_POS));

                String str = c.getString(c.getColumnIndex(CDatabase.COL_DATE));
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                ParsePosition pos = new ParsePosition(0);
                // parse with a ParsePosition returns null instead of throwing when the text does
                // not match. In that case dt.date is null while strDate keeps the raw text.
                dt.date = format.parse(str,pos);
                dt.strDate = str;
                // The list is never cleared, so repeated calls on the same list accumulate rows.
                lstData.add(dt);
                c.moveToNext();
            }
            db.close();
            // Equals the number of objects appended in the loop above.
            len = c.getCount();
            c.close();
        }

        return len;
    }
    public int get_single_data(List lstData,Date t){
        SQLiteDatabase db = m_db.getReadableDatabase();
        String strORDER = CDatabase.COL_POS + " ASC";
        SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd");
        // Lists every column the loop below copies into detailData.
        String COLUMNS[] = { CDatabase.COL_ID, CDatabase.COL_DATE, CDatabase.COL_AHRMS, CDatabase.COL_AINACTIVE, CDatabase.COL_ASTEP, CDatabase.COL_ATEMP, CDatabase.COL_POS };
        // date() on both sides compares calendar days only. Formatting t as yyyy-MM-dd drops its
        // time, so any time on that day selects the same rows.
        String selection = "date(" + CDatabase.COL_DATE + ")="+"date(?)";
        String[] args = {dt.format(t)};

        Cursor c = db.query(CDatabase.TABLE_NAME, COLUMNS, selection, args, null, null, strORDER, null);

        int len=0;
        if(c == null){
            Log.i("Database", "database is empty");
        }
        else{
            c.moveToFirst();
            while(!c.isAfterLast()){
                detailData dte = new detailData();
                dte.id = c.getInt(c.getColumnIndex(CDatabase.COL_ID));
                dte.astep = c.getInt(c.getColumnIndex(CDatabase.COL_ASTEP));
                dte.ahrms = c.getInt(c.getColumnIndex(CDatabase.COL_AHRMS));
                dte.atemp = c.getInt(c.getColumnIndex(CDatabase.COL_ATEMP));
                dte.ainactive = c.getInt(c.getColumnIndex(CDatabase.COL_AINACTIVE));
                dte.pos = c.getInt(c.getColumnIndex(CDatabase.COL_POS));

                String str = c.getString(c.getColumnIndex(CDatabase.COL_DATE));
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                ParsePosition pose = new ParsePosition(0);
                dte.date = format.parse(str,pose);
                dte.strDate = str;
                lstData.add(dte);
                c.moveToNext();
            }
            db.close();
            len = c.getCount();
            c.close();
        }

        return len;
    }
    /**
     * Keys rows by the day of t and by pos. For example, two calls with the same day and pos leave
     * one row holding the second call's values, while a different pos on that day adds a separate
     * row.
     */
    public void UpdateDB(int astep, int ahrms, int atemp, int ainactive, Date t, int pos){
        ContentValues value = new ContentValues();
        value.put(CDatabase.COL_ASTEP,astep);
        value.put(CDatabase.COL_AHRMS,ahrms);
        value.put(CDatabase.COL_ATEMP,atemp);
        value.put(CDatabase.COL_AINACTIVE, ainactive);

        SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd");
        // SimpleDateFormat uses the default time zone, so the stored day is the device's local day
        // for t.
        value.put(CDatabase.COL_DATE,dt.format(t));
        value.put(CDatabase.COL_POS,pos);

        SQLiteDatabase db = m_db.getWritableDatabase();
        String COLUMNS[] = { CDatabase.COL_ID, CDatabase.COL_DATE };
        String selection = "date(" + CDatabase.COL_DATE + ")="+"date(?)"+" AND "+ CDatabase.COL_POS+"=?";
        String[] args = {dt.format(t),String.valueOf(pos)};
        // one row per day and position: insert if missing, otherwise overwrite
        Cursor ret = db.query(CDatabase.TABLE_NAME, COLUMNS, selection, args, null, null, null, null);
        if(ret.getCount() == 0){
            db.insert(CDatabase.TABLE_NAME, null, value);
        }else{
            // update reuses the same selection and arguments, so every row matching the day and
            // pos gets the values, including duplicates inserted through add. _id is not in value,
            // so existing ids are kept.
            db.update(CDatabase.TABLE_NAME, value, selection, args);
        }

        ret.close();
        db.close();

    }

    /**
     * Inner helper that holds the schema names the outer class reads as CDatabase constants. Each
     * instance maps to the file DB_NAME.
     */
    public class CDatabase extends SQLiteOpenHelper
    {
        public static final String TABLE_NAME = "sportsdetail";
        public static final String COL_ID = "_id";
        public static final String COL_ASTEP = "astep";
        public static final String COL_AHRMS = "ahrms";
        public static final String COL_AINACTIVE = "ainactive";
        public static final String COL_DATE = "pdate";
        public static final String COL_ATEMP = "atemp";
        public static final String COL_POS = "pos";

        public static final String DB_NAME = "sportsDetail.db";
        /**
         * SQLiteOpenHelper compares this with the version stored in the file and calls onUpgrade
         * when this one is higher.
         */
        public static final int DB_VERSION = 1;

        // Database creation SQL statement
        public static final String STR_DB_CREATE = "CREATE TABLE IF NOT EXISTS "
                + TABLE_NAME + " ("
                + COL_ID + " INTEGER  PRIMARY KEY AUTOINCREMENT,"
                + COL_DATE     + " DATE, "
                + COL_POS      + " INTEGER, "
                + COL_ASTEP + " INTEGER, "
                + COL_AHRMS + " INTEGER, "
                + COL_AINACTIVE + " INTEGER, "
                + COL_ATEMP + " INTEGER)"
                ;


        public CDatabase(Context context)
        {
            super(context, DB_NAME, null, DB_VERSION);
        }
        @Override
        public void onCreate(SQLiteDatabase db) {
            // The helper calls this only when the database file does not exist yet. Later table
            // drops do not trigger it again.
            db.execSQL(STR_DB_CREATE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + DB_NAME);
            onCreate(db);
        }
        @Override
        public void onOpen(SQLiteDatabase db) {
            super.onOpen(db);
        }
    }
}
