/* Stand-in for the host platform (kd.bos), which can't be had here: only what this project calls. */
package kd.bos.entity.datamodel;

import java.util.Map;

public class ListSelectedRow {
    private Object primaryKeyValue;
    private Map<String, Object> dataMap;

    public ListSelectedRow(Object primaryKeyValue) {
        this.primaryKeyValue = primaryKeyValue;
    }

    public Object getPrimaryKeyValue() {
        return primaryKeyValue;
    }

    public void setPrimaryKeyValue(Object primaryKeyValue) {
        this.primaryKeyValue = primaryKeyValue;
    }

    public Map<String, Object> getDataMap() {
        return dataMap;
    }

    public void setDataMap(Map<String, Object> dataMap) {
        this.dataMap = dataMap;
    }

    @Override
    public String toString() {
        return "row " + primaryKeyValue + (dataMap == null ? "" : " " + dataMap);
    }
}
