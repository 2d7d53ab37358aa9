package com.eltelix.edu.teacher.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes and queries on the DBManager's database. With isTransaction each write runs in its own
 * transaction. Inserts replace a row that clashes with a table's unique key.
 */
public class SQLiteTemplate {

	/**
	 * Turns the cursor's current row into one object; index is the row's position.
	 */
	public interface RowMapper<T> {
		T mapRow(Cursor cursor, int index);
	}

	private final DBManager dBManager;
	private final boolean isTransaction;

	private SQLiteTemplate(DBManager dBManager, boolean isTransaction) {
		this.dBManager = dBManager;
		this.isTransaction = isTransaction;
	}

	public static SQLiteTemplate getInstance(DBManager dBManager, boolean isTransaction) {
		return new SQLiteTemplate(dBManager, isTransaction);
	}

	public long insert(String table, ContentValues values) {
		SQLiteDatabase db = begin();
		try {
			long id = db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
			done(db);
			return id;
		} finally {
			end(db);
		}
	}

	public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		SQLiteDatabase db = begin();
		try {
			int n = db.update(table, values, whereClause, whereArgs);
			done(db);
			return n;
		} finally {
			end(db);
		}
	}

	public int delete(String table, String whereClause, String[] whereArgs) {
		SQLiteDatabase db = begin();
		try {
			int n = db.delete(table, whereClause, whereArgs);
			done(db);
			return n;
		} finally {
			end(db);
		}
	}

	/**
	 * The first row of the result, or null when there is none.
	 */
	public <T> T queryForObject(RowMapper<T> rowMapper, String sql, String[] args) {
		List<T> list = queryForList(rowMapper, sql, args);
		return list.isEmpty() ? null : list.get(0);
	}

	public <T> List<T> queryForList(RowMapper<T> rowMapper, String sql, String[] args) {
		List<T> list = new ArrayList<T>();
		Cursor cursor = dBManager.openDatabase().rawQuery(sql, args);
		try {
			while (cursor.moveToNext()) {
				list.add(rowMapper.mapRow(cursor, cursor.getPosition()));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	private SQLiteDatabase begin() {
		SQLiteDatabase db = dBManager.openDatabase();
		if (isTransaction) {
			db.beginTransaction();
		}
		return db;
	}

	private void done(SQLiteDatabase db) {
		if (isTransaction) {
			db.setTransactionSuccessful();
		}
	}

	private void end(SQLiteDatabase db) {
		if (isTransaction) {
			db.endTransaction();
		}
	}
}
