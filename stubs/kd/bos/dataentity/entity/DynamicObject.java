/* Stand-in for the host platform (kd.bos), which can't be had here: only what this project calls. */
package kd.bos.dataentity.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;

public class DynamicObject {
    private final DynamicObjectType type;
    private final Map<String, Object> values = new HashMap<>();
    private DynamicObject parent;

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    /** Follows a dotted path such as "activityins.id" through referenced objects; null on a missing link. */
    public Object get(String name) {
        int dot = name.indexOf('.');
        if (dot > 0) {
            Object link = get(name.substring(0, dot));
            return link instanceof DynamicObject ? ((DynamicObject) link).get(name.substring(dot + 1)) : null;
        }
        Object value = values.get(name);
        if (value == null) {
            // a declared entry or multi-basedata property yields its collection, made on first read
            IDataEntityProperty prop = type.getProperties().get(name);
            if (prop instanceof EntryProp) {
                value = new DynamicObjectCollection(this);
            } else if (prop instanceof MulBasedataProp) {
                value = new MulBasedataDynamicObjectCollection(((MulBasedataProp) prop).getItemType());
            }
            if (value != null) {
                values.put(name, value);
            }
        }
        return value;
    }

    public void set(String name, Object value) {
        values.put(name, value);
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    public long getLong(String name) {
        Object value = get(name);
        if (value == null) {
            return 0L;
        }
        return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString());
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    /** The object whose entry holds this row; null outside an entry. */
    public Object getParent() {
        return parent;
    }

    void setParent(DynamicObject parent) {
        this.parent = parent;
    }

    public Object getPkValue() {
        return get("id");
    }

    /** A copy with its own value map; referenced objects are shared. */
    public DynamicObject copy() {
        DynamicObject copy = new DynamicObject(type);
        copy.values.putAll(values);
        return copy;
    }

    @Override
    public String toString() {
        return type.getName() + new TreeMap<>(values);
    }
}
