/*
 * Maps a class to a table by reflection. The constructor collects the instance fields and issues a
 * CREATE TABLE from them. The same field list then drives two steps: read fills a new object
 * column by column, and values turns an object into ContentValues for insert and update. All SQL
 * goes through the shared FaceData.
 */
package meldatia.database;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Stores objects of one class in the table named after the class, one column per field: int,
 * long and boolean fields as INTEGER (booleans 0/1), the others as TEXT. The table is created when
 * missing. Rows are matched to objects by the String field "id".
 */
public class GenericHelper<T> {
    protected FaceData fd;
    protected Class<T> type;
    protected String table;
    /**
     * Fixed at construction; its order is the column order of the created table.
     */
    protected List<Field> fields = new ArrayList<Field>();

    public GenericHelper(FaceData fd, Class<T> type) {
        this.fd = fd;
        this.type = type;
        table = type.getSimpleName();
        StringBuilder sql = new StringBuilder();
        // Walks up to Object, so inherited fields become columns too, after the class's own
        // fields; static and compiler-added fields are left out.
        for (Class<?> c = type; c != Object.class; c = c.getSuperclass())
            for (Field f : c.getDeclaredFields())
                if (!Modifier.isStatic(f.getModifiers()) && !f.isSynthetic()) {
                    f.setAccessible(true);
                    fields.add(f);
                    sql.append(sql.length() == 0 ? "" : ", ").append(f.getName()).append(isInteger(f) ? " INTEGER" : " TEXT");
                }
        // IF NOT EXISTS leaves an existing table as it is. A field added to the class later then
        // has no column: read leaves that field at its default, and insert returns -1.
        fd.exec("CREATE TABLE IF NOT EXISTS " + table + " (" + sql + ")");
    }

    private static boolean isInteger(Field f) {
        Class<?> t = f.getType();
        return t == int.class || t == long.class || t == boolean.class;
    }

    /**
     * The rows that match where ("" or "where ...", which may end with "order by ...").
     */
    public List<T> select(String where) {
        List<T> list = new ArrayList<T>();
        // where is appended as given: "" selects every row, and "where id='7'" selects that id.
        Cursor c = fd.query("select * from " + table + " " + where);
        try {
            while (c.moveToNext())
                list.add(read(c));
        } finally {
            c.close();
        }
        return list;
    }

    /**
     * The first row that matches where, or null.
     */
    public T selectSingle(String where) {
        List<T> list = select(where);
        return list.isEmpty() ? null : list.get(0);
    }

    public long insert(T item) {
        // Returns the new row id, or -1 when the insert fails. The table has no key, so inserting
        // the same id twice gives two rows.
        return fd.getDatabase().insert(table, null, values(item));
    }

    /**
     * Writes item over the rows with its id; returns how many.
     */
    public int update(T item) {
        ContentValues cv = values(item);
        // Matches on the text form of the item's id. When no row has that id it returns 0 and
        // inserts nothing.
        return fd.getDatabase().update(table, cv, "id=?", new String[] { cv.getAsString("id") });
    }

    private T read(Cursor c) {
        try {
            T item = type.getDeclaredConstructor().newInstance();
            for (Field f : fields) {
                int i = c.getColumnIndex(f.getName());
                // When the column is missing or holds SQL NULL, the field keeps what the no-arg
                // constructor gave it.
                if (i < 0 || c.isNull(i))
                    continue;
                Class<?> t = f.getType();
                // Uses the same type split as isInteger; any other field is set from the column as
                // a String.
                if (t == int.class)
                    f.setInt(item, c.getInt(i));
                else if (t == long.class)
                    f.setLong(item, c.getLong(i));
                else if (t == boolean.class)
                    f.setBoolean(item, c.getInt(i) != 0);
                else
                    f.set(item, c.getString(i));
            }
            return item;
        } catch (ReflectiveOperationException e) {
            // A class without a usable no-arg constructor ends up here.
            throw new IllegalStateException(e);
        }
    }

    private ContentValues values(T item) {
        ContentValues cv = new ContentValues();
        try {
            for (Field f : fields) {
                Object v = f.get(item);
                // Boolean is tested before Number, so true is stored as 1 and false as 0. int and
                // long are widened to long, anything else is stored by toString, and null becomes
                // SQL NULL.
                if (v instanceof Boolean)
                    cv.put(f.getName(), (Boolean) v ? 1 : 0);
                else if (v instanceof Number)
                    cv.put(f.getName(), ((Number) v).longValue());
                else
                    cv.put(f.getName(), v == null ? null : v.toString());
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return cv;
    }
}
