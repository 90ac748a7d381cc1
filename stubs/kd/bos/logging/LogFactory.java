/* Stand-in for the host platform (kd.bos), which can't be had here: only what this project calls. */
package kd.bos.logging;

public class LogFactory {
    public static Log getLog(Class<?> type) {
        return new Log(type.getSimpleName());
    }
}
