/* Stand-in for the sibling product-data app's data stream environment: makes streams of data set inputs and keeps the outputs registered on it until commit runs them, in order, in the caller's thread. */
package kd.bd.mpdm.business.datastream;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import kd.bos.algo.Input;
import kd.bos.algo.RowMeta;
import kd.bos.algo.input.DataSetInput;

public class ExecutionEnvironment {
    private final List<Runnable> outputs = new ArrayList<>();

    /**
     * One stream of the rows of all inputs (DataStreamInput or DataSetInput), laid out as the first; the inputs are not consumed.
     */
    public DataStream fromInputs(Input[] inputs) {
        RowMeta rowMeta = null;
        List<Object[]> rows = new ArrayList<>();
        for (Input input : inputs) {
            DataStream stream = DataStream.of(((DataSetInput) input).getDataSet());
            rowMeta = rowMeta == null ? stream.getRowMeta() : rowMeta;
            rows.addAll(stream.rows);
        }
        return new DataStream(rowMeta, rows);
    }

    /**
     * Registers an output that gets the stream's rows at commit.
     */
    public void output(DataStream stream, Consumer<List<Object[]>> sink) {
        outputs.add(() -> sink.accept(stream.rows));
    }

    /**
     * Runs the registered outputs once; they run in this thread, so the time limit is not needed.
     */
    public void commit(long timeout, TimeUnit unit) {
        outputs.forEach(Runnable::run);
        outputs.clear();
    }
}
