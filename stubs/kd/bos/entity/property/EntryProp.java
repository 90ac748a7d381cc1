/* Stand-in for the host platform (kd.bos), which can't be had here: only what this project calls. */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/** An entry: a collection of rows, named as the entry type of its rows. */
public class EntryProp extends DynamicProperty {
    public EntryProp(String name, String displayName) {
        super(name, displayName);
    }
}
