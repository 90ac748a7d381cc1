/* Stand-in for the host platform (kd.bos), which can't be had here: only what this project calls. */
package kd.bos.dataentity.entity;

import java.util.ArrayList;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
    private final DynamicObject parent;

    public DynamicObjectCollection() {
        this(null);
    }

    /** The rows of an entry of parent. */
    DynamicObjectCollection(DynamicObject parent) {
        this.parent = parent;
    }

    @Override
    public boolean add(DynamicObject row) {
        if (parent != null) {
            row.setParent(parent);
        }
        return super.add(row);
    }
}
