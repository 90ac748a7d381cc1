/* Stand-in for the host platform (kd.bos), which can't be had here: only what this project calls. */
package kd.bos.context;

/** The current request: the user the host has signed in. */
public class RequestContext {
    private static final RequestContext CURRENT = new RequestContext();
    private long currUserId;

    public static RequestContext get() {
        return CURRENT;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }
}
