/* Stand-in for the host platform (kd.bos), which can't be had here: only what this project calls. */
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/** The type of an entry's rows. */
public class EntryType extends DynamicObjectType {
    public EntryType(String name, String alias) {
        super(name, alias);
    }
}
