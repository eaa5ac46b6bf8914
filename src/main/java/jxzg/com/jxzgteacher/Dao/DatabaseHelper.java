/*
 * Defines the local SQLite store jxzgdb.sqlite with four tables (msg, upTime, student, classes)
 * and the schema steps SQLiteOpenHelper runs against it. A fresh install gets all four from
 * onCreate; an existing install at a lower version gets the last three through onUpgrade, which
 * uses IF NOT EXISTS so tables already present and their rows stay as they are.
 */
package jxzg.com.jxzgteacher.Dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "jxzgdb.sqlite";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on installs whose stored version
     * is lower.
     */
    private static final int DATABASE_VERSION = 3;

    /**
     * Lets a caller open a different file or version with the same schema callbacks.
     */
    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                          int version) {
        super(context, name, factory, version);
    }

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {//创建数据表
        Log.e("dd", "ddd数据库创建");
        db.execSQL("CREATE TABLE msg (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "msgid TEXT,tittle TEXT,info TEXT,ctime TEXT,uid TEXT,sid TEXT"
                + ");");
        db.execSQL("CREATE TABLE upTime (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "uid TEXT,cid TEXT,time TEXT" + ");");
        db.execSQL("CREATE TABLE student (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "pid TEXT,uname TEXT,name TEXT,pass TEXT,sid TEXT,cid TEXT,tel TEXT,ntp TEXT,xh TEXT,ic TEXT,facepic TEXT"
                + ");");
        db.execSQL("CREATE TABLE classes (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "cid TEXT,name TEXT,sid TEXT,kbrq TEXT,xz TEXT,bzr TEXT);");

    }

    @Override
    public void onOpen(SQLiteDatabase sqLiteDatabase) {
        super.onOpen(sqLiteDatabase);
    }
    /**
     * Existing tables are never altered here, so a column added to a CREATE statement above
     * reaches only fresh installs, and msg is left as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Creates only the tables that an older install lacks.
        db.execSQL("CREATE TABLE IF NOT EXISTS upTime (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "uid TEXT,cid TEXT,time TEXT" + ");");
        db.execSQL("CREATE TABLE IF NOT EXISTS student(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "pid TEXT,uname TEXT,name TEXT,pass TEXT,sid TEXT,cid TEXT,tel TEXT,ntp TEXT,xh TEXT,ic TEXT,facepic TEXT);");
        db.execSQL("CREATE TABLE IF NOT EXISTS classes (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "cid TEXT,name TEXT,sid TEXT,kbrq TEXT,xz TEXT,bzr TEXT);");
    }
}
