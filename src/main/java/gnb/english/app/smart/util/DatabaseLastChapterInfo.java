/*
 * Stores the last studied chapter for each pair of book serial number and user id in a local
 * SQLite table, and every keyed query uses the book and user currently selected in GnBInfo.
 * Callers take the shared instance from getInstance, call open with a Context before any query,
 * and call close afterwards; every other method uses the database handle that open created.
 * fetchRecord makes sure a row exists by inserting chapter 0 when the lookup is empty and then
 * querying again. getSelectLastChapter only reads and returns 0 when there is no row.
 */
package gnb.english.app.smart.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import gnb.english.app.smart.interfaces.GnBInfo;

public class DatabaseLastChapterInfo {

	private static final String DATABASE_TABLE = "lastChapter";
	
	public static final String KEY_SN = "SN";
	public static final String USER_ID = "USER_ID";
	public static final String CHAPTER = "CHAPTER";

	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;

	private static final String TAG = "DatabaseLastChapterInfo";

	private static final String DATABASE_NAME = "lastchapterinfo.db";
	private static final int DATABASE_VERSION = 3;

	/**
	 * The composite primary key allows only one row per book and user pair, so a second
	 * insertRecord for the same pair breaks the constraint; SQLiteDatabase.insert reports that by
	 * returning -1, and the existing row stays as it was.
	 */
	private static final String DATABASE_CREATE =
			"CREATE TABLE lastChapter (SN TEXT NOT NULL, USER_ID TEXT NOT NULL, " +
					"CHAPTER TEXT NOT NULL, " +
					" PRIMARY KEY(SN,USER_ID));";

	/**
	 * Lazily created shared instance; its database handle is null until open is called on it.
	 */
	public static DatabaseLastChapterInfo sim;

	public static DatabaseLastChapterInfo getInstance() {
		if (sim == null)
			sim = new DatabaseLastChapterInfo();
		return sim;
	}


	/**
	 * onCreate runs only when the database file is first created, and onUpgrade runs when the
	 * stored version is lower than DATABASE_VERSION.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DATABASE_CREATE);
			Log.d(TAG, "DATABASE CREATE");
			LocalLog.appendLog(TAG + " - " + "Database create");
		}


		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");
			LocalLog.appendLog(TAG + " - " + "Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");
			// Dropping the table and calling onCreate rebuilds the schema, but every stored
			// chapter is lost on each version increase.
			db.execSQL("DROP TABLE IF EXISTS lastChapter");
			Log.d(TAG, "DATABASE DROP TABLE");
			LocalLog.appendLog(TAG + " - " +"Database drop table");
			onCreate(db);
		}
	}


	/**
	 * Each call builds a new helper and replaces the handle held in mDb, so the earlier handle
	 * should be closed first with close.
	 */
	public DatabaseLastChapterInfo open(Context ctx) throws SQLException {
		Log.d(TAG, "Database OPEN");
		mDbHelper = new DatabaseHelper(ctx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}


	public void close() {
		if (mDb != null && mDb.isOpen())
		{
			mDb.close();
		}

		if (mDbHelper != null)
		{
			mDbHelper.close();
		}
	}

	/*
	 * WHERE 절(SN, USER_ID)에 바인딩할 값
	 */
	private String[] getWhereArgs() {
		// The order of the values must match the placeholders "SN=? AND USER_ID=?" in every keyed
		// query.
		return new String[] { String.valueOf(GnBInfo.getInstance().selectedBookSN), String.valueOf(GnBInfo.getInstance().id) };
	}
	
	/**
	 * 데이터 입력
	 */
	public void insertRecord()
	{
		ContentValues values = new ContentValues();

		values.put(KEY_SN, GnBInfo.getInstance().selectedBookSN);
		values.put(USER_ID, GnBInfo.getInstance().id);
		// The chapter is stored as the text "0", and getSelectLastChapter parses it back to an
		// int.
		values.put(CHAPTER,""+0);

		mDb.insert(DATABASE_TABLE, null, values);

		Log.d(TAG, "Database insert init data");
		LocalLog.appendLog(TAG + " - " +"Database insert init data");
	}
	
	/*
	 * 데이터 업데이트
	 */
	public void updateRecord(String key_col, int each_cnt) {
		// key_col is placed into the SQL as a column name, so callers pass a column constant such
		// as CHAPTER. The count goes in as a quoted literal, so updateRecord(CHAPTER, 5) writes
		// CHAPTER='5' on the current book and user row.
		String updatQuery = "UPDATE " + DATABASE_TABLE
				+ " SET " + key_col + "='" + each_cnt +  "'"
				+ "  WHERE SN=? AND USER_ID=? ";
		mDb.execSQL(updatQuery, getWhereArgs());
	}
	
	/**
	 * 데이터 초기화
	 */
	public void initRecord()
	{
		// Resets the current row to chapter 1, while insertRecord starts new rows at 0.
		String initQuery = "UPDATE " + DATABASE_TABLE
				+ " SET " + CHAPTER + "= '1' "
				+ " WHERE SN=? AND USER_ID=? ";
		mDb.execSQL(initQuery, getWhereArgs());
	}
	
	
	/**
	 * 데이터 SELECT
	 */
	public Cursor fetchRecord() {
		Cursor cTU = null;
		String where_clause = "SELECT * FROM " + DATABASE_TABLE + " "
				+ " WHERE SN=? AND USER_ID=? ";
		Log.d(TAG, "QUERY : " + where_clause);

		cTU=mDb.rawQuery(where_clause, getWhereArgs());
		Log.d(TAG, where_clause);
		
		// Only writes every row to the logs and leaves cTU unchanged.
		fetchAllRecord();
		
		if (cTU.getCount() == 0) {
			Log.d(TAG, "Database is empty");
			LocalLog.appendLog(TAG + " - " +"Database is empty");
			cTU.close();

			// After this insert the recursive call finds the new row, so the second pass takes the
			// else branch and returns its cursor.
			insertRecord();
			/*
			 * 재귀함수 실행
			 */
			cTU	= fetchRecord();
			return cTU;
		} else {
			LocalLog.appendLog(TAG + " - " +"Database is exist");
			Log.d(TAG, "Database is exist");

			return cTU;
		}
	}

	/*
	 * 선택된 책에서 마지막으로 학습한 챕터를 리턴
	 */
	public int getSelectLastChapter() {
		String selectQuery = "SELECT * FROM " + DATABASE_TABLE + " WHERE SN=? AND USER_ID=? ";
		Log.i(TAG, "QUERY : " + selectQuery);
		Log.i(TAG, "QUERY : " + GnBInfo.getInstance().selectedBookSN);
		Cursor c = mDb.rawQuery(selectQuery, getWhereArgs());

		// With no row the method returns 0, the same value a freshly inserted row holds.
		if (c.getCount() == 0) {
			c.close();
			return 0;
		} else
			c.moveToNext();
		// Index 2 is CHAPTER, because the columns are created in the order SN, USER_ID, CHAPTER.
		String lastch = c.getString(2);
		// Integer.parseInt throws NumberFormatException for non-numeric text, but the methods here
		// only write digit strings.
		int lastChapter = Integer.parseInt(lastch); // DB 저장된 값
		c.close();
		return lastChapter;
	}
	


	/**
	 * 데이터 전체 SELECT
	 */
	public void fetchAllRecord() {
		// Dumps every row of every book and user to Log and LocalLog, and the cursor is closed at
		// the end.
		String selectQuery = "SELECT * FROM " + DATABASE_TABLE;
		Cursor c = mDb.rawQuery(selectQuery, null);
		
		int count = 0;

		while (c.moveToNext()) {
			Log.i(TAG,"LASTCHATER----------------ALL["+ count +"]---------------");
			Log.i(TAG,"LASTCHATER : " + c.getString(0));
			Log.i(TAG,"LASTCHATER : " + c.getString(1));
			Log.i(TAG,"LASTCHATER : " + c.getString(2));
			 Log.i(TAG, "LASTCHATER------------------------------------");
			LocalLog.appendLog(TAG + " - " +"LASTCHATER : ALL[" + count + "], BOOK SN : [" + c.getString(0)
					+ "], USER_ID : [" + c.getString(1) + "], chapter_ct : " + c.getString(2));

		     count ++;
		}
		
		c.close();
		
	}
}
