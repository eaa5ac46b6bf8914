/*
 * Wraps a DatabaseHelper so callers can run raw SQL queries and table inserts, updates and deletes
 * through single calls. Each data method opens the database from the helper, does one read or
 * write, and closes it again before returning, so no connection is held between calls. Insert and
 * update failures are logged and reported as 0 instead of thrown.
 */
package jxzg.com.jxzgteacher.Dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库操作基类
 */
public class BaseDao {
	private final String TAG = "BaseDao";
	private DatabaseHelper dbHelper;
	private Context mContext;

	public BaseDao(Context context) {
		mContext = context;
		dbHelper = new DatabaseHelper(mContext);
	}

    //查询单一数值
	public Long getCount(String sql, String[] params) {
		Long resultCount = Long.valueOf(0);
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		Cursor cursor = db.rawQuery(sql, params);
		// Only the first column of the first row is read; with no rows the result stays 0.
		if (cursor.moveToNext()) {
			resultCount = cursor.getLong(0);
		}
		cursor.close();
		db.close();
		return resultCount;
	}

	//查询单一字符串
	public String getString(String sql, String[] params) {
		String info = "";
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		// The suffix is appended as is, so the SQL passed in must not already end with its own
		// LIMIT clause or a semicolon.
		sql += " limit 1";
		Cursor cursor = db.rawQuery(sql, params);
		if (cursor.moveToNext()) {
			info = cursor.getString(0);
		}
		cursor.close();
		db.close();
		return info;
	}

	//查询获取ContentValues 集合数据
	public List<ContentValues> getList(String sql, String[] params) {
		List<ContentValues> contentValuesList = new ArrayList<ContentValues>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		Cursor cursor = db.rawQuery(sql, params);
		int columnCount = cursor.getColumnCount();
		while (cursor.moveToNext()) {
			ContentValues row = new ContentValues();
			for (int i = 0; i < columnCount; i++) {
				// Every column is read as text, so an integer _id of 5 is stored as "5" under the
				// key "_id".
				row.put(cursor.getColumnName(i), cursor.getString(i));
			}
			contentValuesList.add(row);
		}
		if (cursor != null) {
			cursor.close();
		}
		db.close();
		return contentValuesList;
	}

	//插入数据
	public long save(String tableName, ContentValues c) {
		if (c == null || c.size() <= 0) {
			return 0;
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			// SQLiteDatabase.insert returns -1 when the row is not inserted, so callers may see -1
			// here, or 0 if an exception was caught.
			long id = db.insert(tableName, null, c);
			return id;
		} catch (Exception e) {
			Log.d(TAG, "插入数据异常");
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return 0;
	}

	//批量插入
	public void save(String TableName, List<ContentValues> cs) {
		if (cs == null || cs.size() <= 0) {
			return;
		}

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			// All inserts run in one transaction: if any insert throws, setTransactionSuccessful
			// is skipped and endTransaction rolls every one of them back.
			db.beginTransaction();
			for (ContentValues contentValues : cs) {
				db.insert(TableName, null, contentValues);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.d(TAG, "批量插入数据异常");
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
	}

	//更新语句
	public int update(String TableName, ContentValues c, String s, String[] p) {
		if (c == null || c.size() <= 0) {
			return 0;
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			int count = db.update(TableName, c, s, p);
			return count;
		} catch (Exception e) {
			Log.d(TAG, "更新数据异常");
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return 0;
	}

	//删除语句
	public int delete(String TableName, String s, String[] p) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		int count = db.delete(TableName, s, p);
		db.close();
		return count;
	}

	public void close() {
		
	}
}
