/* Stand-in for the host platform (kd.bos), which can't be had here: only what this project calls. */
package kd.bos.algo;

import java.util.Map;

/** One row of a DataSet, by column alias. */
public class Row {
    private final Map<String, Object> values;

    Row(Map<String, Object> values) {
        this.values = values;
    }

    public Object get(String column) {
        if (!values.containsKey(column)) {
            throw new AlgoException("no column " + column);
        }
        return values.get(column);
    }

    public String getString(String column) {
        Object value = get(column);
        return value == null ? null : value.toString();
    }
}
