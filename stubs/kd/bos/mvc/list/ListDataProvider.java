/* Stand-in for the host platform (kd.bos), which can't be had here: only what this project calls. */
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

/** Gives a list its rows; the host hands it the list's filters first. */
public abstract class ListDataProvider {
    private List<QFilter> qFilters = new ArrayList<>();

    public List<QFilter> getQFilters() {
        return qFilters;
    }

    public void setQFilters(List<QFilter> qFilters) {
        this.qFilters = qFilters;
    }

    public abstract DynamicObjectCollection getData(int start, int limit);
}
