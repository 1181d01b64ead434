/* Stand-in for the ERP platform's data set computing context: nothing to release in memory. */
package kd.bos.algo;

public class AlgoContext implements AutoCloseable {

    @Override
    public void close() {
    }
}
