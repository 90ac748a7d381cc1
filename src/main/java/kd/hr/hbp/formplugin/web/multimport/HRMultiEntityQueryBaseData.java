/*
 * Resolves the basedata references typed into each imported multi-entity row and writes them into
 * the row's dynamic objects. For each field value it looks up candidates through the container and
 * checks data permission, control-strategy use permission and organization scope. It then asks a
 * caller-supplied function to validate the value and assigns it to a header field or to matching
 * entry rows, as single or multi-select basedata. Problems go to the row's import log. After that
 * pass, each row's sub entities are linked to its main entity, and the main entity object becomes
 * the row's operation entity; rows without one are removed from the caller's list.
 */
package kd.hr.hbp.formplugin.web.multimport;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.entity.EntryType;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.orm.util.StringUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.imp.BasedataContianer;
import kd.hr.hbp.formplugin.web.imp.BasedataQueryDesc;
import kd.hr.hbp.formplugin.web.imp.MultiEntityRowData;

public class HRMultiEntityQueryBaseData {
  private static final Log LOG = LogFactory.getLog(HRMultiEntityQueryBaseData.class);

  public HRMultiEntityQueryBaseData() {}

  /**
   * @Description 查询引用的基础资料
   * @Param BasedataContianer
   * @Return void
   */
  public static void queryBaseDataRef(BasedataContianer container) {
    // Delegates wholly to the container; the basedata, permission sets and query descriptors that
    // setDynamicObjValues later reads all come from this same container.
    container.queryBaseDataRef();
  }

  /**
   * @Description 将集合里面的数据赋值到动态实体里面
   * @Param Map, List, BasedataContianer, Function
   * @Return void
   */
  public static void setDynamicObjValues(
      Map<String, ImportLogger> importLoggerMap,
      List<MultiEntityRowData> rowDataList,
      BasedataContianer container,
      Function<Map<String, Object>, Boolean> function) {
    // First pass over every row: resolve its basedata fields, then link its sub entities to the
    // main entity object.
    rowDataList.forEach(
        rowData -> {
          ImportLogger importLogger = importLoggerMap.get(rowData.getMainEntity());
          setBasedataValues(rowData, importLogger, container, rowDataList, function);
          DynamicObject mainDy = rowData.getMainEntityDy();
          rowData
              .getEntityMap()
              .forEach(
                  (key, importEntity) -> {
                    // Only entities that are neither the main entity nor a basedata reference get
                    // the back link: the property named by getProperty on the sub object is set to
                    // the main entity object.
                    if (!importEntity.isMainEntity() && !importEntity.isBaseRef()) {
                      DynamicObject subDy = rowData.getRowDynamicObject().get(key);
                      subDy.set(importEntity.getProperty(), mainDy);
                    }
                  });
        });

    // An explicit Iterator is used so rows can be removed from the caller's list during the walk;
    // removing inside a for-each loop would throw ConcurrentModificationException. The first pass
    // has already run on rows that are dropped here.
    Iterator<MultiEntityRowData> iterator = rowDataList.iterator();
    while (iterator.hasNext()) {
      MultiEntityRowData rowData = iterator.next();
      DynamicObject opEntity = convertToOpEntity(rowData);
      if (Objects.isNull(opEntity)) {
        iterator.remove();
        continue;
      }
      rowData.setOpEntity(opEntity);
    }
  }

  /**
   * For one row, handles every (entity number, field key) pair of basedata fields. For each
   * referenced basedata entity and each typed value, it finds the import JSON cell and its use-org
   * value, looks up candidates, and runs the permission checks. It then calls the validation
   * function and, when that passes, hands the candidates to handleBasedata. A lookup with no
   * result logs a non-exists message and skips assignment.
   */
  private static void setBasedataValues(
      MultiEntityRowData rowData,
      ImportLogger importLogger,
      BasedataContianer container,
      List<MultiEntityRowData> rowDataList,
      Function<Map<String, Object>, Boolean> function) {
    rowData
        .getEntityBasedataMap()
        .entries()
        .forEach(
            entry -> {
              String entityNumber = entry.getKey();
              String fieldKey = entry.getValue();
              // Name of an entry (EntryProp) collection of the entity, used to find the JSON array
              // of entry rows when the field is not a header cell; findAny may pick any one if
              // there are several, and a literal key is used when the entity has none.
              String entryEntityKey =
                  rowData.getRowDynamicObject().get(entityNumber)
                      .getDataEntityType().getProperties().getCollectionProperties(true).stream()
                          .filter(prop -> prop instanceof EntryProp)
                          .map(prop -> prop.getName())
                          .findAny()
                          .orElse("entryrntity");
              rowData.getEntityBaseDataRefMap().get(fieldKey)
                  .forEach(
                          (baseDataNum, baseDataValues) -> {
                            for (String baseDataValue : baseDataValues) {
                              // 获取到导入的excel数据
                              JSONObject jsonObject =
                                  (JSONObject) rowData.getEntityJson().get(entityNumber);
                              String useOrgValue = "";
                              JSONObject baseDataImportJson = new JSONObject();
                              // Header-level field: the cell is an object under fieldKey, and
                              // useorgvalue defaults to an empty string when absent.
                              if (jsonObject.containsKey(fieldKey)) {
                                baseDataImportJson = jsonObject.getJSONObject(fieldKey);
                                useOrgValue =
                                    baseDataImportJson.getOrDefault("useorgvalue", "").toString();
                              } else if (jsonObject.containsKey(entryEntityKey)
                                  && StringUtils.isEmpty(useOrgValue)) {
                                // 非主实体可能会批量添加多行
                                JSONObject finalBaseDataImportJson = baseDataImportJson;
                                // Entry-level field: scans the entry rows for a cell of this field
                                // that contains the typed value, so the use org comes from the row
                                // that actually carries it. For example, with rows
                                // {f:{number:"A",useorgvalue:"O1"}} and
                                // {f:{number:"B",useorgvalue:"O2"}}, the value "B" yields "O2".
                                // With no match, the empty object is kept and useOrgValue stays
                                // "".
                                baseDataImportJson =
                                    jsonObject.getJSONArray(entryEntityKey).stream()
                                        .map(ob -> ((JSONObject) ob).getJSONObject(fieldKey))
                                        .filter(
                                            cell ->
                                                cell != null && cell.containsValue(baseDataValue))
                                        .findAny()
                                        .orElseGet(() -> finalBaseDataImportJson);
                                useOrgValue =
                                    baseDataImportJson.getOrDefault("useorgvalue", "").toString();
                              }
                              // 获取到基础资料的动态对象
                              List<DynamicObject> baseDataList =
                                  Lists.newArrayListWithCapacity(16);
                              baseDataList.addAll(
                                  container.getBasedata(baseDataNum, baseDataValue));
                              // The descriptor is chosen by field key and use-org value;
                              // assignment below happens only when it is non-null.
                              BasedataQueryDesc basedataQueryDesc =
                                  container.getBasedataProperty(fieldKey, useOrgValue);
                              if (CollectionUtils.isEmpty(baseDataList)) {
                                nonExistsInfo(rowData, baseDataValue, basedataQueryDesc);
                              } else {
                                // 基础资料校验权限
                                handleBaseDataPerm(
                                    rowData,
                                    container,
                                    entityNumber,
                                    baseDataNum,
                                    baseDataList,
                                    baseDataImportJson,
                                    basedataQueryDesc);

                                // 执行通用的基础资料赋值逻辑
                                HashMap<String, Object> functionParams =
                                    constructFunctionParams(
                                        rowData,
                                        rowDataList,
                                        entityNumber,
                                        fieldKey,
                                        baseDataNum,
                                        baseDataList,
                                        baseDataList);
                                // The same list is passed under both baseDataList and
                                // filterRefList; a false result suppresses assignment of this
                                // value.
                                boolean validatePass = function.apply(functionParams);
                                // 当基础资料有值并且校验通过时
                                if (!CollectionUtils.isEmpty(baseDataList)
                                    && validatePass
                                    && basedataQueryDesc != null) {
                                  DynamicObject entityDy =
                                      rowData.getRowDynamicObject().get(entityNumber);
                                  // For entry fields, every row of the entry collection named by
                                  // the property's parent is passed on; handleBasedata itself
                                  // keeps only the row whose JSON entry id matches.
                                  if (checkIsEntryBaseData(basedataQueryDesc)) {
                                    DynamicObjectCollection entityCol =
                                        entityDy.getDynamicObjectCollection(
                                            ((DynamicProperty) basedataQueryDesc.getProp())
                                                .getParent().getName());
                                    for (DynamicObject entityObj : entityCol) {
                                      handleBasedata(
                                          rowData,
                                          importLogger,
                                          fieldKey,
                                          baseDataValue,
                                          baseDataList,
                                          entityObj,
                                          basedataQueryDesc);
                                    }
                                  } else {
                                    handleBasedata(
                                        rowData,
                                        importLogger,
                                        fieldKey,
                                        baseDataValue,
                                        baseDataList,
                                        entityDy,
                                        basedataQueryDesc);
                                  }
                                }
                              }
                            }
                          });
            });
  }

  /**
   * Runs up to three checks, each of which only logs. Data permission is tested against the first
   * candidate's id. When a use org is given, the candidates are narrowed to that org and
   * control-strategy permission is tested. Organization permission scope is tested last. The
   * number and name from the import cell select the message wording.
   */
  private static void handleBaseDataPerm(
      MultiEntityRowData rowData,
      BasedataContianer container,
      String entityNumber,
      String baseDataNum,
      List<DynamicObject> baseDataList,
      JSONObject baseDataImportJson,
      BasedataQueryDesc basedataQueryDesc) {
    String number = baseDataImportJson.getString("number");
    String name = baseDataImportJson.getString("name");
    Set<Long> permBasedata = container.getPermBasedata(entityNumber, baseDataNum);
    // A null or empty permission set counts as no permission; only the first candidate is tested.
    if (CollectionUtils.isEmpty(permBasedata)
        || !permBasedata.contains(baseDataList.get(0).getLong("id"))) {
      nonPermInfo(rowData, number, name);
    }
    String useOrg = basedataQueryDesc.getUseOrg();
    if (HRStringUtils.isNotEmpty(useOrg)) {
      // 使用组织的个性化使用方案
      List<Long> strategyPermBasedata =
          container.getStrategyPermBasedata(baseDataNum, useOrg);
      LOG.info(
          "HRMultiEntityQueryBaseData--handleBaseDataPerm(),baseDataNum:{},useOrg:{},strategyPermBasedata:{}",
          baseDataNum,
          useOrg,
          strategyPermBasedata);

      // The compared property path is "<useorgfieldkey>.<importprop>" from the descriptor's
      // use-org JSON. Candidates whose value differs from useOrg are removed in place, which the
      // caller's list reflects. For example, candidates in orgs O1 and O2 with useOrg "O2" leave
      // one.
      if (baseDataList.size() > 1) { // 当基础资料查询为多时，只保留使用组织与填写值相同的数据
        LOG.info(
            "HRMultiEntityQueryBaseData--handleBaseDataPerm(),baseDataList:{}", baseDataList);
        baseDataList.removeAll(
            baseDataList.stream()
                .filter(
                    dy ->
                        !useOrg.equals(
                            dy.getString(
                                basedataQueryDesc.getUseOrgJson().getString("useorgfieldkey")
                                    + "."
                                    + basedataQueryDesc.getUseOrgJson().getString("importprop"))))
                .collect(Collectors.toList()));
        LOG.info(
            "HRMultiEntityQueryBaseData--handleBaseDataPerm(),baseDataList.size:{}",
            baseDataList.size());
      }
      // Returning here also skips the organization-scope check, which would otherwise index into
      // an empty list.
      if (baseDataList.size() == 0) { // 没有符合使用组织的基础资料
        nonStrategyPermInfo(rowData, number, name);
        return;
      }

      // As with data permission, an empty strategy list counts as no use permission.
      if (CollectionUtils.isEmpty(strategyPermBasedata)
          || !strategyPermBasedata.contains(baseDataList.get(0).getLong("id"))) {
        nonStrategyPermInfo(rowData, number, name);
      }
    }
    List<Long> orgPermScopeBasedata =
        container.getPermScopeBasedata(entityNumber, basedataQueryDesc.getProp().getName());
    // Here an empty scope list is the opposite case: it means no restriction, so no message is
    // written.
    if (!CollectionUtils.isEmpty(orgPermScopeBasedata)
        && !orgPermScopeBasedata.contains(baseDataList.get(0).getLong("id"))) {
      nonOrgPermScope(rowData, number, name);
    }
  }

  /**
   * The message names the field by its localized display name and echoes the raw typed value.
   */
  private static void nonExistsInfo(
      MultiEntityRowData rowData, String baseEntryValue, BasedataQueryDesc basedataProperty) {
    rowData.writeImportLogger(
        String.format(
            Locale.ROOT,
            ResManager.loadKDString(
                "查询关联引用基础资料不存在“%1$s.编码或名称”=%2$s",
                "HRBatchImportPlugin_12",
                "hrmp-hbp-formplugin",
                new Object[0]),
            basedataProperty.getProp().getDisplayName().getLocaleValue(),
            baseEntryValue));
  }

  /**
   * The wording depends on which identifiers the import cell supplied: name only, number only, or
   * both. Locale.ROOT keeps formatting independent of the server locale.
   */
  private static void nonPermInfo(
      MultiEntityRowData rowData, String baseDataNumValue, String baseDataNameValue) {
    String msg;
    if (StringUtils.isEmpty(baseDataNumValue)) {
      msg =
          String.format(
              Locale.ROOT,
              ResManager.loadKDString(
                  "没有名称为“%s”基础资料的数据权限",
                  "HRBatchImportPlugin_23",
                  "hrmp-hbp-formplugin",
                  new Object[0]),
              baseDataNameValue);
    } else if (StringUtils.isEmpty(baseDataNameValue)) {
      msg =
          String.format(
              Locale.ROOT,
              ResManager.loadKDString(
                  "没有编码为“%s”基础资料的数据权限",
                  "HRBatchImportPlugin_24",
                  "hrmp-hbp-formplugin",
                  new Object[0]),
              baseDataNumValue);
    } else {
      msg =
          String.format(
              Locale.ROOT,
              ResManager.loadKDString(
                  "没有编码为“%1$s”、名称为“%2$s”基础资料的数据权限",
                  "HRBatchImportPlugin_19",
                  "hrmp-hbp-formplugin",
                  new Object[0]),
              baseDataNumValue,
              baseDataNameValue);
    }
    rowData.writeImportLogger(msg);
  }

  /**
   * Same three-way choice of wording as nonPermInfo, but for missing organization data permission.
   */
  private static void nonOrgPermScope(
      MultiEntityRowData rowData, String baseDataNumValue, String baseDataNameValue) {
    String msg;
    if (StringUtils.isEmpty(baseDataNumValue)) {
      msg =
          String.format(
              Locale.ROOT,
              ResManager.loadKDString(
                  "没有名称为“%s”业务组织的数据权限",
                  "HRBatchImportPlugin_25",
                  "hrmp-hbp-formplugin",
                  new Object[0]),
              baseDataNameValue);
    } else if (StringUtils.isEmpty(baseDataNameValue)) {
      msg =
          String.format(
              Locale.ROOT,
              ResManager.loadKDString(
                  "没有编码为“%s”业务组织的数据权限",
                  "HRBatchImportPlugin_26",
                  "hrmp-hbp-formplugin",
                  new Object[0]),
              baseDataNumValue);
    } else {
      msg =
          String.format(
              Locale.ROOT,
              ResManager.loadKDString(
                  "没有编码为“%1$s”、名称为“%2$s”业务组织的数据权限",
                  "HRBatchImportPlugin_27",
                  "hrmp-hbp-formplugin",
                  new Object[0]),
              baseDataNumValue,
              baseDataNameValue);
    }
    rowData.writeImportLogger(msg);
  }

  /**
   * Same three-way choice of wording, for missing use permission under the control strategy.
   */
  private static void nonStrategyPermInfo(
      MultiEntityRowData rowData, String baseDataNumValue, String baseDataNameValue) {
    String msg;
    if (StringUtils.isEmpty(baseDataNumValue)) {
      msg =
          String.format(
              Locale.ROOT,
              ResManager.loadKDString(
                  "根据管控策略，没有名称为“%s”基础资料的使用权限",
                  "HRBatchImportPlugin_21",
                  "hrmp-hbp-formplugin",
                  new Object[0]),
              baseDataNameValue);
    } else if (StringUtils.isEmpty(baseDataNameValue)) {
      msg =
          String.format(
              Locale.ROOT,
              ResManager.loadKDString(
                  "根据管控策略，没有编码为“%s”基础资料的使用权限",
                  "HRBatchImportPlugin_22",
                  "hrmp-hbp-formplugin",
                  new Object[0]),
              baseDataNumValue);
    } else {
      msg =
          String.format(
              Locale.ROOT,
              ResManager.loadKDString(
                  "根据管控策略，没有编码为“%1$s”、名称为“%2$s”基础资料的使用权限",
                  "HRBatchImportPlugin_20",
                  "hrmp-hbp-formplugin",
                  new Object[0]),
              baseDataNumValue,
              baseDataNameValue);
    }
    rowData.writeImportLogger(msg);
  }

  /**
   * Writes the resolved basedata into entityDy. A multi-select field needs every comma-separated
   * part to match a candidate. At entry level it is filled only for the entry whose JSON id equals
   * entityDy's primary key, and only when that row's cell holds exactly this typed string. At
   * header level values are appended. A single-select field gets the first candidate, and a repeat
   * tip is logged when there are several.
   */
  private static void handleBasedata(
      MultiEntityRowData rowData,
      ImportLogger importLogger,
      String fieldKey,
      String baseEntryValue,
      List<DynamicObject> filterRefList,
      DynamicObject entityDy,
      BasedataQueryDesc basedataProperty) {
    if (basedataProperty.getProp() instanceof MulBasedataProp) {
      // 处理多选基础资料
      // Excel中多选基础资料的值以逗号分隔
      String[] excelValues = baseEntryValue.split(",");
      MulBasedataDynamicObjectCollection mulBasedataCollection =
          (MulBasedataDynamicObjectCollection) entityDy.get(fieldKey);
      // 判断查询基础资料的结果（判断重复的情况）
      Map<Object, List<DynamicObject>> grouped =
          filterRefList.stream()
              .collect(
                  Collectors.groupingBy(
                      dynamicObject -> {
                        Object value = dynamicObject.get(basedataProperty.getImportKey());
                        // Multilingual values are grouped by their current-locale text so they
                        // compare with the plain strings from Excel.
                        if (value instanceof ILocaleString) {
                          return ((ILocaleString) value).getLocaleValue();
                        }
                        return value;
                      }));
      for (String excelValue : excelValues) {
        // A single unmatched part aborts the whole field for this entity and nothing is assigned.
        if (!grouped.containsKey(excelValue)) {
          nonExistsInfo(rowData, excelValue, basedataProperty);
          return;
        }
      }
      if (checkIsEntryBaseData(basedataProperty)) {
        JSONArray entityArray = getEntryJsonArray(rowData, entityDy);
        // JSON entry rows carry their id under "<entryName>.id", which is compared as a string
        // with the object's primary key.
        String dbEntityId = String.valueOf(entityDy.getPkValue());
        for (int index = 0; index < entityArray.size(); index++) {
          JSONObject entityObj = entityArray.getJSONObject(index);
          String entityId =
              entityObj.getString(entityDy.getDataEntityType().getName() + "." + "id");
          if (HRStringUtils.isNotEmpty(entityId) && entityId.equals(dbEntityId)) {
            JSONObject excelEntityObj = entityObj.getJSONObject(fieldKey);
            if (Objects.nonNull(excelEntityObj)) {
              String excelEntityDataValue = excelEntityObj.getString(basedataProperty.getImportKey());
              if (baseEntryValue.equals(excelEntityDataValue)) {
                // 完全一样的数据，才需要重复赋值
                mulBasedataCollection.clear();
                grouped.forEach(
                    (key, value) ->
                        setMultiBaseDataValue(
                            value, rowData, importLogger, baseEntryValue, mulBasedataCollection, basedataProperty));
                return;
              }
            }
            // The first row with a matching id ends the search whether or not it was assigned.
            return;
          }
        }
      } else {
        // At header level the groups are appended to the existing collection without clearing it.
        grouped.forEach(
            (key, value) ->
                setMultiBaseDataValue(
                    value, rowData, importLogger, baseEntryValue, mulBasedataCollection, basedataProperty));
      }
    } else { // 处理普通基础资料
      // 查询出重复基础资料时，取第一条查询数据

      /*
       * 基础资料字段在分录时，只给id与导入数据中分录id相同的分录赋值
       */
      if (checkIsEntryBaseData(basedataProperty)) {
        // The row whose JSON id matches entityDy is located as in the multi-select branch, and
        // updateEntityDyBaseDataField then decides whether to assign.
        JSONArray entityArray = getEntryJsonArray(rowData, entityDy);
        String dbEntityId = String.valueOf(entityDy.getPkValue());
        for (int index = 0; index < entityArray.size(); index++) {
          JSONObject entityObj = entityArray.getJSONObject(index);
          String entityId =
              entityObj.getString(entityDy.getDataEntityType().getName() + "." + "id");
          if (HRStringUtils.isNotEmpty(entityId) && entityId.equals(dbEntityId)) {
            updateEntityDyBaseDataField(entityObj, fieldKey, filterRefList, entityDy);
            break;
          }
        }
      } else {
        // When the lookup returns duplicates, the first candidate is used.
        entityDy.set(fieldKey, filterRefList.get(0));
      }
      // The tip is logged even though the first candidate has already been assigned.
      if (filterRefList.size() > 1) {
        // 当查询基础资料出现重复
        baseDataRepeatTip(rowData, importLogger, baseEntryValue, basedataProperty);
      }
    }
  }

  /**
   * The JSON rows of entityDy's entry, read from the import JSON of the entity that holds the entry.
   */
  private static JSONArray getEntryJsonArray(MultiEntityRowData rowData, DynamicObject entityDy) {
    // The entry object's parent gives the owning entity name, which keys the row's entity JSON;
    // the array is keyed by the entry type's name.
    return ((JSONObject) rowData.getEntityJson().get(((DynamicObject) entityDy.getParent()).getDataEntityType().getName()))
        .getJSONArray(entityDy.getDataEntityType().getName());
  }

  /**
   * A group with one candidate becomes a new row of the multi-select collection: pkid comes from
   * DB.genLongId using the alias of the row type, and both fbasedataid_id and fbasedataid are set.
   * A group with several candidates only logs a repeat tip.
   */
  private static void setMultiBaseDataValue(List<DynamicObject> value, MultiEntityRowData rowData, ImportLogger importLogger, String baseEntryValue, MulBasedataDynamicObjectCollection mulBasedataCollection, BasedataQueryDesc basedataProperty) {
    if (value.size() > 1) {
      multiBaseDataRepeatTip(rowData, importLogger, baseEntryValue, basedataProperty);
    } else {
      DynamicObject basedata = value.get(0);
      DynamicObject dynamicObject = mulBasedataCollection.addNew();
      dynamicObject.set(
              "pkid", DB.genLongId(dynamicObject.getDataEntityType().getAlias()));
      dynamicObject.set("fbasedataid_id", basedata.getPkValue());
      dynamicObject.set("fbasedataid", basedata);
    }
  }

  /**
   * Assigns the first candidate only when its value of the property named by the cell's
   * "importprop" equals the cell's own value, ignoring case. Without a cell or an importprop, the
   * entry stays unchanged.
   */
  private static void updateEntityDyBaseDataField(
      JSONObject entityObj,
      String fieldKey,
      List<DynamicObject> filterRefList,
      DynamicObject entityDy) {
    JSONObject excelEntityObj = entityObj.getJSONObject(fieldKey);
    if (Objects.nonNull(excelEntityObj)) {
      String importProp = excelEntityObj.getString("importprop");
      if (!StringUtils.isEmpty(importProp)) {
        DynamicObject baseData = filterRefList.get(0);
        String baseDataKeyValue = baseData.getString(importProp);
        String excelValue = excelEntityObj.getString(importProp);
        if (baseDataKeyValue.equalsIgnoreCase(excelValue)) {
          entityDy.set(fieldKey, baseData);
        }
      }
    }
  }

  private static HashMap<String, Object> constructFunctionParams(
      MultiEntityRowData rowData,
      List<MultiEntityRowData> rowDataList,
      String entityNumber,
      String fieldKey,
      String baseDataEntityNum,
      List<DynamicObject> baseDataList,
      List<DynamicObject> filterRefList) {
    // Expected size 16 leaves room beyond these seven keys, so a validation function that adds
    // keys does not force a rehash.
    HashMap<String, Object> functionParams = Maps.newHashMapWithExpectedSize(16);
    functionParams.put(
        "baseDataList", baseDataList); // 最终符合条件的基础资料动态对象
    functionParams.put("fieldKey", fieldKey); // 字段key
    functionParams.put("entityNumber", entityNumber); // 表示的实体number
    functionParams.put(
        "baseDataEntityNum", baseDataEntityNum); // 基础资料实体number
    functionParams.put("currentRow", rowData); // 当前处理行数据
    functionParams.put("rowDataList", rowDataList); // 全部数据
    functionParams.put("filterRefList", filterRefList);
    return functionParams;
  }

  /**
   * Logged through importLogger against the row number, not through rowData.writeImportLogger as
   * the other messages are.
   */
  private static void multiBaseDataRepeatTip(
      MultiEntityRowData rowData,
      ImportLogger importLogger,
      String baseEntryValue,
      BasedataQueryDesc basedataProperty) {
    importLogger.log(
        rowData.getRownum(),
        String.format(
            Locale.ROOT,
            ResManager.loadKDString(
                "系统中存在多个编码或名称“%1$s”的{%2$s}，请重新填写",
                "HRBatchImportPlugin_11",
                "hrmp-hbp-formplugin",
                new Object[0]),
            baseEntryValue,
            basedataProperty.getProp().getDisplayName().getLocaleValue()));
  }

  /**
   * Same channel as multiBaseDataRepeatTip; this wording also covers a single-select cell filled
   * with several numbers or names.
   */
  private static void baseDataRepeatTip(
      MultiEntityRowData rowData,
      ImportLogger importLogger,
      String baseEntryValue,
      BasedataQueryDesc basedataProperty) {
    importLogger.log(
        rowData.getRownum(),
        String.format(
            Locale.ROOT,
            ResManager.loadKDString(
                "系统中存在多个编码或名称“%1$s”的{%2$s}或单选基础资料字段填写了多个编码和名称，请重新填写",
                "HRBatchImportPlugin_17",
                "hrmp-hbp-formplugin",
                new Object[0]),
            baseEntryValue,
            basedataProperty.getProp().getDisplayName().getLocaleValue()));
  }

  /**
   * Returns the main entity object from the row's map, or null when it is absent, which makes
   * setDynamicObjValues drop the row.
   */
  private static DynamicObject convertToOpEntity(MultiEntityRowData rowData) {
    return rowData.getRowDynamicObject().get(rowData.getMainEntity());
  }

  /**
   * An entry-level field's property has an EntryType parent, while a header field's parent is the
   * entity type itself; the cast assumes the property is a DynamicProperty.
   */
  private static boolean checkIsEntryBaseData(BasedataQueryDesc queryDesc) {
    return ((DynamicProperty) queryDesc.getProp())
        .getParent() instanceof EntryType;
  }
}
