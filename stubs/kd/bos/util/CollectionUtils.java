/* Stand-in for the host platform (kd.bos), which can't be had here: only what this project calls. */
package kd.bos.util;

import java.util.Collection;

public class CollectionUtils {
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
