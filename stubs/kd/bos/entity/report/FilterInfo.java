/* Stand-in for the ERP platform's report filter: named filter items and their values. */
package kd.bos.entity.report;

import java.util.HashMap;
import java.util.Map;

public class FilterInfo {
    private final Map<String, Object> items = new HashMap<>();

    public void addFilterItem(String name, Object value) {
        items.put(name, value);
    }

    public Object getValue(String name) {
        return items.get(name);
    }
}
