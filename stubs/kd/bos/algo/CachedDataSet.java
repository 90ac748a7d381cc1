/* Stand-in for the host platform (kd.bos), which can't be had here: only what this project calls. */
package kd.bos.algo;

import java.util.List;
import java.util.Map;

public class CachedDataSet {
    private final List<Map<String, Object>> rows;
    private final long expiresAt;
    private boolean released;

    CachedDataSet(List<Map<String, Object>> rows, long timeout) {
        this.rows = rows;
        this.expiresAt = System.currentTimeMillis() + timeout;
    }

    boolean isExpired() {
        return System.currentTimeMillis() > expiresAt;
    }

    /** Removed from the cache: its rows are gone for every holder. */
    void release() {
        released = true;
    }

    /** A new DataSet over the cached rows. */
    public DataSet toDataSet(Algo algo, boolean closeCache) {
        if (released) {
            throw new AlgoException("cached DataSet is released");
        }
        return new DataSet(rows);
    }
}
