/*
 * Stores workout records in a local SQLite table through an inner SQLiteOpenHelper and reads them
 * back as exerciseData objects. UpdateDB writes a workout's summary as the row with map index 0
 * for its start time, and UpdateMap writes map pieces as further rows keyed by the same time plus
 * their index; each inserts when no row matches and updates otherwise. get_all_data returns every
 * row newest first with the pieces of one time in index order, and get_type_data returns rows of
 * one type oldest first. Most methods open their own database handle and close it when done.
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

public class ExerciseDB {
	/**
	 * volatile, so a thread that sees a non-null value in getInstance's unlocked check also sees
	 * the fully constructed object.
	 */
	private static volatile ExerciseDB m_exercisedb = null;
	CDatabase m_db;
	
	/**
	 * Builds the shared instance with the context of the first call; later calls return that
	 * instance and ignore their context argument.
	 */
	public static ExerciseDB getInstance(Context con) {
		if (m_exercisedb == null) {
			synchronized (ExerciseDB.class) {
				if (m_exercisedb == null)
					m_exercisedb = new ExerciseDB(con);
			}
		}
		return m_exercisedb;
	}
	

	/**
	 * Each ExerciseDB owns its own helper, but every helper opens the same database file name.
	 */
	public ExerciseDB(Context con) {
		super();
		m_db = new CDatabase(con);
	}
	
	public ExerciseDB() {
		super();
		m_db = new CDatabase(null);
	}
	

	/**
	 * Inserts the caller's values as one new row; the keys must be CDatabase column names for
	 * SQLite to accept the insert.
	 */
	public void add(ContentValues values) {
		SQLiteDatabase db;
		db = m_db.getWritableDatabase();
		db.insert(CDatabase.TABLE_NAME, null, values);
		db.close();

	}
	
	/**
	 * Opens exercise.db at version 2; when a device holds an older version, onUpgrade drops the
	 * table and recreates it empty.
	 */
	public class CDatabase extends SQLiteOpenHelper {

		public static final String TABLE_NAME = "exercise";
		public static final String COL_ID = "_id";
		public static final String COL_STEP = "step";
		public static final String COL_DIST = "dist";
		public static final String COL_CALS = "cals";
		public static final String COL_LAP = "lap";
		public static final String COL_DATE = "pdate";
		public static final String COL_TYPE = "type";
		public static final String COL_MINUTE ="minute";
		public static final String COL_SECOND ="second";
		
		public static final String COL_MAP = "map";
		public static final String COL_MAP_INDEX ="mindex";
		
		
		public static final String COL_HOUR ="hour";

		public static final String DB_NAME = "exercise.db";
		/**
		 * Raising this value makes onUpgrade run on existing installs, which deletes every stored
		 * row.
		 */
		public static final int DB_VERSION = 2;
		/* 建表语句*/
		public static final String STR_DB_CREATE ="CREATE TABLE IF NOT EXISTS "+TABLE_NAME +" ("
				+ COL_ID +" INTEGER  PRIMARY KEY AUTOINCREMENT,"
				+ COL_DATE + " DATETIME, "
				+ COL_DIST + " INTEGER, "
				+ COL_STEP + " INTEGER, "
				+ COL_CALS + " INTEGER, "
				+ COL_LAP  + " INTEGER, "
				+ COL_TYPE + " INTEGER, "
				+ COL_HOUR   + " INTEGER,  "
				+ COL_MINUTE + " INTEGER, "
				+ COL_SECOND + " INTEGER, "
				+ COL_MAP + " TEXT, "
				+ COL_MAP_INDEX + " INTEGER"
				+ ")";

		/*  构造函数*/
		public CDatabase(Context context) {
			
			super(context, DB_NAME, null, DB_VERSION);
		
		}

		/* 创建本表*/
		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs only when the database file does not exist yet, not on every open.
			db.execSQL(STR_DB_CREATE);
			
		}

//		升级时删除旧表并重建
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			onCreate(db);
		}

		@Override
		public void onOpen(SQLiteDatabase db) {
			super.onOpen(db);
		}
	}
	
	/* 删除本表操作*/
	public void DropTable(String TableName) {
		// Uses DROP TABLE without IF EXISTS, so a missing table throws; the catch swallows that
		// and any other error, and the close call is then skipped.
		try {
			SQLiteDatabase db = m_db.getWritableDatabase();
			String sql = "DROP TABLE " + TableName;
			db.execSQL(sql);
			db.close();
		} catch (Exception ex) {
		}
	}

	/**
	 * After this the table stays missing until factory_reset recreates it, because onCreate runs
	 * only for a new database file.
	 */
	public void delTable() {
		DropTable(CDatabase.TABLE_NAME);
	}

	/**
	 * Same drop as delTable but with IF EXISTS, so it does not throw when the table is already
	 * gone.
	 */
	public void delDB()
	{
		SQLiteDatabase db;
		db = m_db.getWritableDatabase();
		db.execSQL("DROP TABLE IF EXISTS "+CDatabase.TABLE_NAME);
		db.close();
	}
	
	/**
	 * Drops and recreates the table with a column list written out inline; it must be kept in step
	 * with STR_DB_CREATE, or rows written after a reset would not match what the read methods
	 * expect.
	 */
	public void factory_reset(){
		SQLiteDatabase db;
		db = m_db.getWritableDatabase();
		db.execSQL("DROP TABLE IF EXISTS "+CDatabase.TABLE_NAME);
		String sql = "CREATE TABLE IF NOT EXISTS "+CDatabase.TABLE_NAME +" ("
				+ CDatabase.COL_ID +" INTEGER  PRIMARY KEY AUTOINCREMENT,pdate DATETIME, dist INTEGER, step INTEGER, cals INTEGER, lap INTEGER, type INTEGER, hour INTEGER,  minute INTEGER, second INTEGER, map TEXT, mindex INTEGER)";
		db.execSQL(sql);
		Log.i("detail Database","database factory_reset");

	}
	/**
	 * Logs every row for inspection; the exerciseData built per row is used only to format the log
	 * line.
	 */
	public void print_data() {
		SQLiteDatabase db;
		db = m_db.getReadableDatabase();
		
		Cursor c = db.query(CDatabase.TABLE_NAME, null, null, null, null, null,
				null, null);

		if (c == null) {
			Log.i("Database","database is empty");
			return;
		}
		// On an empty cursor isAfterLast is already true after this call, so the loop body never
		// runs.
		c.moveToFirst();
		
		while (!c.isAfterLast()) {
			exerciseData dt = new exerciseData();
			dt.id = c.getInt(c.getColumnIndex(CDatabase.COL_ID));
			dt.step = c.getInt(c.getColumnIndex(CDatabase.COL_STEP));
			dt.dist = c.getInt(c.getColumnIndex(CDatabase.COL_DIST));
			dt.cals = c.getInt(c.getColumnIndex(CDatabase.COL_CALS));
			dt.lap = c.getInt(c.getColumnIndex(CDatabase.COL_LAP));
			dt.type = c.getInt(c.getColumnIndex(CDatabase.COL_TYPE));
			String str = c.getString(c.getColumnIndex(CDatabase.COL_DATE));
			
			String st = String.valueOf(dt.id) + " step:"
					+ String.valueOf(dt.step) + " dist:" + String.valueOf(dt.dist) + " cals:"
					+ String.valueOf(dt.cals) + " lap:"+ String.valueOf(dt.lap)+ "type:"+String.valueOf(dt.type)+ " date:" + str;
			Log.i("Database",st);
			c.moveToNext();
		}
		c.close();
		db.close();
	}

    public void process_map_data(List lstData,List outData){
    	
    }
	/**
	 * Appends one exerciseData per row to lstData, keeping whatever the list already held, and
	 * returns the number of rows read.
	 */
	public int get_all_data(List lstData) {
		SQLiteDatabase db;
		db = m_db.getReadableDatabase();
		
		// The ORDER BY clause: newest date first, and within one date the map pieces in
		// ascending index.
		String strORDER = CDatabase.COL_DATE + " DESC," + CDatabase.COL_MAP_INDEX + " ASC";
		
		Cursor c = db.query(CDatabase.TABLE_NAME, null, null, null, null, null,
				strORDER, null);
		
		if (c == null) {
			Log.i("Database","database is empty");
			return 0;
		}
		c.moveToFirst();
		
		while (!c.isAfterLast()) {
			exerciseData dt = new exerciseData();
			dt.id = c.getInt(c.getColumnIndex(CDatabase.COL_ID));
			dt.step = c.getInt(c.getColumnIndex(CDatabase.COL_STEP));
			dt.dist = c.getInt(c.getColumnIndex(CDatabase.COL_DIST));
			dt.cals = c.getInt(c.getColumnIndex(CDatabase.COL_CALS));
			dt.lap = c.getInt(c.getColumnIndex(CDatabase.COL_LAP));
			dt.type = c.getInt(c.getColumnIndex(CDatabase.COL_TYPE));
			
			dt.strMap = c.getString(c.getColumnIndex(CDatabase.COL_MAP));
			dt.mIndex = c.getInt(c.getColumnIndex(CDatabase.COL_MAP_INDEX));
			
			dt.hour = c.getInt(c.getColumnIndex(CDatabase.COL_HOUR));
			dt.minute = c.getInt(c.getColumnIndex(CDatabase.COL_MINUTE));
			dt.second = c.getInt(c.getColumnIndex(CDatabase.COL_SECOND));
			
			// Parses only the leading yyyy-MM-dd of the stored yyyy-MM-dd HH:mm:ss text, so date
			// is midnight of that day while strDate keeps the full timestamp; with a
			// ParsePosition, text that cannot be parsed gives null instead of an exception.
			String str = c.getString(c.getColumnIndex(CDatabase.COL_DATE));
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			ParsePosition pos = new ParsePosition(0);
			dt.date = format.parse(str, pos);
			
			dt.strDate = str;
			lstData.add(dt);
			c.moveToNext();
		}
		// The cursor count equals the number of objects appended above.
		int ret = c.getCount();
		c.close();
		db.close();
	return ret;
	}
	
	/**
	 * Appends rows whose type column equals ty, oldest first, and returns their count; the map
	 * column is not selected, so strMap keeps its empty default.
	 */
	public int get_type_data(List lstData,byte ty) {
		SQLiteDatabase db;
		db = m_db.getReadableDatabase();
		String strORDER =  CDatabase.COL_DATE + " ASC";
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		
		String[] COLUMNS = {CDatabase.COL_ID,CDatabase.COL_DATE,CDatabase.COL_STEP,CDatabase.COL_DIST,CDatabase.COL_CALS,CDatabase.COL_LAP,
				            CDatabase.COL_TYPE,CDatabase.COL_HOUR,CDatabase.COL_MINUTE,CDatabase.COL_SECOND,CDatabase.COL_MAP_INDEX};
        
        String selection  = CDatabase.COL_TYPE + "=?";
        
        // The byte goes in as its signed decimal text, so a value above 127 is matched as
        // negative, for example (byte)200 becomes "-56".
        String[] args = {String.valueOf(ty)};
        Cursor c = db.query(CDatabase.TABLE_NAME, COLUMNS, selection, args, null, null, strORDER, null);
		if (c == null) {
			Log.i("Database","database is empty");
			return 0;
		}
		c.moveToFirst();

		while (!c.isAfterLast()) {
			exerciseData dte = new exerciseData();
			dte.id = c.getInt(c.getColumnIndex(CDatabase.COL_ID));
			dte.step = c.getInt(c.getColumnIndex(CDatabase.COL_STEP));
			dte.dist = c.getInt(c.getColumnIndex(CDatabase.COL_DIST));
			dte.cals = c.getInt(c.getColumnIndex(CDatabase.COL_CALS));
			dte.lap = c.getInt(c.getColumnIndex(CDatabase.COL_LAP));
			dte.type = c.getInt(c.getColumnIndex(CDatabase.COL_TYPE));
			dte.hour =c.getInt(c.getColumnIndex(CDatabase.COL_HOUR));
			dte.minute =c.getInt(c.getColumnIndex(CDatabase.COL_MINUTE));
			dte.second =c.getInt(c.getColumnIndex(CDatabase.COL_SECOND));
			dte.mIndex = c.getInt(c.getColumnIndex(CDatabase.COL_MAP_INDEX));
			
			String str = c.getString(c.getColumnIndex(CDatabase.COL_DATE));
			ParsePosition pose = new ParsePosition(0);
			// One formatter is reused for all rows; as in get_all_data, only the date part is
			// parsed.
			dte.date = format.parse(str, pose);
			dte.strDate = str;
			String st = dte.strDate + ":"+String.valueOf(dte.id) + " step:"
					+ String.valueOf(dte.step) + " dist:" + String.valueOf(dte.dist) + " cals:"
					+ String.valueOf(dte.cals) + " lap:"+ String.valueOf(dte.lap) + " type:"+dte.type;

			Log.i("Database",st ) ;
			lstData.add(dte);
			c.moveToNext();
		}
		int ret = c.getCount();
		c.close();
		db.close();

		return ret;
	}
	
	/**
	 * Upserts the summary row of the workout that started at t, keyed by the timestamp to the
	 * second plus map index 0; calling again with the same t overwrites the stored step, dist and
	 * the other counters instead of adding a row.
	 */
	public void UpdateDB(int step, int dist, int cals, int lap, int type,   
				         Date t, int h, int min, int sec ) {
		ContentValues value = new ContentValues();
		value.put(CDatabase.COL_STEP, step);
		value.put(CDatabase.COL_DIST, dist);
		value.put(CDatabase.COL_CALS, cals);
		value.put(CDatabase.COL_LAP, lap);
		value.put(CDatabase.COL_TYPE, type);
		value.put(CDatabase.COL_HOUR, h);
		value.put(CDatabase.COL_MINUTE, min);
		value.put(CDatabase.COL_SECOND, sec);
		value.put(CDatabase.COL_MAP_INDEX, 0);
		// The text written here is the format that the datetime() comparison below and the date
		// parsing in the read methods expect.
		SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		value.put(CDatabase.COL_DATE, dt.format(t));		
		
		SQLiteDatabase db = m_db.getWritableDatabase();
		
		String[] COLUMNS = {CDatabase.COL_ID,CDatabase.COL_DATE};
			
		// Both sides pass through SQLite's datetime(), so the match is on the normalized timestamp
		// rather than on raw text.
		String selection = "datetime(" + CDatabase.COL_DATE + ")" +"=datetime(?)AND " + CDatabase.COL_MAP_INDEX + "=?";	
		
		String[] args = {dt.format(t),String.valueOf(0)};
		Cursor ret = db.query(CDatabase.TABLE_NAME,COLUMNS, selection, args, null, null, null, null) ;
		
		// When no row matches, a new row is inserted; otherwise every row matching the same
		// selection is overwritten with these values.
		if (ret.getCount() == 0){
			db.insert(CDatabase.TABLE_NAME, null, value);
			Log.i("++++++++++++++++++>" , "exercise insert:" + dt.format(t));
		}
		else{
			// The values carry no map column, so a map text already stored on the index 0 row is
			// kept.
			db.update(CDatabase.TABLE_NAME, value, selection, args);
			Log.i("++++++++++++++++++>" , "exercise update:" + dt.format(t));
			}
			ret.close();
			db.close();
	}
	
	/**
	 * Stores one map piece as its own row, keyed by the start time and index; for example, pieces
	 * 1, 2 and 3 of one workout become three rows that get_all_data returns after that time's
	 * summary row at index 0. Index 0 matches the summary row itself, so it sets the map on that
	 * row and keeps its counters.
	 */
	public void UpdateMap(Date t,String strMap,int index){
		ContentValues value = new ContentValues();
		value.put(CDatabase.COL_MAP, strMap);
		value.put(CDatabase.COL_MAP_INDEX, index);
		SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		value.put(CDatabase.COL_DATE, dt.format(t));
		
		String[] COLUMNS = {CDatabase.COL_ID,CDatabase.COL_DATE,CDatabase.COL_MAP_INDEX};	
		SQLiteDatabase db = m_db.getWritableDatabase();
		
		String selection = "datetime(" + CDatabase.COL_DATE + ")" + "=datetime(?)" + " AND " + CDatabase.COL_MAP_INDEX + "=?";
		String[] args = {dt.format(t),String.valueOf(index)};
		
		Cursor ret = db.query(CDatabase.TABLE_NAME,COLUMNS, selection, args, null, null, null, null);
		if (ret.getCount() == 0){
			// A newly inserted piece row holds only date, map and index; its counter columns stay
			// null.
			db.insert(CDatabase.TABLE_NAME, null, value);
			Log.i("=============>" , "map insert:" + dt.format(t) + ",index=" + String.valueOf(index) );
		}
		else{
			db.update(CDatabase.TABLE_NAME, value, selection, args);
			Log.i("=============>" , "map update:" + dt.format(t) + ",index=" + String.valueOf(index) );
			}
			ret.close();
			db.close();
		
	}
	
}
