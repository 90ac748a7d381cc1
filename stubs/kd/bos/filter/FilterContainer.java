/* Stand-in for the host platform (kd.bos), which can't be had here: only what this project calls. */
package kd.bos.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

/** A list's filter container: the QFilters of the applied filter scheme. */
public class FilterContainer {
    private final Context context = new Context();

    public Context getContext() {
        return context;
    }

    public static class Context {
        private final FilterParameter clientQueryFilterParameter = new FilterParameter();

        public FilterParameter getClientQueryFilterParameter() {
            return clientQueryFilterParameter;
        }
    }

    public static class FilterParameter {
        private final List<QFilter> qFilters = new ArrayList<>();

        public List<QFilter> getQFilters() {
            return qFilters;
        }
    }
}
