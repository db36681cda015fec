/*
 * Stand-in for the host platform's QFilter: one condition on a property, tested by the stand-in
 * store. "=" and "!=" compare numbers by value and a reference by its id; "in" takes a
 * collection, an array or a single value.
 */
package kd.bos.orm.query;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public String getProperty() {
        return property;
    }

    public boolean test(DynamicObject row) {
        Object actual = norm(row.get(property));
        switch (cp) {
            case QCP.equals:
                return Objects.equals(actual, norm(value));
            case QCP.not_equals:
                return !Objects.equals(actual, norm(value));
            case QCP.in:
                return values().stream().anyMatch(item -> Objects.equals(actual, norm(item)));
            default:
                throw new UnsupportedOperationException("operator " + cp);
        }
    }

    private Collection<?> values() {
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        return value instanceof Object[] ? Arrays.asList((Object[]) value) : Collections.singleton(value);
    }

    private static Object norm(Object value) {
        Object id = DynamicObject.idOf(value);
        return id instanceof Number ? (Object) ((Number) id).longValue() : id;
    }
}
