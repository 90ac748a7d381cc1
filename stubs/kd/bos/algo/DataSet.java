/* Stand-in for the host platform (kd.bos), which can't be had here: only what this project calls. */
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Rows of named columns; it can be read until it is closed. */
public class DataSet implements Iterable<Row>, AutoCloseable {
    private final List<Map<String, Object>> rows;
    private boolean closed;

    public DataSet(List<Map<String, Object>> rows) {
        this.rows = rows;
        Algo.opened(this);
    }

    @Override
    public Iterator<Row> iterator() {
        return openRows().stream().map(Row::new).iterator();
    }

    /** Keeps a copy of the rows under the hint's cache id, until its timeout. */
    public CachedDataSet cache(CacheHint hint) {
        CachedDataSet cached = new CachedDataSet(new ArrayList<>(openRows()), hint.getTimeout());
        Algo.putCacheDataSet(hint.getCacheId(), cached);
        return cached;
    }

    private List<Map<String, Object>> openRows() {
        if (closed) {
            throw new AlgoException("DataSet is closed");
        }
        return rows;
    }

    @Override
    public void close() {
        closed = true;
    }
}
