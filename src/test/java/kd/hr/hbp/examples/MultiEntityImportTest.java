/*
 * Tests the multi-entity import's basedata assignment. Each test builds row data for a main
 * entity, and sometimes for sub-entities, then runs the reference query and the value setting
 * through importRows. It then asserts two things: the referenced ids written into the op entity,
 * and the messages the logger holds for each row number. The ids of the saved basedata are rebuilt
 * before every test, and a single ImportLogger collects messages for all rows of a test.
 */
package kd.hr.hbp.examples;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.entity.property.EntryProp;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.formplugin.web.imp.BasedataContianer;
import kd.hr.hbp.formplugin.web.imp.BasedataQueryDesc;
import kd.hr.hbp.formplugin.web.imp.ImportEntity;
import kd.hr.hbp.formplugin.web.imp.MultiEntityRowData;
import kd.hr.hbp.formplugin.web.multimport.HRMultiEntityQueryBaseData;

class MultiEntityImportTest {
    /**
     * Key of the main entity in the logger map and in the container's permission maps.
     */
    private static final String MAIN = MultiEntityImportExample.MAIN;
    /**
     * Saved ids by code, refilled before each test; "P02A" and "P02B" are two records sharing code
     * P02, and the tests expect P02A when no use org is given and P02B for ORG-B.
     */
    private Map<String, Long> ids;
    /**
     * JUnit Jupiter makes a new test instance per method by default, so each test starts with an
     * empty logger.
     */
    private final ImportLogger logger = new ImportLogger();

    @BeforeEach
    void saveBasedata() {
        BusinessDataServiceHelper.clear();
        ids = MultiEntityImportExample.saveBasedata();
    }

    /**
     * Always row number 1, with null for the original-position code that the faulty row of the
     * first test sets to P09.
     */
    private MultiEntityRowData row(String position, String useOrg, String skills, String dept) {
        return MultiEntityImportExample.row(1, logger, position, useOrg, null, skills, dept);
    }

    private void importRows(List<MultiEntityRowData> rows, BasedataContianer container) {
        // References are queried on the container before any value is set, in that order.
        HRMultiEntityQueryBaseData.queryBaseDataRef(container);
        // The logger map is keyed by MAIN, so entities logged under other keys get no logger here;
        // the last argument is a predicate returning true for every parameter.
        HRMultiEntityQueryBaseData.setDynamicObjValues(ImmutableMap.of(MAIN, logger), rows, container, params -> true);
    }

    private void importRows(MultiEntityRowData... rows) {
        // Copied into a mutable list because rows can be dropped from it, as the first test
        // asserts; the container gets its own Arrays.asList view of the same rows.
        importRows(Lists.newArrayList(rows), MultiEntityImportExample.container(Arrays.asList(rows), ids));
    }

    /**
     * Reads each multi-select row's basedata number through a dotted path and sorts it, so a
     * result such as S02, S01 compares equal to [S01, S02].
     */
    private static List<Object> skills(DynamicObject employee) {
        return employee.getDynamicObjectCollection("skills").stream().map(skill -> skill.get("fbasedataid.number"))
                .sorted().collect(Collectors.toList());
    }

    /**
     * An empty list when nothing was logged for the row, so "no messages" is asserted the same way
     * whether or not the key exists.
     */
    private List<String> messages(int rownum) {
        return logger.getLogs().getOrDefault(rownum, Collections.emptyList());
    }

    @Test
    void basedataIsAssignedMessagesLoggedAndRowsWithoutMainEntityDropped() {
        // An empty use org and two comma-separated skills, all within the default permissions.
        MultiEntityRowData good = MultiEntityImportExample.row(1, logger, "P01", "", null, "S01,S02", "D01");
        MultiEntityRowData faulty = MultiEntityImportExample.row(2, logger, "P02", "ORG-B", "P09", "S03", "D02");
        // A row whose only entity is a sub-entity; the main entity has no object at all.
        MultiEntityRowData noMain = new MultiEntityRowData(MAIN, 3, logger);
        // The sub-entity is linked through its "employee" field, which the import is expected to
        // fill with the main op entity.
        noMain.getEntityMap().put(MultiEntityImportExample.SUB, new ImportEntity(false, false, "employee"));
        noMain.getRowDynamicObject().put(MultiEntityImportExample.SUB, new DynamicObject(MultiEntityImportExample.SUB_TYPE));
        List<MultiEntityRowData> rows = Lists.newArrayList(good, faulty, noMain);
        importRows(rows, MultiEntityImportExample.container(rows, ids));

        // The row without a main entity is removed from the very list passed in, and the survivors
        // keep their order.
        assertEquals(Arrays.asList(good, faulty), rows);
        DynamicObject employee = good.getOpEntity();
        assertEquals(ids.get("P01"), employee.getLong("position.id"));
        assertEquals(Arrays.asList("S01", "S02"), skills(employee));
        assertEquals("D01", employee.getDynamicObjectCollection("entryentity").get(0).getString("entrydept.number"));
        assertEquals(employee, good.getRowDynamicObject().get(MultiEntityImportExample.SUB).get("employee"));
        assertEquals(Collections.emptyList(), messages(1));
        assertEquals(Arrays.asList("根据管控策略，没有编码为“P02”基础资料的使用权限",
                "查询关联引用基础资料不存在“原岗位.编码或名称”=P09",
                "系统中存在多个编码或名称“S03”的{技能}，请重新填写",
                "没有编码为“D02”基础资料的数据权限",
                "没有编码为“D02”业务组织的数据权限"), messages(2));
        // the narrowed record of the use org is assigned, the outside-scope department too
        assertEquals(ids.get("P02B"), faulty.getOpEntity().getLong("position.id"));
        // Although a data-permission message was logged for D02, the department is still assigned.
        assertEquals("D02", faulty.getOpEntity().getDynamicObjectCollection("entryentity").get(0).getString("entrydept.number"));
        // The ambiguous skill S03 leaves the multi-select empty instead of picking one record.
        assertTrue(faulty.getOpEntity().getDynamicObjectCollection("skills").isEmpty());
    }

    @Test
    void singleFieldWithSeveralRecordsTakesTheFirstAndTips() {
        // P02 matches two records and no use org narrows them, so the first record, P02A, is taken
        // along with a tip.
        MultiEntityRowData row = row("P02", "", "S01", "D01");
        importRows(row);
        assertEquals(ids.get("P02A"), row.getOpEntity().getLong("position.id"));
        assertEquals(Collections.singletonList("系统中存在多个编码或名称“P02”的{岗位}或单选基础资料字段填写了多个编码和名称，请重新填写"), messages(1));
    }

    @Test
    void useOrgNarrowsSeveralRecordsAndTheStrategyDecides() {
        MainEntityType position = new MainEntityType("hbp_position", "t_hbp_position");
        DynamicObject orgA = new DynamicObject(new MainEntityType("bos_org", "t_org"));
        orgA.set("number", "ORG-A");
        // Two P03 records both in ORG-A, so narrowing to ORG-B leaves none of them.
        MultiEntityImportExample.basedata(position, "P03", "主管", orgA);
        MultiEntityImportExample.basedata(position, "P03", "主管", orgA);
        MultiEntityRowData permitted = row("P02", "ORG-B", "S01", "D01");
        MultiEntityRowData single = MultiEntityImportExample.row(2, logger, "P01", "ORG-B", null, "S01", "D01");
        MultiEntityRowData noneLeft = MultiEntityImportExample.row(3, logger, "P03", "ORG-B", null, "S01", "D01");
        DynamicObject orgB = new DynamicObject(new MainEntityType("bos_org", "t_org"));
        orgB.set("number", "ORG-B");
        // One P04 in ORG-B and one without a use org, so narrowing to ORG-B keeps only withOrg.
        long withOrg = MultiEntityImportExample.basedata(position, "P04", "助理", orgB).getLong("id");
        MultiEntityImportExample.basedata(position, "P04", "助理", null);
        MultiEntityRowData oneWithoutOrg = MultiEntityImportExample.row(4, logger, "P04", "ORG-B", null, "S01", "D01");
        List<MultiEntityRowData> rows = Lists.newArrayList(permitted, single, noneLeft, oneWithoutOrg);
        // Data permissions for MAIN cover only P01, P02A, S01 and D01, and ORG-B's strategy list
        // holds only P02B. The last map lists only D01's id under position, so each row that gets
        // a position assigned (rows 1, 2 and 4) also expects the business-org permission message.
        importRows(rows, new BasedataContianer(rows, MultiEntityImportExample.queryDescs(),
                ImmutableMap.of(MAIN, ImmutableMap.of("hbp_position", ImmutableSet.of(ids.get("P01"), ids.get("P02A")),
                        "hbp_skill", Collections.singleton(ids.get("S01")), "hbp_dept", Collections.singleton(ids.get("D01")))),
                ImmutableMap.of("hbp_position", ImmutableMap.of("ORG-B", Collections.singletonList(ids.get("P02B")))),
                ImmutableMap.of(MAIN, ImmutableMap.of("position", Collections.singletonList(ids.get("D01"))))));
        // the permission is checked on the first record found, before the narrowing
        assertEquals(ids.get("P02B"), permitted.getOpEntity().getLong("position.id"));
        // P02A, the first record found, is in the permission set, so there is no basedata
        // data-permission message; narrowing then picks P02B.
        assertEquals(Collections.singletonList("没有编码为“P02”业务组织的数据权限"), messages(1));
        // a single record is not narrowed: it is refused by the strategy, and assigned all the same
        assertEquals(ids.get("P01"), single.getOpEntity().getLong("position.id"));
        assertEquals(Arrays.asList("根据管控策略，没有编码为“P01”基础资料的使用权限", "没有编码为“P01”业务组织的数据权限"), messages(2));
        // no record of the use org is left: the strategy tip alone, and nothing is assigned
        assertNull(noneLeft.getOpEntity().get("position"));
        // P03 is not in the permission set, and neither record survives narrowing; because nothing
        // is assigned, no business-org message follows.
        assertEquals(Arrays.asList("没有编码为“P03”基础资料的数据权限", "根据管控策略，没有编码为“P03”基础资料的使用权限"), messages(3));
        // a record without a use org is narrowed away
        assertEquals(withOrg, oneWithoutOrg.getOpEntity().getLong("position.id"));
        assertEquals(Arrays.asList("没有编码为“P04”基础资料的数据权限", "根据管控策略，没有编码为“P04”基础资料的使用权限",
                "没有编码为“P04”业务组织的数据权限"), messages(4));
    }

    @Test
    void multiSelectWithAMissingValueIsLeftUnchanged() {
        // S09 does not exist, so the whole field keeps its previous value and even S01 is not
        // added.
        MultiEntityRowData row = row("P01", "", "S01,S09", "D01");
        importRows(row);
        assertEquals(Collections.emptyList(), skills(row.getOpEntity()));
        assertEquals(Collections.singletonList("查询关联引用基础资料不存在“技能.编码或名称”=S09"), messages(1));
    }

    @Test
    void entryFieldIsAssignedOnlyToTheEntryRowOfTheSameId() {
        MultiEntityRowData row = row("P01", "", "S01", "D01");
        // Entry row id "1" matches no row of the op entity's entry, so the department is assigned
        // nowhere and nothing is logged.
        JSONObject entryJson = row.getEntityJson().getJSONObject(MAIN).getJSONArray("entryentity").getJSONObject(0);
        entryJson.put("entryentity.id", "1");
        importRows(row);
        assertNull(row.getOpEntity().getDynamicObjectCollection("entryentity").get(0).get("entrydept"));
        assertEquals(Collections.emptyList(), messages(1));
    }

    @Test
    void entryFieldOfASubEntityIsAssignedFromItsOwnEntryRowsSkippingRowsWithoutTheField() {
        // A sub-entity type with an entry "certentry", whose basedata field "certdept" refers to
        // departments by number.
        String cert = "hbp_employeecert";
        EntryType certEntryType = new EntryType("certentry", "t_hbp_employeecertentry");
        DynamicProperty certDept = new DynamicProperty("certdept", "发证部门");
        certEntryType.addProperty(certDept);
        MainEntityType certType = new MainEntityType(cert, "t_hbp_employeecert");
        certType.addProperty(new EntryProp("certentry", "证书")).addProperty(new DynamicProperty("employee", "员工"));
        MultiEntityRowData row = row("P01", "", "S01", "D01");
        row.getEntityMap().put(cert, new ImportEntity(false, false, "employee"));
        DynamicObject certEntry = new DynamicObject(certEntryType);
        // Only id 9101 exists in the op entry; the JSON row with id 9100 has no certdept and must
        // be skipped without a message.
        certEntry.set("id", 9101L);
        DynamicObject certDy = new DynamicObject(certType);
        certDy.getDynamicObjectCollection("certentry").add(certEntry);
        row.getRowDynamicObject().put(cert, certDy);
        row.getEntityBasedataMap().put(cert, "certdept");
        row.getEntityBaseDataRefMap().put("certdept", ImmutableMap.of("hbp_dept", Collections.singletonList("D01")));
        JSONObject cell = new JSONObject();
        cell.put("number", "D01");
        cell.put("importprop", "number");
        JSONObject blankRow = new JSONObject();
        blankRow.put("certentry.id", "9100");
        JSONObject filledRow = new JSONObject();
        filledRow.put("certentry.id", "9101");
        filledRow.put("certdept", cell);
        JSONObject certJson = new JSONObject();
        certJson.put("certentry", Arrays.asList(blankRow, filledRow));
        row.getEntityJson().put(cert, certJson);
        List<MultiEntityRowData> rows = Lists.newArrayList(row);
        // The default query descs plus one for certdept matching on number; the permission map
        // grants D01 to the sub-entity as well as to MAIN.
        importRows(rows, new BasedataContianer(rows, ImmutableMap.<String, Map<String, BasedataQueryDesc>>builder()
                .putAll(MultiEntityImportExample.queryDescs())
                .put("certdept", ImmutableMap.of("", new BasedataQueryDesc(certDept, "number", null, null))).build(),
                ImmutableMap.of(MAIN, ImmutableMap.of("hbp_position", Collections.singleton(ids.get("P01")),
                        "hbp_skill", Collections.singleton(ids.get("S01")), "hbp_dept", Collections.singleton(ids.get("D01"))),
                        cert, ImmutableMap.of("hbp_dept", Collections.singleton(ids.get("D01")))),
                Collections.emptyMap(), Collections.emptyMap()));
        // The department reaches the entry row whose id matches the filled JSON row.
        assertEquals(ids.get("D01"), certEntry.getLong("certdept.id"));
        assertEquals(Collections.emptyList(), messages(1));
    }

    @Test
    void emptyPermissionSetMeansNoDataPermission() {
        MultiEntityRowData row = row("P01", "", "S01", "D01");
        List<MultiEntityRowData> rows = Lists.newArrayList(row);
        // Empty permission maps for data, strategy and business org.
        importRows(rows, new BasedataContianer(rows, MultiEntityImportExample.queryDescs(),
                Collections.emptyMap(), Collections.emptyMap(), Collections.emptyMap()));
        // Missing permissions are logged, one message each for P01, S01 and D01 in field order,
        // yet the position is still assigned.
        assertEquals(ids.get("P01"), row.getOpEntity().getLong("position.id"));
        assertEquals(Arrays.asList("没有编码为“P01”基础资料的数据权限", "没有编码为“S01”基础资料的数据权限",
                "没有编码为“D01”基础资料的数据权限"), messages(1));
    }
}
