/* Stand-in for the ERP platform's id generator: unique, increasing long ids above 2^31. */
package kd.bos.id;

import java.util.concurrent.atomic.AtomicLong;

public class ID {
    private static final AtomicLong NEXT = new AtomicLong(4000000000L);

    public static long genLongId() {
        return NEXT.incrementAndGet();
    }
}
