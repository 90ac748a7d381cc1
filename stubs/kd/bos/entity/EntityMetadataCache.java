/* Stand-in for the host platform (kd.bos), which can't be had here: only what this project calls. */
package kd.bos.entity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The entity types that the host registers, by name. */
public class EntityMetadataCache {
    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();

    public static void register(MainEntityType type) {
        TYPES.put(type.getName(), type);
    }

    public static MainEntityType getDataEntityType(String name) {
        MainEntityType type = TYPES.get(name);
        if (type == null) {
            throw new IllegalArgumentException("entity type not registered: " + name);
        }
        return type;
    }
}
