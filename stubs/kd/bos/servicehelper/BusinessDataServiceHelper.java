/* Stand-in for the host platform (kd.bos), which can't be had here: only what this project calls. */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/** The in-memory store that SaveServiceHelper writes: records by entity name and id. */
public class BusinessDataServiceHelper {
    private static final Map<String, Map<String, DynamicObject>> STORE = new ConcurrentHashMap<>();

    /** The records of one entity, by id as text. */
    public static Map<String, DynamicObject> table(String entityName) {
        return STORE.computeIfAbsent(entityName, name -> new LinkedHashMap<>());
    }

    public static void clear() {
        STORE.clear();
    }

    /** A copy of the record, or null. */
    public static DynamicObject loadSingle(Object pk, String entityName) {
        DynamicObject record = table(entityName).get(String.valueOf(pk));
        return record == null ? null : record.copy();
    }

    /** Copies of the records that pass every filter. */
    public static DynamicObject[] load(String entityName, QFilter[] filters) {
        return table(entityName).values().stream()
                .filter(record -> filters == null || Arrays.stream(filters).allMatch(filter -> filter.test(record::get)))
                .map(DynamicObject::copy).toArray(DynamicObject[]::new);
    }

    /** The selected fields, written "a.b as alias" or "a", of the records that pass every filter. */
    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (DynamicObject record : load(entityName, filters)) {
            Map<String, Object> row = new LinkedHashMap<>();
            for (String field : selectFields.split(",")) {
                String[] pathAndAlias = field.trim().split("\\s+as\\s+");
                row.put(pathAndAlias[pathAndAlias.length - 1], record.get(pathAndAlias[0]));
            }
            rows.add(row);
        }
        return new DataSet(rows);
    }
}
