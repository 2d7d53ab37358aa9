package com.eltelix.edu.teacher.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.eltelix.edu.teacher.main.EleduApplication;

/**
 * Holds the app's one local database (see DataBaseHelper), opened on the application context.
 */
public class DBManager {

	private static DBManager instance;

	private final Context context;
	private final DataBaseHelper helper;

	private DBManager(Context context) {
		this.context = context;
		helper = new DataBaseHelper(context);
	}

	/**
	 * One manager per application instance.
	 */
	public static synchronized DBManager getInstance() {
		EleduApplication app = EleduApplication.getInstance();
		if (instance == null || instance.context != app) {
			instance = new DBManager(app);
		}
		return instance;
	}

	public SQLiteDatabase openDatabase() {
		return helper.getWritableDatabase();
	}
}
