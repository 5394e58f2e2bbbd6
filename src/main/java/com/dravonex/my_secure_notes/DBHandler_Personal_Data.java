/*
 * Stores personal data records and their categories in two SQLite tables of one database file,
 * reached through one shared helper instance. onCreate and onUpgrade do nothing, so InitDB must
 * run on the open database before anything else; it also sets the default sort order. getAllPData
 * reads a sort order and a category filter kept in static fields, so every caller gets the last
 * setter's choice. Category ids are shifted by one between callers and the table: lookups, updates
 * and deletes add one, and getAllCat subtracts one.
 */
package com.dravonex.my_secure_notes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class DBHandler_Personal_Data extends SQLiteOpenHelper {

	// Database Version
	private static final int DATABASE_VERSION = 3;
	// Database Name
	private static final String DATABASE_NAME = "mySecureAndroid";
	// Table names
	private static final String TABLE_PDATA = "pdata";
	private static final String TABLE_PDATA_CAT = "pdatacat";

	private static final String KEY_ID = "id";
	private static final String FLD_CATEGORY = "category";
	private static final String FLD_TITLE = "title";
	private static final String FLD_PDATA = "pdata";
	private static final String FLD_NOTE = "note";
	
	private static final String CAT_KEY_ID = "id";
	private static final String CAT_TITLE = "title";
	private static final String CAT_ICON = "icon";
	private static final String CAT_FIELD2 = "field2";
	private static final String CAT_FIXED = "fixed_rec";
		
	/**
	 * ORDER BY clause used by getAllPData; while it is null, before InitDB or a setter runs, the
	 * query has no ORDER BY.
	 */
	public static String orderBy;

    /**
     * Created on the first getInstance call and handed back on every later call.
     */
    private static DBHandler_Personal_Data mInstance= null;
    
	/**
	 * Overwritten with the application context on every getInstance call, even when the instance
	 * already exists.
	 */
	static Context SavedCtx;

	/**
	 * -1 means no category filter; 0 to 3 restrict getAllPData to records whose stored category
	 * equals that value, written straight into the WHERE clause.
	 */
	private static int myFilter=-1;
	
	public DBHandler_Personal_Data(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Only the first call's context builds the helper; later calls return the same object and only
	 * refresh SavedCtx.
	 */
	public static DBHandler_Personal_Data getInstance(Context ctx) {
	    // Use the application context, which will ensure that you 
	    // don't accidentally leak an Activity's context.
	    SavedCtx=ctx.getApplicationContext();
	    
	    if (mInstance == null) {
	      mInstance = new DBHandler_Personal_Data(ctx.getApplicationContext());
	    }
	    return mInstance;
	  }

	// Creating tables in DB
	static public void InitDB(SQLiteDatabase db) {
		// Both statements use IF NOT EXISTS, so running InitDB on every open leaves existing
		// tables and rows untouched.
		String CREATE_PDATA_TABLE = "CREATE TABLE if not exists " + TABLE_PDATA + "(" + KEY_ID + " INTEGER PRIMARY KEY," + FLD_CATEGORY
				+ " INTEGER," + FLD_TITLE + " TEXT," + FLD_PDATA + " TEXT," + FLD_NOTE + " TEXT" + ")";
		db.execSQL(CREATE_PDATA_TABLE);
		
		String CREATE_PDATA_CAT_TABLE = "CREATE TABLE if not exists " + TABLE_PDATA_CAT + "(" + CAT_KEY_ID + " INTEGER PRIMARY KEY,"
				+ CAT_TITLE + " TEXT," + CAT_ICON + " INTEGER," 
				+ CAT_FIXED + " INTEGER,"	
				+ CAT_FIELD2 + " TEXT)";
		db.execSQL(CREATE_PDATA_CAT_TABLE);	
				
		// Resets the sort to category alone, replacing any earlier setOrderby choice.
		DBHandler_Personal_Data.orderBy=FLD_CATEGORY;
	}

	/**
	 * Left empty: a newly created database has no tables until InitDB is called on it.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}
	
	/**
	 * Title first with category breaking ties, giving the clause "title,category";
	 * setOrderbyCategory below swaps the two.
	 */
	static void setOrderbyTitle(){
		DBHandler_Personal_Data.orderBy=FLD_TITLE+","+FLD_CATEGORY;
	}

	static void setOrderbyCategory(){
		DBHandler_Personal_Data.orderBy=FLD_CATEGORY+","+FLD_TITLE;
	}
	
	/**
	 * -1 clears the filter; the setters below select stored category values 0, 1, 2 and 3.
	 */
	static void setFilterNull(){
		myFilter=-1;
	}
	
	static void setFilterGeneral(){
		myFilter=0;
	}

	static void setFilterBank(){
		myFilter=1;
	}

	static void setFilterSocialNum(){
		myFilter=2;
	}

	static void setFilterPCPass(){
		myFilter=3;
	}
	// Upgrading database
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	// Adding new personal data record
	void addPData(MyPersonalData pdata) {
		// SQLite assigns the id because the values leave it out, and the return value of insert is
		// not used.
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(FLD_CATEGORY, pdata.getCategory()); // Pers Data Category
		values.put(FLD_TITLE, pdata.getTitle()); // Pers Data Title
		values.put(FLD_PDATA, pdata.getPData()); // Pers Data Data
		values.put(FLD_NOTE, pdata.getNote()); // Pers Data Note

		// Inserting Row
		db.insert(TABLE_PDATA, null, values);
		// The next get*Database call on the shared helper reopens the database.
		db.close(); // Closing database connection
	}

	/**
	 * cat.id is not written, so SQLite picks the row id; the app-side id of the new category is
	 * that row id minus one.
	 */
	void addPDataCat(MyPersonalDataCat cat) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(CAT_TITLE, cat.title); // Title
		values.put(CAT_ICON, cat.icon); // Icon
		values.put(CAT_FIXED, cat.fixed_rec); // Fixed?
		values.put(CAT_FIELD2, cat.field2); // field 2

		// Inserting Row
		db.insert(TABLE_PDATA_CAT, null, values);
		db.close(); // Closing database connection
	}
	
	// Getting single pdata
	MyPersonalData getPData(int id) {
		// Looks up the raw row id with no offset, unlike the category methods.
		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.query(TABLE_PDATA, new String[] {KEY_ID,FLD_CATEGORY, FLD_TITLE, FLD_PDATA, FLD_NOTE }, KEY_ID + "=?",
				new String[] { String.valueOf(id) }, null, null, null, null);
		if (cursor != null) {
			// With no matching row, moveToFirst returns false and the column reads below throw.
			cursor.moveToFirst();
			
			MyPersonalData pdata = new MyPersonalData(Integer.parseInt(cursor.getString(0)), Integer.parseInt(cursor.getString(1)), cursor
					.getString(2), cursor.getString(3), cursor.getString(4),"");
			cursor.close();
			
			return pdata;
		}
		return null;
	}
	
	// Category ids are zero-based in the app and one-based in the table
	MyPersonalDataCat getPDataCat(int id) {
		SQLiteDatabase db = this.getReadableDatabase();
		
		// App id plus one, e.g. id 0 queries row 1; the returned object carries the table row id
		// unchanged, whereas getAllCat subtracts one.
		Cursor cursor = db.query(TABLE_PDATA_CAT, new String[] { CAT_KEY_ID,
				CAT_TITLE, CAT_ICON, CAT_FIXED, CAT_FIELD2 }, CAT_KEY_ID + "=?",
				new String[] { String.valueOf(id+1) }, null, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
			MyPersonalDataCat cat=null; 
			
			// Yields null when no row has that id.
			if (cursor.getCount()>0)
				cat = new MyPersonalDataCat(Integer.parseInt(cursor.getString(0)), cursor
				.getString(1), Integer.parseInt(cursor.getString(2)), Integer.parseInt(cursor.getString(3)), 
				cursor.getString(4));
			cursor.close();
			
			return cat;
		}
		
		return null;
	}
	
	/**
	 * Same lookup as getPDataCat but returns only the icon column, or -1 when no category matches.
	 */
	int getPDataCatIcon(int id) {
		SQLiteDatabase db = this.getReadableDatabase();
		
		Cursor cursor = db.query(TABLE_PDATA_CAT, new String[] { CAT_KEY_ID,
				CAT_TITLE, CAT_ICON, CAT_FIXED, CAT_FIELD2 }, CAT_KEY_ID + "=?",
				new String[] { String.valueOf(id+1) }, null, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();	
			int icon = -1;
			if (cursor.getCount()>0)
				icon = Integer.parseInt(cursor.getString(2));
			cursor.close();
			
			return icon;
		}
		
		return -1;
	}
	
	/**
	 * Returns the fixed_rec column; a missing category also gives 0, which deletePDataCat treats
	 * as deletable.
	 */
	int getPDataCatFix(int id) {
		SQLiteDatabase db = this.getReadableDatabase();
		
		Cursor cursor = db.query(TABLE_PDATA_CAT, new String[] { CAT_KEY_ID,
				CAT_TITLE, CAT_ICON, CAT_FIXED, CAT_FIELD2 }, CAT_KEY_ID + "=?",
				new String[] { String.valueOf(id+1) }, null, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();	
			int fixed = 0;
			if (cursor.getCount()>0)
				fixed = Integer.parseInt(cursor.getString(3));
			cursor.close();
			
			return fixed;
		}
		return 0;

	}
	
	// Getting all personal data records
	public ArrayList<MyPersonalData> getAllPData(String searchString) {
		ArrayList<MyPersonalData> pdataList = new ArrayList<MyPersonalData>();

		String colSelection[] = new String[] { KEY_ID,FLD_CATEGORY, FLD_TITLE, FLD_PDATA, FLD_NOTE };
		
		Cursor cursor=null;
		
		SQLiteDatabase db = this.getReadableDatabase();
		// Four query shapes: with or without the category filter, and with or without a title
		// match. Example: filter 1 and search "bank" gives WHERE category=1 AND title LIKE
		// '%bank%', sorted by orderBy.
		if (searchString.length()==0) {
			if (myFilter==-1)
				cursor = db.query(TABLE_PDATA, colSelection, null, null, null, null, orderBy, null);
			else
				cursor = db.query(TABLE_PDATA, colSelection, FLD_CATEGORY+"="+myFilter, null, null, null, orderBy, null);
		} else {
			// The search text is a bound argument wrapped in % on both sides, so it matches
			// anywhere in the title; % or _ typed by the user still act as wildcards.
			String[] selArg= new String [] {"%"+searchString +"%"};
			
			if (myFilter==-1)
				cursor = db.query(TABLE_PDATA, colSelection, FLD_TITLE +" LIKE ?", selArg, null, null, orderBy, null);
			else				
				cursor = db.query(TABLE_PDATA, colSelection, FLD_CATEGORY+"="+myFilter+" AND "+FLD_TITLE +" LIKE ?", selArg, null, null, orderBy, null);
		}

		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				MyPersonalData pdata = new MyPersonalData();
				pdata.setId(Integer.parseInt(cursor.getString(0)));
				int catId=Integer.parseInt(cursor.getString(1));
				pdata.setCategory(catId);
				pdata.setTitle(cursor.getString(2));
				pdata.setPData(cursor.getString(3));
				pdata.setNote(cursor.getString(4));
				
				// One extra query per record to fetch the category title; the stored value is
				// zero-based and getPDataCat adds one.
				MyPersonalDataCat cat = getPDataCat(catId);
				pdata.setCategoryStr(cat.title);
            	
				pdataList.add(pdata);
			} while (cursor.moveToNext());
		}
		cursor.close();

		// return pdata list
		return pdataList;
	}

	public ArrayList<MyPersonalDataCat> getAllCat() {
		ArrayList<MyPersonalDataCat> catList = new ArrayList<MyPersonalDataCat>();

		Cursor cursor=null;
		
		SQLiteDatabase db = this.getReadableDatabase();

		// Sorted by row id, so the list follows insertion order of the category rows.
		cursor = db.query(TABLE_PDATA_CAT, new String[] { CAT_KEY_ID,
				CAT_TITLE, CAT_ICON, CAT_FIXED, CAT_FIELD2 }, null,
				null, null, null, "id", null);
		
		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				MyPersonalDataCat cat = new MyPersonalDataCat();
				// Row id back to the app's zero-based id, e.g. row 3 becomes 2, the form
				// getPDataCat, updatePDataCat and deletePDataCat take.
				cat.id = (Integer.parseInt(cursor.getString(0))-1);
				cat.title = (cursor.getString(1));
				cat.icon = (Integer.parseInt(cursor.getString(2)));
				cat.fixed_rec = (Integer.parseInt(cursor.getString(3)));
				cat.field2 = (cursor.getString(4));
				
				catList.add(cat);
			} while (cursor.moveToNext());
		}
		cursor.close();

		// return category list
		return catList;
	}

	
	// Updating single personal data record
	public int updatePData(MyPersonalData pdata) {
		// Returns how many rows changed, 0 when no record has that id; this method leaves the
		// database handle open.
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(FLD_CATEGORY, pdata.getCategory()); // Personal data Category
		values.put(FLD_TITLE, pdata.getTitle()); // Personal data Title
		values.put(FLD_PDATA, pdata.getPData()); // Personal data
		values.put(FLD_NOTE, pdata.getNote()); // Personal data Note

		// updating row
		int x = db.update(TABLE_PDATA, values, KEY_ID + " = ?", new String[] { String.valueOf(pdata.getId()) });
		return x;
	}
	
	public int updatePDataCat(MyPersonalDataCat cat) {
		SQLiteDatabase db = this.getWritableDatabase();
		// Zero-based app id to one-based row id, e.g. 2 becomes 3.
		int id=cat.id+1;
		
		ContentValues values = new ContentValues();
		values.put(CAT_TITLE, cat.title); // Category Title
		values.put(CAT_ICON, cat.icon); // Category Icon
		values.put(CAT_FIXED, cat.fixed_rec); // Fixed?
		values.put(CAT_FIELD2, cat.field2); // field 2

		// updating row
		int x = db.update(TABLE_PDATA_CAT, values, CAT_KEY_ID + " = ?", new String[] { String.valueOf(id) });
		return x;
	}
	
	// Deleting single personal data record
	public void deletePData(int PDataId) {
		SQLiteDatabase db = this.getWritableDatabase();
		// Uses the raw row id, like getPData.
		db.delete(TABLE_PDATA, KEY_ID + " = ?", new String[] { String.valueOf(PDataId) });
		db.close();
	}
	
	public int deletePDataCat(int id) {
		// Returns -1 without deleting when fixed_rec is nonzero, and 0 otherwise, even when no row
		// matched. Records in the pdata table that point at the removed category are not changed.
		int rowId=id+1;
		//Try to delete only if record is not fixed
		int k;
		
		k=getPDataCatFix(id);
		if(k == 0){
			SQLiteDatabase db = this.getWritableDatabase();
			
			db.delete(TABLE_PDATA_CAT, CAT_KEY_ID + " = ?", new String[] { String.valueOf(rowId) });
			
			db.close();
			return 0;
		}
		//fixed...do not delete
		return -1;
	}
		
	// Getting personal data count
	public int getPDataCount() {
		// Counts by fetching every row and reading the cursor's size.
		String countQuery = "SELECT  * FROM " + TABLE_PDATA;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		int x=cursor.getCount();
		
		cursor.close();

		// return count
		return x;
	}
}
