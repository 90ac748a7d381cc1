/* Stand-in for the host platform (kd.bos), which can't be had here: only what this project calls. */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class SaveServiceHelper {
    /** Stores a copy of each object, giving it an id when it has none. */
    public static Object[] save(DynamicObject[] objects) {
        for (DynamicObject object : objects) {
            if (object.getPkValue() == null || object.getLong("id") == 0L) {
                object.set("id", DB.genLongId(object.getDataEntityType().getAlias()));
            }
            String name = object.getDataEntityType().getName();
            BusinessDataServiceHelper.table(name).put(String.valueOf(object.getPkValue()), object.copy());
        }
        return objects;
    }
}
