/* Stand-in for the host platform (kd.bos), which can't be had here: only what this project calls. */
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.function.Function;

/** A condition "property cp value", joined left to right with the filters nested by and/or. */
public class QFilter {
    private String property;
    private final String cp;
    private final Object value;
    private final boolean isExpressValue;
    private final List<QFilterNest> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this(property, cp, value, false);
    }

    /** With isExpressValue the value names another field of the same record. */
    public QFilter(String property, String cp, Object value, boolean isExpressValue) {
        this.property = property;
        this.cp = cp;
        this.value = value;
        this.isExpressValue = isExpressValue;
    }

    public QFilter and(QFilter filter) {
        nests.add(new QFilterNest("and", filter));
        return this;
    }

    public QFilter or(QFilter filter) {
        nests.add(new QFilterNest("or", filter));
        return this;
    }

    public String getProperty() {
        return property;
    }

    public void __setProperty(String property) {
        this.property = property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    public List<QFilterNest> getNests(boolean includeChildren) {
        return nests;
    }

    /** Whether a record, read through the getter by field name, passes this filter. */
    public boolean test(Function<String, Object> getter) {
        boolean result = compare(getter.apply(property), isExpressValue ? getter.apply((String) value) : value);
        for (QFilterNest nest : nests) {
            result = "and".equals(nest.op) ? result && nest.filter.test(getter) : result || nest.filter.test(getter);
        }
        return result;
    }

    private boolean compare(Object field, Object target) {
        switch (cp) {
            case "=":
                return same(field, target);
            case "!=":
                return !same(field, target);
            case "in":
                Collection<?> targets = target instanceof Collection ? (Collection<?>) target : Arrays.asList((Object[]) target);
                return targets.stream().anyMatch(one -> same(field, one));
            default:
                if (field == null || target == null) {
                    return false;
                }
                int order = order(field, target);
                return "<".equals(cp) ? order < 0 : "<=".equals(cp) ? order <= 0 : ">".equals(cp) ? order > 0 : order >= 0;
        }
    }

    /** Numbers and dates by their order, anything else as text, so '1', "1" and 1 agree. */
    private static boolean same(Object field, Object target) {
        if (field == null || target == null) {
            return field == target;
        }
        return order(field, target) == 0;
    }

    private static int order(Object field, Object target) {
        if (field instanceof Number && target instanceof Number) {
            return Double.compare(((Number) field).doubleValue(), ((Number) target).doubleValue());
        }
        if (field instanceof Date && target instanceof Date) {
            return ((Date) field).compareTo((Date) target);
        }
        return String.valueOf(field).compareTo(String.valueOf(target));
    }

    public String toSerializedString() {
        return toString();
    }

    @Override
    public String toString() {
        Object shown = value instanceof Object[] ? Arrays.asList((Object[]) value)
                : value instanceof Date ? String.format("%tF %<tT", value) : value;
        StringBuilder text = new StringBuilder(property + " " + cp + " " + shown);
        nests.forEach(nest -> text.append(" ").append(nest.op).append(" (").append(nest.filter).append(")"));
        return nests.isEmpty() ? text.toString() : "(" + text + ")";
    }

    public static class QFilterNest {
        private final String op;
        private final QFilter filter;

        QFilterNest(String op, QFilter filter) {
            this.op = op;
            this.filter = filter;
        }

        public QFilter getFilter() {
            return filter;
        }
    }
}
