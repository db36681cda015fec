/*
 * Stand-in for the host platform's DynamicObject: a property map. Names are matched without regard
 * to case; a dotted path walks into references and entry rows, "x.id" of a stored id gives the id,
 * and "x_id" gives the id of reference x.
 */
package kd.bos.dataentity.entity;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class DynamicObject {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject() {
    }

    public DynamicObject(Object id) {
        set("id", id);
    }

    public Object get(String name) {
        String key = name.trim().toLowerCase();
        if (values.containsKey(key)) {
            return values.get(key);
        }
        int dot = key.indexOf('.');
        if (dot < 0) {
            return key.endsWith("_id") ? idOf(values.get(key.substring(0, key.length() - 3))) : null;
        }
        Object ref = values.get(key.substring(0, dot));
        String rest = key.substring(dot + 1);
        if (ref instanceof DynamicObjectCollection) {
            ref = ((DynamicObjectCollection) ref).isEmpty() ? null : ((DynamicObjectCollection) ref).get(0);
        }
        if (ref instanceof DynamicObject) {
            return ((DynamicObject) ref).get(rest);
        }
        return ref instanceof Number && "id".equals(rest) ? ref : null;
    }

    public void set(String name, Object value) {
        values.put(name.trim().toLowerCase(), value);
    }

    public long getLong(String name) {
        Object value = idOf(get(name));
        return value instanceof Number ? ((Number) value).longValue() : 0L;
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public boolean getBoolean(String name) {
        return Boolean.TRUE.equals(get(name));
    }

    public DynamicObject getDynamicObject(String name) {
        Object value = get(name);
        if (value instanceof DynamicObject || value == null) {
            return (DynamicObject) value;
        }
        return ((Number) value).longValue() == 0L ? null : new DynamicObject(value);
    }

    /** The stored properties, for the stand-in store. */
    public Map<String, Object> properties() {
        return values;
    }

    /** A deep copy: references and entry rows are copied too. */
    public DynamicObject copy() {
        DynamicObject copy = new DynamicObject();
        values.forEach((key, value) -> copy.values.put(key, copyOf(value)));
        return copy;
    }

    public static Object copyOf(Object value) {
        if (value instanceof DynamicObjectCollection) {
            DynamicObjectCollection rows = new DynamicObjectCollection();
            ((DynamicObjectCollection) value).forEach(row -> rows.add(row.copy()));
            return rows;
        }
        return value instanceof DynamicObject ? ((DynamicObject) value).copy() : value;
    }

    /** The id of a reference, or the value itself. */
    public static Object idOf(Object value) {
        return value instanceof DynamicObject ? ((DynamicObject) value).get("id") : value;
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
