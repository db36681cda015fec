/*
 * Stand-in for the host platform's code rule service: one new number per object, in order,
 * unique and rising per entity.
 */
package kd.bos.servicehelper.coderule;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;

public class CodeRuleServiceHelper {
    private static final Map<String, AtomicLong> LAST_NUMBERS = new ConcurrentHashMap<>();

    public static List<String> getNumbers(String entityNumber, List<DynamicObject> objects) {
        AtomicLong last = LAST_NUMBERS.computeIfAbsent(entityNumber, key -> new AtomicLong());
        return objects.stream().map(object -> String.format("%s-%08d", entityNumber, last.incrementAndGet()))
                .collect(Collectors.toList());
    }
}
