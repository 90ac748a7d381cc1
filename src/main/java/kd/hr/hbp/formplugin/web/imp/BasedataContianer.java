/*
 * Holds the lookup maps an import passes in, plus a cache of loaded base data. queryBaseDataRef
 * must run first. It pools every comma-separated cell value per base data entity across all rows,
 * then loads, with one query per entity, the records whose number or name matches. getBasedata
 * then filters that cache for one cell value. The four getters read the permission and
 * query-description maps two keys deep and return null when the inner key is absent.
 */
package kd.hr.hbp.formplugin.web.imp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 导入引用的基础资料：由导入传入行数据、字段查询方式和权限范围，查询并保存引用的基础资料
 */
public class BasedataContianer {
    private final List<MultiEntityRowData> rowDataList;
    /* 字段key -> 使用组织 -> 查询方式 */
    private final Map<String, Map<String, BasedataQueryDesc>> queryDescMap;
    /* 实体编码 -> 基础资料实体编码 -> 有数据权限的ID */
    private final Map<String, Map<String, Set<Long>>> permBasedataMap;
    /* 基础资料实体编码 -> 使用组织 -> 管控策略下可使用的ID */
    private final Map<String, Map<String, List<Long>>> strategyPermBasedataMap;
    /* 实体编码 -> 字段名 -> 业务组织范围内的ID，为空表示不限 */
    private final Map<String, Map<String, List<Long>>> permScopeBasedataMap;
    /* 基础资料实体编码 -> 查询到的基础资料 */
    private final Map<String, List<DynamicObject>> basedataMap = new LinkedHashMap<>();

    /**
     * The given maps are stored as they are, with no copy, so later changes the caller makes to
     * them show through here.
     */
    public BasedataContianer(List<MultiEntityRowData> rowDataList,
                             Map<String, Map<String, BasedataQueryDesc>> queryDescMap,
                             Map<String, Map<String, Set<Long>>> permBasedataMap,
                             Map<String, Map<String, List<Long>>> strategyPermBasedataMap,
                             Map<String, Map<String, List<Long>>> permScopeBasedataMap) {
        this.rowDataList = rowDataList;
        this.queryDescMap = queryDescMap;
        this.permBasedataMap = permBasedataMap;
        this.strategyPermBasedataMap = strategyPermBasedataMap;
        this.permScopeBasedataMap = permScopeBasedataMap;
    }

    /**
     * 按各行填写的值（逗号分隔）查询编码或名称匹配的基础资料
     */
    public void queryBaseDataRef() {
        // A LinkedHashMap keeps base data entities in first-seen order, and the HashSet for each
        // entity drops duplicates, so a value that appears in many rows is queried once.
        Map<String, Set<String>> valuesByBasedata = new LinkedHashMap<>();
        for (MultiEntityRowData rowData : rowDataList) {
            // Values from every field of every entity are pooled under their base data entity; for
            // example, cells "A,B" and "B" give the set {A, B}. The parts are not trimmed, so "A,
            // B" yields " B".
            rowData.getEntityBaseDataRefMap().values().forEach(refMap -> refMap.forEach((baseDataNum, values) ->
                values.forEach(value -> valuesByBasedata.computeIfAbsent(baseDataNum, key -> new HashSet<>())
                    .addAll(Arrays.asList(value.split(","))))));
        }
        valuesByBasedata.forEach((baseDataNum, values) -> {
            // One filter per base data entity matches all of its values against either the number
            // or the name.
            QFilter filter = new QFilter("number", "in", values).or(new QFilter("name", "in", values));
            // Running the method again replaces the cached list for each entity it queries, while
            // entities no longer referenced keep their old lists.
            basedataMap.put(baseDataNum, Arrays.asList(BusinessDataServiceHelper.load(baseDataNum, new QFilter[]{filter})));
        });
    }

    /**
     * 编码或名称与值的任一逗号分隔部分相同的基础资料，没有时为空
     */
    public List<DynamicObject> getBasedata(String baseDataNum, String value) {
        // The value is split the same way as when querying, so a cell "A,B" finds records whose
        // number or name is A or B. A null value throws here.
        List<String> parts = Arrays.asList(value.split(","));
        // An unknown base data entity, or a call made before queryBaseDataRef, yields an empty
        // list; the result is a new mutable ArrayList.
        return basedataMap.getOrDefault(baseDataNum, Collections.emptyList()).stream()
            .filter(basedata -> parts.contains(basedata.getString("number")) || parts.contains(basedata.getString("name")))
            .collect(Collectors.toCollection(ArrayList::new));
    }

    public BasedataQueryDesc getBasedataProperty(String fieldKey, String useOrgValue) {
        // Returns null when the use organization is absent for the field key, or when the field
        // key itself is absent.
        return queryDescMap.getOrDefault(fieldKey, Collections.emptyMap()).get(useOrgValue);
    }

    public Set<Long> getPermBasedata(String entityNumber, String baseDataNum) {
        // Returns null when the base data entity is absent for the entity, or when the entity
        // itself is absent.
        return permBasedataMap.getOrDefault(entityNumber, Collections.emptyMap()).get(baseDataNum);
    }

    public List<Long> getStrategyPermBasedata(String baseDataNum, String useOrg) {
        // Returns null when either key is absent.
        return strategyPermBasedataMap.getOrDefault(baseDataNum, Collections.emptyMap()).get(useOrg);
    }

    public List<Long> getPermScopeBasedata(String entityNumber, String propName) {
        // Returns null when either key is absent, which is not the same as an empty list.
        return permScopeBasedataMap.getOrDefault(entityNumber, Collections.emptyMap()).get(propName);
    }
}
