/* Stand-in for the host platform (kd.bos), which can't be had here: only what this project calls. */
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/** A form's data model over one DynamicObject. */
public class DataModel {
    private final DynamicObject dataEntity;

    public DataModel(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    public DynamicObjectType getDataEntityType() {
        return dataEntity.getDataEntityType();
    }

    public Object getValue(String name) {
        return dataEntity.get(name);
    }

    public void setValue(String name, Object value) {
        dataEntity.set(name, value);
    }
}
