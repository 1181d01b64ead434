/* Stand-in for the sibling product-data app's data stream group reduce: turns the rows of one group into result rows. */
package kd.bd.mpdm.business.datastream;

import java.io.Serializable;
import java.util.Iterator;

import kd.bos.algo.RowMeta;

public abstract class CommonGroupReduceFunction implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Called once per group with that group's rows; collects the result rows.
     */
    protected abstract void reduce(Iterator<Object[]> iterator, RowCollector collector);

    /**
     * The layout of the collected rows.
     */
    public abstract RowMeta getResultRowMeta();
}
