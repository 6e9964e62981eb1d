/*
 * Keeps study statistics per user and book in a local SQLite table, taking the values from the
 * StudyInfo singleton. Updates, resets and selects all use a filter chosen beforehand: setWhereKey
 * selects the current user and book, and setWhereKey_Date selects rows whose sync is '0'. Until
 * either one is called, WHERE_KEY is empty and those statements act on every row. Under the user
 * and book filter, fetchRecord inserts a fresh row built from StudyInfo when nothing matches.
 * Under the unsynced filter, it returns null instead.
 */
package gnb.english.app.smart.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import gnb.english.app.smart.interfaces.StudyInfo;

public class DatabaseStudyInfo {

	private static final String DATABASE_TABLE = "studyInfoTable";

	public static final String NO = "no";
	public static final String KEY_USER_ID = "user_id";
	public static final String KEY_BOOK_SN = "book_sn";
	public static final String DATE = "date";
	public static final String UNIT = "unit";
	public static final String ROLE = "role";
	public static final String APPLYING = "apl";
	public static final String TIME = "time";
	public static final String UNIT_CHAPTER_INFO = "unit_chapter";
	public static final String ROLE_CHAPTER_INFO = "role_chapter";
	public static final String MODE_SCRIPT_INFO = "mode_script";
	public static final String ANDROID_SCRIPT_INFO = "android_script";
	public static final String SYNC = "sync";

	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;

	private static final String TAG = "DatabaseStudyInfo";

	private static final String DATABASE_NAME = "studyinfodb.db";
	private static final int DATABASE_VERSION = 3;

	/**
	 * The primary key covers no, user_id and book_sn together.
	 */
	private static final String DATABASE_CREATE =
			"CREATE TABLE studyInfoTable (no INTEGER AUTO_INCREMENT, user_id TEXT NOT NULL, " +
					"book_sn TEXT NOT NULL, date TEXT, unit TEXT, " +
					"role TEXT, apl TEXT, time TEXT, unit_chapter TEXT, role_chapter TEXT, mode_script TEXT, sync TEXT, android_script TEXT, " +
					" PRIMARY KEY(no, user_id, book_sn));";

	/**
	 * When true, fetchRecord returns null on an empty result instead of inserting a row.
	 * setWhereKey_Date sets it and setWhereKey clears it.
	 */
	private boolean comeFromMain = false;

	/**
	 * Holds the WHERE clause with its leading space, so it can be appended straight after the
	 * table name or the SET list.
	 */
	private String WHERE_KEY = "";

	/*
	 * WHERE_KEY의 ? 에 바인딩할 값
	 */
	private String[] WHERE_ARGS = new String[0];

	public static DatabaseStudyInfo sim;

	public static DatabaseStudyInfo getInstance() {
		if (sim == null)
			sim = new DatabaseStudyInfo();
		return sim;
	}



	/**
	 * Database create / upgrade
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DATABASE_CREATE);
			Log.d(TAG, "DATABASE CREATE");
			LocalLog.appendLog(TAG + " - " +"Database create");
		}


		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");
			LocalLog.appendLog(TAG + " - " + "Upgrading database from version" + oldVersion + "to"
					+ newVersion + ", which will destory all old data");
			db.execSQL("DROP TABLE IF EXISTS studyInfoTable");
			Log.d(TAG, "DATABASE DROP TABLE");
			LocalLog.appendLog(TAG + " - " + "Database drop table");
			onCreate(db);
		}
	}


	/**
	 * Creates a new helper on each call and replaces mDb, so the earlier handle should be closed
	 * first with close.
	 */
	public DatabaseStudyInfo open(Context ctx) throws SQLException {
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
	
	/**
	 * 데이터 입력
	 */
	public void insertRecord()
	{
		ContentValues values = new ContentValues();

		// Every value comes from the StudyInfo singleton as it stands at the moment of the call,
		// so StudyInfo must be filled first.
		values.put(KEY_USER_ID, StudyInfo.getInstance().getUser_id());
		values.put(DATE, StudyInfo.getInstance().getDate());
		values.put(KEY_BOOK_SN, StudyInfo.getInstance().getSerial_num());
		values.put(UNIT, StudyInfo.getInstance().getTu_cnt());
		values.put(ROLE, StudyInfo.getInstance().getRole_cnt());
		values.put(APPLYING, StudyInfo.getInstance().getApl_cnt());
		values.put(TIME, StudyInfo.getInstance().getStudy_time());
		values.put(UNIT_CHAPTER_INFO, StudyInfo.getInstance().initLearningRatePerChapter("TU"));
		values.put(ROLE_CHAPTER_INFO, StudyInfo.getInstance().initLearningRatePerChapter("ROLE"));
		values.put(MODE_SCRIPT_INFO, StudyInfo.getInstance().adjustStudyTotalInfo());
		// New rows start with sync "1", so setWhereKey_Date, which selects sync '0', does not
		// match them until an update sets sync to '0'.
		values.put(SYNC, "1");
		values.put(ANDROID_SCRIPT_INFO, StudyInfo.getInstance().anroidStudyTotalInfo());

		mDb.insert(DATABASE_TABLE, null, values);

		Log.d(TAG, "Database insert init data");
		LocalLog.appendLog(TAG + " - " +"Database insert init data");
	}
	
	/*
	 * 데이터 업데이트
	 */
	public void updateRecord(String key_col, String each_cnt) {
		String updatQuery = "UPDATE " + DATABASE_TABLE
				+ " SET " + key_col + "=? "
				+ WHERE_KEY;

		// The new value takes bind slot 0 because its placeholder comes before those in WHERE_KEY.
		// After setWhereKey, for example, the arguments are [each_cnt, user_id, book_sn]; after
		// setWhereKey_Date they are just [each_cnt].
		Object[] bindArgs = new Object[WHERE_ARGS.length + 1];
		bindArgs[0] = String.valueOf(each_cnt);
		System.arraycopy(WHERE_ARGS, 0, bindArgs, 1, WHERE_ARGS.length);

		mDb.execSQL(updatQuery, bindArgs);
	}
	
	/**
	 * 데이터 초기화
	 */
	public void initRecord()
	{
		// Clears the matched rows: counters become '0', the text fields become '', and sync
		// becomes '1'. The no, user_id and book_sn key columns are left unchanged.
		String initQuery = "UPDATE " + DATABASE_TABLE + " SET " + DATE + "='', " + UNIT + "='0', "
				+ ROLE + "='0', " + APPLYING + "='0', " + TIME + "='0', " + UNIT_CHAPTER_INFO + "='', " + ROLE_CHAPTER_INFO + "='', "
				+ MODE_SCRIPT_INFO + "='', " + SYNC + "='1' , " + ANDROID_SCRIPT_INFO + "='' "
				+ WHERE_KEY;

		mDb.execSQL(initQuery, WHERE_ARGS);
	}
	
	/**
	 * UPDATE WHERE키 설정
	 */
	public void setWhereKey()
	{
		// The placeholder order, user_id and then book_sn, must match the order of WHERE_ARGS
		// below.
		WHERE_KEY = " WHERE user_id=? AND book_sn=?";
		// The values are copied from StudyInfo now, so a later change to the current user or book
		// only counts after this method is called again.
		WHERE_ARGS = new String[] { String.valueOf(StudyInfo.getInstance().getUser_id()), String.valueOf(StudyInfo.getInstance().getSerial_num()) };
		comeFromMain = false;
	}


	 /**
	  * UPDATE WHERE키 동기화되지 않은 정보를 얻기위해 설정
	  */
	public void setWhereKey_Date()
	{
		// This clause has no placeholders, so WHERE_ARGS becomes empty to keep the number of bound
		// values equal to the number of placeholders.
		WHERE_KEY = " WHERE sync= '0'";
		WHERE_ARGS = new String[0];

		/*
		 * insert 시행 후 조회될때 db가 없을 경우 생성후 재귀함수를 호출 하는 로직을 제거할 수 있음
		 */
		comeFromMain = true;
	}
	
	/**
	 * 데이터 SELECT
	 */
	public Cursor fetchRecord() {
		Cursor cSelect = null;

		String where_clause = "SELECT * FROM " + DATABASE_TABLE + WHERE_KEY;

		cSelect=mDb.rawQuery(where_clause, WHERE_ARGS);
		Log.d(TAG, where_clause);
		
		if (cSelect.getCount() == 0) {
			Log.d(TAG, "Database is empty");
			LocalLog.appendLog(TAG + " - " +"Database is empty");
			cSelect.close();

			// Only the user and book filter inserts a row and queries again. In that case the
			// recursive call finds the new row and returns its cursor.
			if(!comeFromMain){
				insertRecord();
				cSelect= fetchRecord();
			}else{
				// Callers using the unsynced filter must check for null before reading the cursor.
				cSelect =null;
			}
			
			return cSelect;
			
		} else {
			LocalLog.appendLog(TAG + " - " +"Database is exist");
			Log.d(TAG, "Database is exist");

			return cSelect;
		}
	}
	
	/**
	 * 전체 UNIT + ROLE + APL SELECT
	 */
	public  Cursor selectStudyCount() {
		Cursor cSelect = null;

		// The result has columns unit, role and apl at indexes 0, 1 and 2. A non-empty cursor
		// passes to the caller, who must close it, and an empty result returns null.
		String select_clause = "SELECT unit, role, apl FROM " + DATABASE_TABLE + WHERE_KEY;
		
		cSelect = mDb.rawQuery(select_clause, WHERE_ARGS);
		
		if( cSelect.getCount() > 0 ) {
			return cSelect;
		} else
		{
			cSelect.close();
			return null;
		}
	}

	/**
	 *	전체 항목가져오기
	 */
	public void fetchAllRecord() {
		String selectQuery = "SELECT * FROM " + DATABASE_TABLE;
		Cursor cSelect = mDb.rawQuery(selectQuery, null);
	
		int count = 0;
		
		// The indexes follow the column order in DATABASE_CREATE: 0 is no, 1 user_id, 2 book_sn,
		// and so on up to 12, android_script.
		while (cSelect.moveToNext()) {
			Log.i(TAG,"----------------ALL["+ count +"]---------------");
			Log.i(TAG,"USER : " + cSelect.getString(1));
			Log.i(TAG,"BOOK SN : " + cSelect.getString(2));
			Log.i(TAG,"DATE : " + cSelect.getString(3));
			Log.i(TAG,"UNIT : " + cSelect.getString(4));
			Log.i(TAG,"ROLE : " + cSelect.getString(5));
			Log.i(TAG,"APPLYING : " + cSelect.getString(6));
			Log.i(TAG,"TIME : " + cSelect.getString(7));		
			Log.i(TAG,"TU_CHAPTER INFO : " + cSelect.getString(8));	
			Log.i(TAG,"ROLE_CHAPTER INFO : " + cSelect.getString(9));	
			Log.i(TAG,"MODE SCRIPT INFO : " + cSelect.getString(10));	
			Log.i(TAG,"SYNC : " + cSelect.getString(11));
			Log.i(TAG,"ANDROID SCRIPT INFO : " + cSelect.getString(12));
			 Log.i(TAG, "------------------------------------");
			LocalLog.appendLog(TAG + " - " +"ALL BOOK INFO[" + count + "], USER : " + cSelect.getString(1)
					+ ", DATE : " + cSelect.getString(3) + ", UNIT : " + cSelect.getString(4) + ", ROLE : " + cSelect.getString(5)
					+ ", TIME : " + cSelect.getString(7) + ", TU_CHAPTER INFO : " + cSelect.getString(8) + ", ROLE_CHAPTER INFO : " + cSelect.getString(9)
					+ ", MODE SCRIPT INFO : " + cSelect.getString(10) + ", SYNC : " + cSelect.getString(11) + ", ANDROID SCRIPT INFO : " + cSelect.getString(12));

		     count++;
		}
		
		cSelect.close();
		
	}
}
