/* Stand-in for the host platform (kd.bos), which can't be had here: only what this project calls. */
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.DataEntityPropertyCollection;

/** An entity type: its name, its table alias and its declared properties. */
public class DynamicObjectType {
    private final String name;
    private final String alias;
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();

    public DynamicObjectType(String name, String alias) {
        this.name = name;
        this.alias = alias;
    }

    public String getName() {
        return name;
    }

    public String getAlias() {
        return alias;
    }

    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    public DynamicObjectType addProperty(DynamicProperty property) {
        property.setParent(this);
        properties.add(property);
        return this;
    }
}
