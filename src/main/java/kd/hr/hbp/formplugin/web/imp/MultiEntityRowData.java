/*
 * Collects the state of one imported row across several entities. The class only creates its maps
 * empty; callers fill them through the live maps the getters return. The main entity code picks
 * that entity's object out of the per-entity object map. Log messages are tagged with the row
 * number through the logger given at construction. The operation entity is the only field that can
 * be replaced after construction.
 */
package kd.hr.hbp.formplugin.web.imp;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.Multimap;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.ImportLogger;

/**
 * 多实体导入的一行数据，由创建者填充
 */
public class MultiEntityRowData {
    private final String mainEntity;
    private final int rownum;
    private final ImportLogger importLogger;
    /* 实体编码 -> 实体 */
    private final Map<String, ImportEntity> entityMap = new LinkedHashMap<>();
    /* 实体编码 -> 该行的实体对象 */
    private final Map<String, DynamicObject> rowDynamicObject = new LinkedHashMap<>();
    /* 实体编码 -> 基础资料字段key */
    private final Multimap<String, String> entityBasedataMap = LinkedHashMultimap.create();
    /* 字段key -> 基础资料实体编码 -> 单元格的值 */
    private final Map<String, Map<String, List<String>>> entityBaseDataRefMap = new LinkedHashMap<>();
    /* 实体编码 -> 导入的JSON */
    private final JSONObject entityJson = new JSONObject();
    private DynamicObject opEntity;

    public MultiEntityRowData(String mainEntity, int rownum, ImportLogger importLogger) {
        this.mainEntity = mainEntity;
        this.rownum = rownum;
        this.importLogger = importLogger;
    }

    public String getMainEntity() {
        return mainEntity;
    }

    /**
     * Returns null until a caller puts an object under the main entity code.
     */
    public DynamicObject getMainEntityDy() {
        return rowDynamicObject.get(mainEntity);
    }

    public int getRownum() {
        return rownum;
    }

    public Map<String, ImportEntity> getEntityMap() {
        return entityMap;
    }

    public Map<String, DynamicObject> getRowDynamicObject() {
        return rowDynamicObject;
    }

    /**
     * Returns the live multimap; LinkedHashMultimap keeps insertion order and ignores a repeated
     * key-value pair.
     */
    public Multimap<String, String> getEntityBasedataMap() {
        return entityBasedataMap;
    }

    /**
     * BasedataContianer.queryBaseDataRef reads this map to collect the values it looks up.
     */
    public Map<String, Map<String, List<String>>> getEntityBaseDataRefMap() {
        return entityBaseDataRefMap;
    }

    public JSONObject getEntityJson() {
        return entityJson;
    }

    public DynamicObject getOpEntity() {
        return opEntity;
    }

    public void setOpEntity(DynamicObject opEntity) {
        // This is the only setter, so the operation entity can be swapped at any time, unlike
        // every other field.
        this.opEntity = opEntity;
    }

    /**
     * 按本行行号记录导入日志
     */
    public void writeImportLogger(String msg) {
        importLogger.log(rownum, msg);
    }
}
