/* Stand-in for the sibling product-data app's data stream input: a data set as the source of a stream. */
package kd.bd.mpdm.business.datastream;

import kd.bos.algo.DataSet;
import kd.bos.algo.input.DataSetInput;

public class DataStreamInput extends DataSetInput {
    private static final long serialVersionUID = 1L;

    public DataStreamInput(DataSet dataSet) {
        super(dataSet);
    }
}
