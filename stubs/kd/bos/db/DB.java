/* Stand-in for the host platform (kd.bos), which can't be had here: only what this project calls. */
package kd.bos.db;

import java.util.concurrent.atomic.AtomicLong;

public class DB {
    private static final AtomicLong NEXT_ID = new AtomicLong(100000L);

    /** A new id, unique in this process, for a row of the given table. */
    public static long genLongId(String tableName) {
        return NEXT_ID.incrementAndGet();
    }
}
