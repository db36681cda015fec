/*
 * Stand-in for the HR platform's HRBaseServiceHelper: one in-memory store shared by all helpers,
 * keyed by table. A bill entity shares the table of its base entity (BASE_ENTITIES). Reads give
 * copies; only save and updateDatas write. A field "x.y" where x is an entry collection, in a
 * select list or a filter, gives one row per entry row, as a join does.
 */
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;

public class HRBaseServiceHelper {
    /** Bill entity -> the base entity whose table it shares, as the platform's metadata declares. */
    private static final Map<String, String> BASE_ENTITIES = new HashMap<>();
    private static final AtomicLong IDS = new AtomicLong(100000L);
    private static Map<String, Map<Long, DynamicObject>> tables = new HashMap<>();

    static {
        BASE_ENTITIES.put("talp_entrypoolbill", "talp_entryexitpoolbase");
        BASE_ENTITIES.put("talp_exitpoolbill", "talp_entryexitpoolbase");
        BASE_ENTITIES.put("talp_bentrypoolbill", "talp_bentryexitpoolbase");
        BASE_ENTITIES.put("talp_bexitpoolbill", "talp_bentryexitpoolbase");
        BASE_ENTITIES.put("talp_talentrecommend", "talp_recommendbasebill");
    }

    private final String table;

    public HRBaseServiceHelper(String entityNumber) {
        this.table = BASE_ENTITIES.getOrDefault(entityNumber, entityNumber);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        List<String> names = Arrays.stream(filters).map(QFilter::getProperty).collect(Collectors.toList());
        return rows().filter(row -> !join(row, names, filters).isEmpty())
                .map(DynamicObject::copy).toArray(DynamicObject[]::new);
    }

    public DynamicObject[] loadDynamicObjectArray(Object[] ids) {
        return loadDynamicObjectArray(new QFilter[]{new QFilter("id", QCP.in, ids)});
    }

    public DynamicObject[] query(String fields, QFilter[] filters) {
        List<String> names = Arrays.stream(fields.split(",")).map(String::trim).collect(Collectors.toList());
        List<String> joinedNames = Stream.concat(names.stream(), Arrays.stream(filters).map(QFilter::getProperty))
                .collect(Collectors.toList());
        return rows().flatMap(row -> join(row, joinedNames, filters).stream()).map(row -> {
            DynamicObject selected = new DynamicObject(row.get("id"));
            names.forEach(name -> selected.set(name, DynamicObject.copyOf(row.get(name))));
            return selected;
        }).toArray(DynamicObject[]::new);
    }

    public DynamicObject[] queryOriginalArray(String fields, QFilter[] filters) {
        return query(fields, filters);
    }

    public DynamicObject queryOriginalOne(QFilter filter) {
        return queryOriginalOne("id", new QFilter[]{filter});
    }

    public DynamicObject queryOriginalOne(String fields, Object id) {
        return queryOriginalOne(fields, new QFilter[]{new QFilter("id", QCP.equals, id)});
    }

    private DynamicObject queryOriginalOne(String fields, QFilter[] filters) {
        DynamicObject[] found = query(fields, filters);
        return found.length == 0 ? null : found[0];
    }

    public boolean isExists(QFilter[] filters) {
        return query("id", filters).length > 0;
    }

    /** Stores a row of id 0 under a new id (set on the object too) and merges the others. */
    public DynamicObject[] save(DynamicObject[] objects) {
        for (DynamicObject object : objects) {
            if (object.getLong("id") == 0L) {
                object.set("id", IDS.incrementAndGet());
            }
        }
        return updateDatas(objects);
    }

    /** Merges the properties each object carries into the stored row of its id. */
    public DynamicObject[] updateDatas(DynamicObject[] objects) {
        Map<Long, DynamicObject> rows = tables.computeIfAbsent(table, key -> new LinkedHashMap<>());
        for (DynamicObject object : objects) {
            DynamicObject copy = object.copy();
            DynamicObject stored = rows.computeIfAbsent(copy.getLong("id"), id -> new DynamicObject());
            stored.properties().putAll(copy.properties());
        }
        return objects;
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(0L);
    }

    private Stream<DynamicObject> rows() {
        return tables.getOrDefault(table, new HashMap<>()).values().stream();
    }

    /** The row once per entry row of each entry collection named, kept where every filter holds. */
    private static List<DynamicObject> join(DynamicObject row, List<String> names, QFilter[] filters) {
        List<DynamicObject> joined = new ArrayList<>();
        joined.add(row);
        for (String name : names) {
            if (!name.contains(".")) {
                continue;
            }
            String entry = name.substring(0, name.indexOf('.'));
            List<DynamicObject> next = new ArrayList<>();
            for (DynamicObject item : joined) {
                Object value = item.get(entry);
                if (!(value instanceof DynamicObjectCollection)) {
                    next.add(item);
                    continue;
                }
                for (DynamicObject entryRow : (DynamicObjectCollection) value) {
                    DynamicObject copy = item.copy();
                    copy.set(entry, entryRow);
                    next.add(copy);
                }
            }
            joined = next;
        }
        joined.removeIf(item -> !Arrays.stream(filters).allMatch(filter -> filter.test(item)));
        return joined;
    }

    /** A deep copy of the whole store, taken by a transaction handle. */
    public static Map<String, Map<Long, DynamicObject>> snapshot() {
        return copyOf(tables);
    }

    /** Puts the store back as the snapshot holds it. */
    public static void restore(Map<String, Map<Long, DynamicObject>> snapshot) {
        tables = copyOf(snapshot);
    }

    private static Map<String, Map<Long, DynamicObject>> copyOf(Map<String, Map<Long, DynamicObject>> source) {
        Map<String, Map<Long, DynamicObject>> copy = new HashMap<>();
        source.forEach((name, rows) -> {
            Map<Long, DynamicObject> rowsCopy = new LinkedHashMap<>();
            rows.forEach((id, row) -> rowsCopy.put(id, row.copy()));
            copy.put(name, rowsCopy);
        });
        return copy;
    }
}
