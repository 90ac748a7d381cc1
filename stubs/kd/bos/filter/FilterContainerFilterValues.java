/* Stand-in for the host platform (kd.bos), which can't be had here: only what this project calls. */
package kd.bos.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.filter.FilterKeyValueCollection;

/** The filter values a filter container caches, read back from their JSON. */
public class FilterContainerFilterValues {
    private FilterValues otherFilterValues = new FilterValues();

    public static FilterContainerFilterValues deSerialize(String json) {
        return SerializationUtils.fromJsonString(json, FilterContainerFilterValues.class);
    }

    public FilterValues getOtherFilterValues() {
        return otherFilterValues;
    }

    public void setOtherFilterValues(FilterValues otherFilterValues) {
        this.otherFilterValues = otherFilterValues;
    }

    public static class FilterValues {
        private List<FilterKeyValueCollection> filterValueCollection = new ArrayList<>();

        public List<FilterKeyValueCollection> getFilterValueCollection() {
            return filterValueCollection;
        }

        public void setFilterValueCollection(List<FilterKeyValueCollection> filterValueCollection) {
            this.filterValueCollection = filterValueCollection;
        }
    }
}
