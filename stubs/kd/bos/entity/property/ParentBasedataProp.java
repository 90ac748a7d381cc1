/* Stand-in for the host platform (kd.bos), which can't be had here: only what this project calls. */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/** The parent field of a tree entity. */
public class ParentBasedataProp extends DynamicProperty {
    private String longNumberDLM = ".";

    public ParentBasedataProp(String name, String displayName) {
        super(name, displayName);
    }

    public String getLongNumberDLM() {
        return longNumberDLM;
    }

    public void setLongNumberDLM(String longNumberDLM) {
        this.longNumberDLM = longNumberDLM;
    }
}
