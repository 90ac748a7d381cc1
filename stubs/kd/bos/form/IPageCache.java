/* Stand-in for the host platform (kd.bos), which can't be had here: only what this project calls. */
package kd.bos.form;

public interface IPageCache {
    String get(String key);

    void put(String key, String value);

    void remove(String key);
}
