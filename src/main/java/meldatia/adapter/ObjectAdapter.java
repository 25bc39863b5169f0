/*
 * Base list adapter: subclasses build a row view once and fill it for each position, and getView
 * picks which to call by whether the list handed it a view to reuse.
 */
package meldatia.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import org.json.JSONException;

import java.util.List;

/**
 * A list adapter over a List: a row is made once by createRowView and filled by fillRowView each
 * time it shows (also when a row view is reused).
 */
public abstract class ObjectAdapter<T> extends BaseAdapter {
    protected Context context;
    protected List<T> list;

    public ObjectAdapter(Context context, List<T> list) {
        this.context = context;
        this.list = list;
    }

    public abstract View createRowView(int index, T item);

    /**
     * A reused view still shows its last item, so this method must set every part of the view that
     * depends on the item.
     */
    public abstract void fillRowView(int index, View view, T item) throws JSONException;

    /** Called by the list's owner when a row is clicked. */
    public void onClickItem(int index, View view, T item) {
    }

    public int getCount() {
        return list.size();
    }

    public T getItem(int index) {
        return list.get(index);
    }

    public long getItemId(int index) {
        return index;
    }

    public View getView(int index, View convertView, ViewGroup parent) {
        T item = getItem(index);
        View view = convertView != null ? convertView : createRowView(index, item);
        try {
            fillRowView(index, view, item);
        } catch (JSONException ex) {
            Log.e("meldatia", null, ex);
        }
        return view;
    }

    /** The live list the adapter shows. */
    public List<T> getList() {
        return list;
    }

    public <V extends View> V findView(View root, String tag, Class<V> cls) {
        // Finds a view by its tag; a view of another class makes the cast throw
        // ClassCastException, and a missing tag gives null.
        return cls.cast(root.findViewWithTag(tag));
    }
}
