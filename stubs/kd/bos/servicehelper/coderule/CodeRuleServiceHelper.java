/* Stand-in for the ERP platform's code rule service: a new number per call, counted per entity. */
package kd.bos.servicehelper.coderule;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;

public class CodeRuleServiceHelper {
    private static final Map<String, AtomicLong> COUNTERS = new ConcurrentHashMap<>();

    /**
     * E.g. "PDM_BOM_ECO-000001", then "PDM_BOM_ECO-000002".
     */
    public static String getNumber(String entity, DynamicObject dataEntity, String orgId) {
        long next = COUNTERS.computeIfAbsent(entity, e -> new AtomicLong()).incrementAndGet();
        return String.format("%s-%06d", entity.toUpperCase(), next);
    }
}
