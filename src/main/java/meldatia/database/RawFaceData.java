/*
 * Adds explicit transactions to FaceData. The handle is shared by name, so writes through any
 * FaceData on the same thread between startEdit and endEdit join the transaction. Pair the calls
 * as startEdit, the work, then endEdit, with cancelEdit in a finally.
 */
package meldatia.database;

import android.content.Context;

/**
 * A FaceData whose edits between startEdit and endEdit are written in one transaction.
 */
public class RawFaceData extends FaceData {
    protected boolean exclusive;

    /**
     * @param exclusive whether the transaction locks the database against other connections
     */
    public RawFaceData(Context context, String dbName, boolean exclusive) {
        super(context, dbName);
        this.exclusive = exclusive;
    }

    public void startEdit() {
        if (exclusive)
            db.beginTransaction();
        else
            db.beginTransactionNonExclusive();
    }

    /**
     * Commits what was done since startEdit.
     */
    public void endEdit() {
        // Without an open transaction from startEdit this throws, as there is nothing to mark
        // successful.
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Ends an edit that endEdit did not commit, undoing what was done since startEdit; does
     * nothing when no edit is open.
     */
    public void cancelEdit() {
        // After a successful endEdit no transaction is left, so calling this from a finally is
        // harmless.
        if (db.inTransaction())
            db.endTransaction();
    }
}
