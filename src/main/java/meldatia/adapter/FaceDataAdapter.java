/*
 * Keeps one ArrayList for its whole life: refresh clears it and refills it from
 * helper.select(where), so the list given to ObjectAdapter and returned by getList stays the same
 * object.
 */
package meldatia.adapter;

import android.content.Context;

import java.util.ArrayList;

import meldatia.database.GenericHelper;

/**
 * An adapter over the stored rows that match a where clause. A lazy adapter starts empty until
 * requery().
 */
public abstract class FaceDataAdapter<T> extends ObjectAdapter<T> {
    protected GenericHelper<T> helper;
    protected String where;

    public FaceDataAdapter(Context context, GenericHelper<T> helper, String where, boolean lazy) {
        super(context, new ArrayList<T>());
        this.helper = helper;
        this.where = where;
        if (!lazy)
            refresh();
    }

    /** Reloads the rows from the database into the live list. */
    public void refresh() {
        list.clear();
        list.addAll(helper.select(where));
        notifyDataSetChanged();
    }

    /**
     * Replaces the where clause used by later refreshes, then reloads.
     */
    public void requery(String where) {
        this.where = where;
        refresh();
    }
}
