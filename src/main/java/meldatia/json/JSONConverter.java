/*
 * Fills a new instance of a class from a JSONObject by matching each instance field, inherited
 * ones included, to the key of the same name. toObject and toList call each other, so a List field
 * of objects is built element by element with the same rules, to any depth. Example:
 * {"id":7,"done":1} on a class with a String id and a boolean done gives id "7" and done true.
 */
package meldatia.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds objects from JSON by field name. String fields take any value as text, int, long and
 * boolean fields their JSON value (a boolean also from a number, non-zero being true), List fields
 * a JSON array of objects of the list's element type. Keys without a field and null values are
 * skipped; a value that does not fit its field throws JSONException.
 */
public class JSONConverter {

    public static <T> T toObject(JSONObject json, Class<T> type) throws JSONException {
        try {
            T item = type.getDeclaredConstructor().newInstance();
            // The class's own fields come first, then each superclass's, up to Object.
            for (Class<?> c = type; c != Object.class; c = c.getSuperclass())
                for (Field f : c.getDeclaredFields()) {
                    String key = f.getName();
                    // isNull is true both for a missing key and for JSON null, so in either case
                    // the field keeps its constructor default.
                    if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic() || json.isNull(key))
                        continue;
                    f.setAccessible(true);
                    Object v = json.get(key);
                    Class<?> t = f.getType();
                    // String.valueOf takes any value: 5 becomes "5" and a nested object becomes
                    // its JSON text. getInt and getLong coerce, so 3.9 gives 3 and "12" gives 12,
                    // while other text throws. getBoolean accepts true and false or the strings
                    // "true" and "false". A List is filled only from an array, with the element
                    // class taken from the field's generic parameter. Fields of other types, and a
                    // List whose value is not an array, stay unset.
                    if (t == String.class)
                        f.set(item, String.valueOf(v));
                    else if (t == int.class)
                        f.setInt(item, json.getInt(key));
                    else if (t == long.class)
                        f.setLong(item, json.getLong(key));
                    else if (t == boolean.class)
                        f.setBoolean(item, v instanceof Number ? ((Number) v).intValue() != 0 : json.getBoolean(key));
                    else if (t == List.class && v instanceof JSONArray)
                        f.set(item, toList((JSONArray) v,
                                (Class<?>) ((ParameterizedType) f.getGenericType()).getActualTypeArguments()[0]));
                }
            return item;
        } catch (ReflectiveOperationException e) {
            // Also reached when the target class has no no-arg constructor.
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Every element must be an object: getJSONObject throws JSONException on anything else, such
     * as a number in the array.
     */
    private static <E> List<E> toList(JSONArray array, Class<E> type) throws JSONException {
        List<E> list = new ArrayList<E>();
        for (int i = 0; i < array.length(); i++)
            list.add(toObject(array.getJSONObject(i), type));
        return list;
    }
}
