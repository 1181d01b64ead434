/* Stand-in for the ERP platform's transaction handle: a scope closed by try-with-resources. */
package kd.bos.db.tx;

public class TXHandle implements AutoCloseable {
    @Override
    public void close() {
    }
}
