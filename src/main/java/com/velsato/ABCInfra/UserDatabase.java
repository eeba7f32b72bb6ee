/*
 * Keeps user accounts (name, password, camp id, mobile number) in one SQLite file under external
 * storage and offers add, load, update, delete, list and password-recovery calls on it. open must
 * run before any query method, since it sets the database field. open either reopens an existing
 * file read-write or creates the file with its table at schema version 1. The query methods catch
 * exceptions and report failure through their return values.
 */
package com.velsato.ABCInfra;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UserDatabase {
	Context context = null;
	private SQLiteDatabase database;
	private void upgradeSchema(int oldVersion, int newVersion) {
		// No schema upgrades are defined yet
	}

	/**
	 * Returns the app directory if it exists or can be created, else null; with a null parent,
	 * getDatabaseFile's path becomes just the bare file name.
	 */
	private static File getAppDirectory() {
		File dbDirectory = new File(appDirectoryPath);
		if (dbDirectory.exists() || dbDirectory.mkdirs()) {
			// SUCCESS
			return dbDirectory;
		}
		// FAILURE
		Log.e("ABCApp", "failed to create directory");
		return null;
	}

	/**
	 * Built once at class load from the external storage root.
	 */
	private static String appDirectoryPath = Environment
			.getExternalStorageDirectory().toString() + "/ABCApp";

	private static String databaseFileName = "database.sqlite";

	private static File getDatabaseFile() {
		return new File(getAppDirectory(), databaseFileName);
	}

	/**
	 * Probes for the file by opening it read-only. A missing or unreadable file throws, which is
	 * caught and logged, so the result is false; an opened handle is closed at once.
	 */
	private boolean databaseExists() {
		SQLiteDatabase db=null;
		try
		{
		String mypath=appDirectoryPath +"/"+ databaseFileName;
 
		db = SQLiteDatabase.openDatabase(mypath, null,
                SQLiteDatabase.OPEN_READONLY);
 
		}catch(Exception e)
		{
			Log.e("ERROR",e.toString());
			
		}
 
		if(db!=null)
		{
			db.close();
 
		}
 
	if (db != null ? true : false)
			return true;
		else
			return false;
		
	}

	/**
	 * A brand-new file reports version 0, so the table is created and the version set to 1. All of
	 * it runs in one transaction, so a failure leaves the version unchanged and the next open
	 * retries.
	 */
	private void initializeSchema() {
		database = SQLiteDatabase.openOrCreateDatabase(getDatabaseFile(), null);

		final int databaseVersion = database.getVersion();
		final int targetVersion = 1;

		if (databaseVersion != targetVersion) {
			database.beginTransaction();
			try {
				if (databaseVersion == 0) {
					createUsersTable();
				} else {
					upgradeSchema(databaseVersion, targetVersion);
				}
				database.setVersion(targetVersion);
				database.setTransactionSuccessful();
			} finally {
				database.endTransaction();
			}
		}
	}

	private void createUsersTable() {
		// "unique on conflict replace" makes an insert of an existing USER_NAME replace that row
		// instead of failing.
		database.execSQL("create table if not exists TABLE_USERS ( "
				+ "USER_NAME text unique on conflict replace not null, "
				+ "PASSWORD text not null, "
				+ "CAMP_ID text not null, " + "MOBILE_NUMBER text not null " +"" + ");");
	}
	
	/**
	 * Returns 1 even when no row matched the name; 0 only when the statement throws.
	 */
	public int deleteUser(String username){
		try{
		
			String query = "DELETE from TABLE_USERS where USER_NAME = ?;";
			database.execSQL(query, new Object[] { String.valueOf(username) });
			return 1;
		}catch(Exception e)
		{
			Log.e("ERROR",e.toString());
			return 0;
		}
	}
	
	/**
	 * Any exception is only logged, which can leave database null; later calls then fail inside
	 * their own try blocks, and close skips a null handle.
	 */
	public void open() {
		String mypath=appDirectoryPath +"/"+ databaseFileName;
		
		try
		{
			if(databaseExists())
			{
			database = SQLiteDatabase.openDatabase(mypath, null, SQLiteDatabase.OPEN_READWRITE);
			}
			else
			{
				initializeSchema();
			}
 
		}catch(Exception e)
		{
			Log.e("ERROR",e.toString());
			
		}
	}

	/**
	 * Scans the rows for the name and compares the stored password ignoring case. On a match it
	 * copies campId and mobileNumber into u. It returns false when there is no row, the password
	 * differs or an error occurs.
	 */
	public boolean loadUser(FormValues u) {

		boolean exist = false;
		try {
			String query = "select * from TABLE_USERS where USER_NAME = ?";
			String pass = null;
			Cursor cursor = database.rawQuery(query, new String[] { String.valueOf(u.userName) });
			cursor.moveToFirst();
			if (cursor.isAfterLast() == false) {
				while (cursor.isAfterLast() == false) {
					pass = cursor.getString(1);
					if (u.password.equalsIgnoreCase(pass)) {
						exist = true;
						u.campId = cursor.getString(2);
						u.mobileNumber = cursor.getString(3);
						exist = true;
					}
					cursor.moveToNext();
				}
			}
			cursor.close();
			return exist;
		} catch (Exception e) {
			Log.e("ERROR", e.toString());
			return exist;
		}
	}

	/**
	 * Returns 2 when the name already exists, 1 after inserting, and 0 on any exception.
	 */
	public int addUser(FormValues u) {
		try {
			
			String query = "select * from TABLE_USERS where USER_NAME = ?";			
			Cursor cursor = database.rawQuery(query, new String[] { String.valueOf(u.userName) });
			cursor.moveToFirst();
			if (cursor.isAfterLast() == false) {
				cursor.close();
				return 2;
			}
			else
			{
				cursor.close();
				String q = "INSERT INTO "
						+ "TABLE_USERS" + " (USER_NAME, PASSWORD, CAMP_ID, MOBILE_NUMBER) VALUES (?, ?, ?, ?)";
				database.execSQL(q, new Object[] { String.valueOf(u.userName), String.valueOf(u.password),
						String.valueOf(u.campId), String.valueOf(u.mobileNumber) });
				return 1;	
			}			
		} catch (Exception e) {
			Log.e("ERROR",e.toString());
			return 0;
		}
	}

	/**
	 * On an error partway through, the names read so far are returned; on an early error the list
	 * is empty.
	 */
	public List getUserNames() {
		List<String> labels = new ArrayList<String>();
		try {
			String query = "select USER_NAME from TABLE_USERS";
			Cursor cursor = database.rawQuery(query, null);
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false) {
					labels.add(cursor.getString(0));
					cursor.moveToNext();			
			}
			cursor.close();
			return labels;
		} catch (Exception e) {
			Log.e("ERROR",e.toString());
			return labels;
		}
	}
	
	public synchronized void close() {
	    if(database != null)
	        database.close();
	}
	
	public UserDatabase(Context ctx)
	{
		context = ctx;
	}

	/**
	 * Returns true even when no row has the given name; false only when the update throws.
	 */
	public boolean updateUser(FormValues u) {
		try {
			String q = "UPDATE "
					+ "TABLE_USERS"+" SET PASSWORD = ?, " +
					"CAMP_ID = ?, " +
					"MOBILE_NUMBER = ? " +
					"WHERE  USER_NAME = ?";
			database.execSQL(q, new Object[] { String.valueOf(u.password), String.valueOf(u.campId),
					String.valueOf(u.mobileNumber), String.valueOf(u.userName) });
			return true;
		} catch (Exception e) {
			Log.e("ERROR",e.toString());
			return false;
		}
	}
	
	/**
	 * Status codes: 1 means the mobile number matched (ignoring case) and the stored password was
	 * copied into u, 2 means no such user, 3 means the number differs, and 0 means an exception.
	 */
	public int recoverPassword(FormValues u)
	{
		int status = 1;
		try
		{
			String query = "select PASSWORD, MOBILE_NUMBER from TABLE_USERS where USER_NAME = ?";			
			Cursor cursor = database.rawQuery(query, new String[] { String.valueOf(u.userName) });
			cursor.moveToFirst();
			if (cursor.isAfterLast() == false) {
				if (u.mobileNumber.equalsIgnoreCase(cursor.getString(1))) {
					u.password = cursor.getString(0);
					status = 1;
				}
				else {
					status = 3;
				}
				cursor.close();
			}
			else
			{
				cursor.close();
				status = 2;
			}			
		}
		catch(Exception e)
		{
			Log.e("ERROR",e.toString());
			status = 0;
		}
		return status;
	}
}
