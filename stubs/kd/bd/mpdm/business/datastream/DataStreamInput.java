/* Stand-in for the sibling product-data app's data stream input: a data set as the source of a stream. */
package kd.bd.mpdm.business.datastream;

import kd.bos.algo.DataSet;
import kd.bos.algo.Input;

public class DataStreamInput implements Input {
    private static final long serialVersionUID = 1L;

    private final transient DataSet dataSet;

    public DataStreamInput(DataSet dataSet) {
        this.dataSet = dataSet;
    }

    DataSet getDataSet() {
        return dataSet;
    }
}
