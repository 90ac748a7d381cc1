/* Stand-in for the host platform (kd.bos), which can't be had here: only what this project calls. */
package kd.bos.dataentity.metadata;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;

/** The declared properties of an entity type. */
public class DataEntityPropertyCollection extends ArrayList<IDataEntityProperty> {
    public IDataEntityProperty get(String name) {
        return stream().filter(prop -> prop.getName().equals(name)).findFirst().orElse(null);
    }

    /** The entry and multi-basedata properties. */
    public List<IDataEntityProperty> getCollectionProperties(boolean includeChildren) {
        return stream().filter(prop -> prop instanceof EntryProp || prop instanceof MulBasedataProp)
                .collect(Collectors.toList());
    }
}
