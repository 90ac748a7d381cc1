/* Stand-in for the host platform (kd.bos), which can't be had here: only what this project calls. */
package kd.bos.dataentity.entity;

/** A text in the current language only. */
public class LocaleString implements ILocaleString {
    private final String value;

    public LocaleString(String value) {
        this.value = value;
    }

    @Override
    public String getLocaleValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
