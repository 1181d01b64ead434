/* Stand-in for the ERP platform's transaction scopes; the stand-in store has no transactions to suspend. */
package kd.bos.db.tx;

public class TX {
    public static TXHandle notSupported(String name) {
        return new TXHandle();
    }
}
