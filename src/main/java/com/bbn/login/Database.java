/*
 * Opens lock.db at schema version 1. SQLiteOpenHelper calls onCreate only once, when the database
 * file does not exist yet.
 */
package com.bbn.login;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Database extends SQLiteOpenHelper {

	public Database(Context context) {
		super(context, "lock.db", null, 1);
	}

	// AdminPass holds the PIN in its one row, PID 1.
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table AdminPass (PID integer primary key, Pass text)");
		// Creates row 1 with Pass left null, so the row is already there before any PIN is
		// written.
		db.execSQL("insert into AdminPass (PID) values (?)", new Object[] { 1 });
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
