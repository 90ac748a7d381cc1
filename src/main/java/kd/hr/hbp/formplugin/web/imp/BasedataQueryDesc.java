/*
 * Holds how one base data field is looked up during import: the property, the attribute used for
 * matching, the use organization, and a JSON object saying how to read that organization. All four
 * values sit in final fields, are set once by the constructor, and are read through getters.
 */
package kd.hr.hbp.formplugin.web.imp;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.metadata.IDataEntityProperty;

/**
 * 基础资料字段的查询方式：字段属性、导入依据的属性、使用组织及其取值方式
 */
public class BasedataQueryDesc {
    private final IDataEntityProperty prop;
    private final String importKey;
    private final String useOrg;
    private final JSONObject useOrgJson;

    public BasedataQueryDesc(IDataEntityProperty prop, String importKey, String useOrg, JSONObject useOrgJson) {
        this.prop = prop;
        this.importKey = importKey;
        this.useOrg = useOrg;
        this.useOrgJson = useOrgJson;
    }

    public IDataEntityProperty getProp() {
        return prop;
    }

    public String getImportKey() {
        return importKey;
    }

    public String getUseOrg() {
        return useOrg;
    }

    /**
     * useorgfieldkey：基础资料上的使用组织字段；importprop：该组织按哪个属性比较
     */
    public JSONObject getUseOrgJson() {
        return useOrgJson;
    }
}
