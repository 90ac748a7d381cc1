/* Stand-in for the host platform (kd.bos), which can't be had here: only what this project calls. */
package kd.bos.orm.util;

public class StringUtils {
    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
