/* Stand-in for the host platform (kd.bos), which can't be had here: only what this project calls. */
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

/** One cached filter row. */
public class FilterKeyValueCollection {
    private List<FilterKeyValue> filterKeyValues = new ArrayList<>();

    public List<FilterKeyValue> getFilterKeyValues() {
        return filterKeyValues;
    }

    public void setFilterKeyValues(List<FilterKeyValue> filterKeyValues) {
        this.filterKeyValues = filterKeyValues;
    }
}
