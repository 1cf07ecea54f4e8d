/*
 * Wraps a SQLite file that ships as a raw resource: the constructor copies it into the app's files
 * folder when needed, then the methods run queries, inserts, updates and deletes against that one
 * file. All state is static, so each new DidiDatabase replaces the shared Context, path and helper
 * that every instance uses. The helper opens the file with SQLiteDatabase.openDatabase on first
 * use and keeps that handle, while the stored database_version preference decides when the copy is
 * redone. The multi-row writers batch their work in a transaction.
 */
package com.android.cd.didiexpress.driver.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;

import com.android.cd.didiexpress.driver.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class DidiDatabase {
	private static DidiDatabaseHelper mDb;
	private static Context CONTEXT;
	private static String DB_PATH;
	/**
	 * Compared with the stored database_version preference in checkDataBase; changing it makes the
	 * next construction delete didi.db and copy the raw resource again.
	 */
	private static int DB_VERSION = 19;
	private static String DB_NAME = "didi.db";

	/**
	 * CONTEXT and DB_PATH must be set before the helper is built because createDataBase reads both
	 * static fields.
	 */
	public DidiDatabase(Context context) {
		CONTEXT = context;
		DB_PATH = context.getFilesDir().getAbsolutePath();

		mDb = new DidiDatabaseHelper(CONTEXT, DB_NAME, null, DB_VERSION);
		mDb.createDataBase();
	}
	
	/**
	 * get datas from database
	 */
	public Cursor getDatas(String sql) {
		// Runs the SQL text as given with no bound arguments; the caller must close the returned
		// Cursor.
		return mDb.getDataBase().rawQuery(sql, null);
	}

	public Cursor getDatas(String sql, String[] selectionArgs) {
		return mDb.getDataBase().rawQuery(sql, selectionArgs);
	}
	
	public Cursor getDatas(String table, String[] columns, String selection, String[] selectionArgs){
		// Orders by rowid descending, so rows with rowids 1, 2, 3 come back as 3, 2, 1.
		return mDb.getDataBase().query(table, columns, selection, selectionArgs, null, null, "rowid desc");
	}
	
	public Cursor getDatas(String table, String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy){
		return mDb.getDataBase().query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
	}
	
	public void insertDatas(String table, ContentValues args){
		mDb.getDataBase().insert(table, null, args);
	}
	
	public void removeNewOrders(){
		mDb.getDataBase().delete(DatabaseConstant.Table_orders.table_name, "actions=?", new String[]{String.valueOf(1)});
	}
	
	public void deleteOrderById(String order_id){
		mDb.getDataBase().delete(DatabaseConstant.Table_orders.table_name, DatabaseConstant.Table_orders.order_id + "=?", new String[]{order_id});
	}
	
	public void deleteReturnMoney(String sql1, String sql2){
		// Both statements run in order on the same connection with no transaction, so if sql2
		// throws, the change made by sql1 stays.
		mDb.getDataBase().execSQL(sql1);
		mDb.getDataBase().execSQL(sql2);				
	}
	
	public void removeAllData(){
		// Empties five tables one after another; the admin_manage, broadcast and distance tables
		// keep their rows.
		mDb.getDataBase().delete(DatabaseConstant.Table_orders.table_name, null, null);
		mDb.getDataBase().delete(DatabaseConstant.Table_User_Info.table_name, null, null);
		mDb.getDataBase().delete(DatabaseConstant.Table_Glory.table_name, null, null);
		mDb.getDataBase().delete(DatabaseConstant.Table_Return_Object.table_name, null, null);
		mDb.getDataBase().delete(DatabaseConstant.Talbe_Return_Money.table_name, null, null);
	}
	
	public void updateDatas(String table, ContentValues args, String selection, String[] selectionArgs){
		mDb.getDataBase().update(table, args, selection, selectionArgs);
	}
	
	/**
	 * Upserts by order_id in one transaction: a query on each value set's order_id picks update or
	 * insert, so a list holding the same order_id twice leaves one row with the later values.
	 */
	public void insertOrders(List<ContentValues> args){
		SQLiteDatabase db = mDb.getDataBase();
		try{
			db.beginTransaction();

			Cursor cursor;
			for(ContentValues arg : args){
				cursor = db.query(DatabaseConstant.Table_orders.table_name, new String[]{DatabaseConstant.Table_orders.order_id}, 
						"order_id = ?", new String[]{arg.getAsString(DatabaseConstant.Table_orders.order_id)}, null, null, null);
				
				if(cursor.getCount() > 0){
					db.update(DatabaseConstant.Table_orders.table_name, arg, "order_id = ?", 
							new String[]{arg.getAsString(DatabaseConstant.Table_orders.order_id)});
				}else{
					db.insert(DatabaseConstant.Table_orders.table_name, null, arg);
				}
				cursor.close();
			}
			// Reached only if every row was written; an exception skips it, endTransaction then
			// rolls back all rows of this call, and the exception is not passed on.
			db.setTransactionSuccessful();
		}catch(Exception e){
		}finally{
			db.endTransaction();
		}
	}
	
	/**
	 * Same order_id upsert as insertOrders, for a single row and without a transaction.
	 */
	public void insertDistance(ContentValues args){
		SQLiteDatabase db = mDb.getDataBase();
		Cursor cursor;

		cursor = db.query(DatabaseConstant.Table_Distance.table_name, new String[]{DatabaseConstant.Table_Distance.order_id}, 
				"order_id = ?", new String[]{args.getAsString(DatabaseConstant.Table_Distance.order_id)}, null, null, null);
		
		if(cursor.getCount() > 0){
			db.update(DatabaseConstant.Table_Distance.table_name, args, "order_id = ?", 
					new String[]{args.getAsString(DatabaseConstant.Table_Distance.order_id)});
		}else{
			db.insert(DatabaseConstant.Table_Distance.table_name, null, args);
		}
		cursor.close();
	}
	
	public void insertDatas(String table, List<ContentValues> args){
		SQLiteDatabase db = mDb.getDataBase();
		// This delete runs before beginTransaction and is not undone by a rollback of the inserts
		// that follow.
		db.delete(table, null, null);
		try{
			db.beginTransaction();
			for(ContentValues arg : args){
				db.insert(table, null, arg);
			}
			db.setTransactionSuccessful();
		}catch(Exception e){
		}finally{
			db.endTransaction();
		}
	}
	
	public void insertReturnMoney(List<ContentValues> args){
		SQLiteDatabase db = mDb.getDataBase();
		try{
			db.beginTransaction();
			// Here the delete is inside the transaction, so a failed insert restores the previous
			// rows as well as dropping the new ones.
			db.delete(DatabaseConstant.Talbe_Return_Money.table_name, null, null);
			
			for(ContentValues arg : args){
				db.insert(DatabaseConstant.Talbe_Return_Money.table_name, null, arg);
			}
			db.setTransactionSuccessful();
		}catch(Exception e){
		}finally{
			db.endTransaction();
		}
	}
	
	/**
	 * Upserts by order_id like insertOrders; unlike insertReturnMoney, rows whose order_id is
	 * absent from args are kept.
	 */
	public void insertReturnObject(List<ContentValues> args){
		SQLiteDatabase db = mDb.getDataBase();
		try{
			db.beginTransaction();

			Cursor cursor;
			for(ContentValues arg : args){
				cursor = db.query(DatabaseConstant.Table_Return_Object.table_name, new String[]{DatabaseConstant.Table_Return_Object.order_id}, 
						DatabaseConstant.Table_Return_Object.order_id + " = ?", new String[]{arg.getAsString(DatabaseConstant.Table_Return_Object.order_id)}, null, null, null);
				
				if(cursor.getCount() > 0){
					db.update(DatabaseConstant.Table_Return_Object.table_name, arg, DatabaseConstant.Table_Return_Object.order_id + " = ?", 
							new String[]{arg.getAsString(DatabaseConstant.Table_Return_Object.order_id)});
				}else{
					db.insert(DatabaseConstant.Table_Return_Object.table_name, null, arg);
				}
				cursor.close();
			}
			db.setTransactionSuccessful();
		}catch(Exception e){
		}finally{
			db.endTransaction();
		}
	}

	/**
	 * onCreate and onUpgrade are SQLiteOpenHelper callbacks that run from its getWritableDatabase
	 * or getReadableDatabase, which no method here calls.
	 */
	class DidiDatabaseHelper extends SQLiteOpenHelper {

		private SQLiteDatabase myDataBase;

		public DidiDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase sqLiteDatabase) {
			sqLiteDatabase.execSQL("PRAGMA foreign_keys=ON;");

			createDataBase();
		}

		@Override
		public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
			// Removing the copied file makes the next checkDataBase fail to open it, so
			// createDataBase copies the resource again.
			String outFileName = DB_PATH + File.separator + DB_NAME;
			File database = new File(outFileName);
			if(database.exists()){
				database.delete();
			}
		}

		@Override
		public void onOpen(SQLiteDatabase db) {
			super.onOpen(db);
			if (!db.isReadOnly()) {
				db.execSQL("PRAGMA foreign_keys=ON;");
			}
		}

		/**
		 * Copies the bundled database into place if no usable database
		 * file exists yet.
		 */
		public void createDataBase(){
			boolean dbExist = checkDataBase();
			if(!dbExist){
				try {
					copyDataBase();
				} catch (IOException e) {
					// Error is not an Exception, so a failed copy escapes to the caller and stops
					// construction.
					throw new Error("Error copying database");
				}
			}
		}

		/**
		 * Check if the database already exist to avoid re-copying the file each
		 * time you open the application. A stored version that differs from
		 * DB_VERSION deletes the old file first.
		 * 
		 * @return true if it exists, false if it doesn't
		 */
		private boolean checkDataBase() {
			SQLiteDatabase checkDB = null;

			try{
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(CONTEXT);
				// A missing preference reads as 0, which differs from DB_VERSION 19, so the first
				// run deletes any existing file and records 19.
				int version = sp.getInt("database_version", 0);
				if(version != DB_VERSION){
					String outFileName = DB_PATH + File.separator + DB_NAME;
					File database = new File(outFileName);
					if(database.exists()){
						database.delete();
					}

					SharedPreferences.Editor edit = sp.edit();
					edit.putString("config_key", "");
					edit.putInt("database_version", DB_VERSION);
					// commit writes synchronously, so the new version is stored before the open
					// attempt below.
					edit.commit();
				}

				String myPath = DB_PATH + File.separator + DB_NAME;
				// Without CREATE_IF_NECESSARY this open throws SQLiteException when the file is
				// missing, leaving checkDB null; that is how a deleted or never-copied file is
				// detected.
				checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
			}catch(SQLiteException e){
				// the database does not exist yet
			}

			if(checkDB != null){
				checkDB.close();
			}

			return checkDB != null;
		}

		/**
		 * Copies the database from the raw resource into the app's files
		 * folder, from where it can be accessed and handled.
		 * */
		private void copyDataBase() throws IOException{
			InputStream myInput = CONTEXT.getResources().openRawResource(R.raw.didi);
			String outFileName = DB_PATH + File.separator + DB_NAME;
			// FileOutputStream truncates an existing file, and bytes move in 1024-byte chunks
			// until read reports the end of the resource.
			OutputStream myOutput = new FileOutputStream(outFileName);
			//transfer bytes from the inputfile to the outputfile
			byte[] buffer = new byte[1024];
			int length;
			while ((length = myInput.read(buffer))>0){
				myOutput.write(buffer, 0, length);
			}

			myOutput.flush();
			//Close the streams
			myOutput.close();
			myInput.close();
		}

		public void openDataBase() {
			myDataBase = SQLiteDatabase.openDatabase(DB_PATH + File.separator + DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
		}

		public SQLiteDatabase getDataBase(){
			// Opens on first use and reuses the handle afterwards; every DidiDatabase method
			// reaches the file through here.
			if(myDataBase == null){
				openDataBase();
			}

			return myDataBase;
		}

		@Override
		public synchronized void close() {
			if(myDataBase != null){
				myDataBase.close();
			}
			super.close();
		}
	}
}
