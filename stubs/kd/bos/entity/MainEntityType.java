/* Stand-in for the host platform (kd.bos), which can't be had here: only what this project calls. */
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MainEntityType extends DynamicObjectType {
    public MainEntityType(String name, String alias) {
        super(name, alias);
    }
}
