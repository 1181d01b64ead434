/* Stand-in for the sibling product-data app's data stream row collector: gathers the rows a group reduce emits. */
package kd.bd.mpdm.business.datastream;

import java.util.ArrayList;
import java.util.List;

public class RowCollector {
    final List<Object[]> rows = new ArrayList<>();

    public void collect(Object[] values) {
        rows.add(values);
    }
}
