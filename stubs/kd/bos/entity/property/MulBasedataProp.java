/* Stand-in for the host platform (kd.bos), which can't be had here: only what this project calls. */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/** A multi-select basedata field; its rows are of the item type. */
public class MulBasedataProp extends DynamicProperty {
    private final DynamicObjectType itemType;

    public MulBasedataProp(String name, String displayName, DynamicObjectType itemType) {
        super(name, displayName);
        this.itemType = itemType;
    }

    public DynamicObjectType getItemType() {
        return itemType;
    }
}
