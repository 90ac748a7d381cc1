/* Stand-in for the host platform (kd.bos), which can't be had here: only what this project calls. */
package kd.bos.algo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The cache of DataSets by cache id, and the DataSets a thread has opened. */
public class Algo {
    private static final Map<String, CachedDataSet> CACHE = new ConcurrentHashMap<>();
    private static final ThreadLocal<List<DataSet>> OPENED = ThreadLocal.withInitial(ArrayList::new);

    private Algo() {
    }

    public static Algo create(String name) {
        return new Algo();
    }

    /** Null when nothing is cached under the id or its timeout has passed. */
    public static CachedDataSet getCacheDataSet(String cacheId) {
        CachedDataSet cached = CACHE.get(cacheId);
        if (cached != null && cached.isExpired()) {
            CACHE.remove(cacheId);
            return null;
        }
        return cached;
    }

    static void putCacheDataSet(String cacheId, CachedDataSet cached) {
        CACHE.put(cacheId, cached);
    }

    public static void removeCacheDataSet(String cacheId) {
        CachedDataSet cached = CACHE.remove(cacheId);
        if (cached != null) {
            cached.release();
        }
    }

    static void opened(DataSet dataSet) {
        OPENED.get().add(dataSet);
    }

    /** Closes every DataSet this thread has opened. */
    public static void closeAllDataSet() {
        OPENED.get().forEach(DataSet::close);
        OPENED.get().clear();
    }
}
