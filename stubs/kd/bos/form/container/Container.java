/* Stand-in for the host platform (kd.bos), which can't be had here: only what this project calls. */
package kd.bos.form.container;

public class Container {
    private final String key;

    public Container(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
