/* Stand-in for the host platform (kd.bos), which can't be had here: only what this project calls. */
package kd.bos.algo;

public class CacheHint {
    private String cacheId;
    private long timeout;

    public String getCacheId() {
        return cacheId;
    }

    public void setCacheId(String cacheId) {
        this.cacheId = cacheId;
    }

    /** In milliseconds. */
    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }
}
