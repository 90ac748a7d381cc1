/* Stand-in for the host platform (kd.bos), which can't be had here: only what this project calls. */
package kd.bos.dataentity.resource;

public class ResManager {
    /** Returns the given text: no other language is loaded here. */
    public static String loadKDString(String text, String key, String project, Object... args) {
        return text;
    }
}
