/*
 * Copies the array's entries into a list once, at construction, so later changes to the array are
 * not shown.
 */
package meldatia.adapter;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * An adapter over the objects of a JSON array.
 */
public abstract class JSONAdapter extends ObjectAdapter<JSONObject> {

    public JSONAdapter(Context context, JSONArray array) {
        super(context, toList(array));
    }

    private static List<JSONObject> toList(JSONArray array) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (int i = 0; i < array.length(); i++)
            list.add(array.optJSONObject(i));
        return list;
    }
}
