/*
 * Opens a named app database once per process and hands out the shared handle for raw queries,
 * statements and deletes. The static map, keyed by file path, lets later constructions reuse a
 * handle that is still open, and replaces a closed one with a fresh handle.
 */
package meldatia.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.HashMap;
import java.util.Map;

/**
 * One SQLite database of the app, by name. All FaceData of one name share one open database, so
 * a transaction begun through one of them covers what the others do on the same thread.
 */
public class FaceData {
    /**
     * Guarded by its own lock. Keys are absolute database paths, so two names that resolve to one
     * file share an entry.
     */
    private static final Map<String, SQLiteDatabase> OPEN = new HashMap<String, SQLiteDatabase>();
    protected SQLiteDatabase db;

    public FaceData(Context context, String dbName) {
        String path = context.getDatabasePath(dbName).getAbsolutePath();
        synchronized (OPEN) {
            db = OPEN.get(path);
            if (db == null || !db.isOpen()) {
                // Opened on the application context, so the handle does not hold on to the caller,
                // which may be an activity.
                db = context.getApplicationContext().openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
                OPEN.put(path, db);
            }
        }
    }

    public SQLiteDatabase getDatabase() {
        return db;
    }

    /**
     * The caller owns the returned cursor and must close it.
     */
    public Cursor query(String sql) {
        return db.rawQuery(sql, null);
    }

    public void exec(String sql) {
        db.execSQL(sql);
    }

    /**
     * Deletes the rows of table that match where ("where ..."); returns how many.
     */
    public int delete(String table, String where) {
        // With where "" every row of the table is deleted. The statement is closed in finally even
        // when the delete throws.
        SQLiteStatement st = db.compileStatement("delete from " + table + " " + where);
        try {
            return st.executeUpdateDelete();
        } finally {
            st.close();
        }
    }
}
