/* Stand-in for the host platform (kd.bos), which can't be had here: only what this project calls. */
package kd.bos.entity.filter;

import java.util.List;

/** One key of a cached filter row, such as "FieldName" or "Value", with its values. */
public class FilterKeyValue {
    private String key;
    private List<Object> value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public List<Object> getValue() {
        return value;
    }

    public void setValue(List<Object> value) {
        this.value = value;
    }
}
