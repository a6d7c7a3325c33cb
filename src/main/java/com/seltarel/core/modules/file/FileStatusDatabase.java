/*
 * Stores the user's pending posts in one SQLite table, reached through a shared helper that db()
 * keeps per application context. UploadTask reads a row by rid to build its form, then marks the
 * row failed or deletes it once the server answers; getFeedUploads lists all rows, oldest first.
 * Each static call opens the writable database through db(), and callers must close the cursors
 * they get back.
 */
package com.seltarel.core.modules.file;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The account's own posts that are not uploaded yet: status 0 uploading, 1 failed. */
public class FileStatusDatabase extends SQLiteOpenHelper {
    public static final String TABLE = "feed_uploads";
    private static FileStatusDatabase instance;
    private final Context context;

    public FileStatusDatabase(Context context) {
        super(context, "file_status.db", null, 1);
        this.context = context;
    }

    /**
     * A new helper is made only when none exists or the application context has changed;
     * getWritableDatabase creates the file and runs onCreate on first use.
     */
    public static synchronized SQLiteDatabase db(Context context) {
        if (instance == null || instance.context != context.getApplicationContext())
            instance = new FileStatusDatabase(context.getApplicationContext());
        return instance.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (rid INTEGER PRIMARY KEY, text1 TEXT, text2 TEXT, media TEXT, created_at INTEGER,"
                + " uname TEXT, uphone TEXT, uid INTEGER, c_type TEXT, status INTEGER DEFAULT 0, upload_type INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public static Cursor getFeedUploads(Context context) {
        // Sorted by created_at in ascending order, the SQL default.
        return db(context).query(TABLE, null, null, null, null, null, "created_at");
    }

    public static Cursor getUpload(int rid, Context context) {
        // The rid is passed as a string argument, so it is bound to the query, not pasted into the
        // SQL text.
        return db(context).query(TABLE, null, "rid = ?", new String[]{String.valueOf(rid)}, null, null, null);
    }

    public static void updateUpload(int rid, int status, Context context) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        db(context).update(TABLE, values, "rid = ?", new String[]{String.valueOf(rid)});
    }

    public static void deleteUpload(int rid, Context context) {
        db(context).delete(TABLE, "rid = ?", new String[]{String.valueOf(rid)});
    }
}
