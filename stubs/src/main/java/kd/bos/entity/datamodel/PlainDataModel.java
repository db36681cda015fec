/*
 * Stand-in data model for the host's part to hand in: header fields and entry rows in maps.
 */
package kd.bos.entity.datamodel;

import java.util.HashMap;
import java.util.Map;

public class PlainDataModel implements IDataModel {
    private final Map<String, Object> values = new HashMap<>();
    private final Map<Integer, Map<String, Object>> rows = new HashMap<>();

    @Override
    public void setValue(String field, Object value) {
        values.put(field, value);
    }

    @Override
    public void setValue(String field, Object value, int rowIndex) {
        rows.computeIfAbsent(rowIndex, index -> new HashMap<>()).put(field, value);
    }

    public Object getValue(String field) {
        return values.get(field);
    }

    public Object getValue(String field, int rowIndex) {
        return rows.getOrDefault(rowIndex, new HashMap<>()).get(field);
    }
}
