/*
 * Builds three import rows by hand and runs the basedata stage of a multi-entity import over them.
 * queryBaseDataRef looks up the stored basedata that the rows' cells name, then
 * setDynamicObjValues writes the records found into each row's objects. Each row holds a main
 * employee object with one entry row, a sub-entity object linked by its employee field, a JSON of
 * cells per entity, and maps from fields to the basedata numbers they reference. The
 * BasedataContianer carries the rows together with how each field is looked up and the sets of ids
 * the import may use. After the run the demo prints what each remaining row holds and the logger's
 * messages by row.
 */
package kd.hr.hbp.examples;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hr.hbp.formplugin.web.imp.BasedataContianer;
import kd.hr.hbp.formplugin.web.imp.BasedataQueryDesc;
import kd.hr.hbp.formplugin.web.imp.ImportEntity;
import kd.hr.hbp.formplugin.web.imp.MultiEntityRowData;
import kd.hr.hbp.formplugin.web.multimport.HRMultiEntityQueryBaseData;

/**
 * The multi-entity import helper as an import calls it: an employee (main entity) with a position, a
 * former position, skills (multi-select) and entry rows of departments; an employee extension (sub
 * entity) linked to it.
 */
public class MultiEntityImportExample {
    static final String MAIN = "hbp_employee";
    static final String SUB = "hbp_employeeext";
    /**
     * The entry type holds one department reference; the main type lists it through an EntryProp
     * under the entry's name.
     */
    static final EntryType ENTRY = new EntryType("entryentity", "t_hbp_employeeentry");
    static final MainEntityType MAIN_TYPE = new MainEntityType(MAIN, "t_hbp_employee");
    static final MainEntityType SUB_TYPE = new MainEntityType(SUB, "t_hbp_employeeext");
    static final DynamicProperty POSITION = new DynamicProperty("position", "岗位");
    static final DynamicProperty FORMER_POSITION = new DynamicProperty("formerposition", "原岗位");
    /**
     * A multi-select field with its own collection type; each selected item is read through
     * fbasedataid below.
     */
    static final MulBasedataProp SKILLS = new MulBasedataProp("skills", "技能", new DynamicObjectType("skills", "t_hbp_employeeskills"));
    static final DynamicProperty ENTRY_DEPT = new DynamicProperty("entrydept", "部门");

    static {
        // The static block wires the properties into their types before main builds any object of
        // them.
        ENTRY.addProperty(ENTRY_DEPT);
        MAIN_TYPE.addProperty(POSITION).addProperty(FORMER_POSITION).addProperty(SKILLS)
                .addProperty(new EntryProp(ENTRY.getName(), "任职部门"));
        SUB_TYPE.addProperty(new DynamicProperty("employee", "员工"));
    }

    public static void main(String[] args) {
        Map<String, Long> ids = saveBasedata();
        ImportLogger logger = new ImportLogger();
        // Row 1 names basedata that exists once. Row 2 names P02 and S03, stored twice each, the
        // missing position P09, and department D02, which lies outside the permitted departments.
        // Row 3 has no main entity.
        List<MultiEntityRowData> rows = Lists.newArrayList(
                row(1, logger, "P01", "", null, "S01,S02", "D01"),
                row(2, logger, "P02", "ORG-B", "P09", "S03", "D02"),
                new MultiEntityRowData(MAIN, 3, logger));
        // the third row holds only the sub entity
        rows.get(2).getEntityMap().put(SUB, new ImportEntity(false, false, "employee"));
        // Row 3 gets only a sub-entity object, so its employee link has no main record of its own
        // row to point at.
        rows.get(2).getRowDynamicObject().put(SUB, new DynamicObject(SUB_TYPE));
        BasedataContianer container = container(rows, ids);

        // Lookup comes first, because setDynamicObjValues uses what queryBaseDataRef put in the
        // container.
        HRMultiEntityQueryBaseData.queryBaseDataRef(container);
        // the import's own checks of each value; here every value passes them
        HRMultiEntityQueryBaseData.setDynamicObjValues(ImmutableMap.of(MAIN, logger), rows, container, params -> true);

        // Rows are read after the run, so a row the helper removed from the list is not printed;
        // the count below shows how many stay.
        for (MultiEntityRowData row : rows) {
            DynamicObject employee = row.getOpEntity();
            System.out.println("== row " + row.getRownum() + " kept: " + employee.get("number"));
            System.out.println("   position=" + employee.get("position.number") + " formerposition="
                    + employee.get("formerposition.number"));
            // Each skill is an item of the multi-select collection, whose basedata is read through
            // fbasedataid.
            employee.getDynamicObjectCollection("skills").forEach(skill ->
                    System.out.println("   skill " + skill.get("fbasedataid.number")));
            employee.getDynamicObjectCollection("entryentity").forEach(entry ->
                    System.out.println("   entry " + entry.get("id") + " entrydept=" + entry.get("entrydept.number")));
            // The sub entity's employee field is followed to the main record and its number.
            System.out.println("   sub entity linked to " + row.getRowDynamicObject().get(SUB).get("employee.number"));
        }
        System.out.println("== rows left: " + rows.size());
        // Logs are keyed by row number, each with a list of messages.
        logger.getLogs().forEach((rownum, messages) -> messages.forEach(message ->
                System.out.println("   row " + rownum + ": " + message)));
    }

    /** Organisations and basedata; P02 is held by two records of two organisations, S03 by two records. */
    static Map<String, Long> saveBasedata() {
        // The organisations are saved first because the basedata records below name one as their
        // creating organisation.
        MainEntityType orgType = new MainEntityType("bos_org", "t_org");
        DynamicObject orgA = basedata(orgType, "ORG-A", "组织A", null);
        DynamicObject orgB = basedata(orgType, "ORG-B", "组织B", null);
        MainEntityType position = new MainEntityType("hbp_position", "t_hbp_position");
        MainEntityType skill = new MainEntityType("hbp_skill", "t_hbp_skill");
        MainEntityType dept = new MainEntityType("hbp_dept", "t_hbp_dept");
        // Keys P02A/P02B and S03A/S03B tell apart the two records that share one number.
        return new ImmutableMap.Builder<String, Long>()
                .put("P01", basedata(position, "P01", "专员", orgA).getLong("id"))
                .put("P02A", basedata(position, "P02", "经理", orgA).getLong("id"))
                .put("P02B", basedata(position, "P02", "经理", orgB).getLong("id"))
                .put("S01", basedata(skill, "S01", "Java", orgA).getLong("id"))
                .put("S02", basedata(skill, "S02", "SQL", orgA).getLong("id"))
                .put("S03A", basedata(skill, "S03", "沟通", orgA).getLong("id"))
                .put("S03B", basedata(skill, "S03", "沟通", orgB).getLong("id"))
                .put("D01", basedata(dept, "D01", "研发部", orgA).getLong("id"))
                .put("D02", basedata(dept, "D02", "市场部", orgA).getLong("id"))
                .build();
    }

    static DynamicObject basedata(MainEntityType type, String number, String name, DynamicObject createOrg) {
        DynamicObject record = new DynamicObject(type);
        record.set("number", number);
        // Names are stored as locale strings; createorg stays null for the organisations
        // themselves.
        record.set("name", new LocaleString(name));
        record.set("createorg", createOrg);
        SaveServiceHelper.save(new DynamicObject[]{record});
        return record;
    }

    /** One imported row of the employee, its extension and the cells of its basedata fields. */
    static MultiEntityRowData row(int rownum, ImportLogger logger, String position, String useOrg, String formerPosition,
                                  String skills, String dept) {
        // The main entity is marked by the first flag; the sub entity is tied to it through its
        // employee field.
        MultiEntityRowData row = new MultiEntityRowData(MAIN, rownum, logger);
        row.getEntityMap().put(MAIN, new ImportEntity(true, false, null));
        row.getEntityMap().put(SUB, new ImportEntity(false, false, "employee"));
        DynamicObject employee = new DynamicObject(MAIN_TYPE);
        // Numbers follow the row number, e.g. row 2 gives E002, and entry ids are 9000 plus it,
        // e.g. 9002.
        employee.set("number", "E00" + rownum);
        DynamicObject entry = new DynamicObject(ENTRY);
        entry.set("id", 9000L + rownum);
        employee.getDynamicObjectCollection("entryentity").add(entry);
        row.getRowDynamicObject().put(MAIN, employee);
        row.getRowDynamicObject().put(SUB, new DynamicObject(SUB_TYPE));

        JSONObject json = new JSONObject();
        // Only the position cell carries useorgvalue; row 2's "ORG-B" matches the ORG-B key of
        // queryDescs.
        cell(row, json, "position", "hbp_position", position).put("useorgvalue", useOrg);
        // Row 1 has no former position, so no cell or reference is made for that field.
        if (formerPosition != null) {
            cell(row, json, "formerposition", "hbp_position", formerPosition);
        }
        // All skills go in one cell as a single comma-separated string, e.g. "S01,S02".
        cell(row, json, "skills", "hbp_skill", skills);
        JSONObject entryJson = new JSONObject();
        // Entry cells are a list of JSON objects, each naming its entry row by primary key as a
        // string and holding that row's department cell.
        entryJson.put("entryentity.id", String.valueOf(entry.getPkValue()));
        entryJson.put("entrydept", cell(row, new JSONObject(), "entrydept", "hbp_dept", dept));
        json.put("entryentity", Collections.singletonList(entryJson));
        row.getEntityJson().put(MAIN, json);
        return row;
    }

    private static JSONObject cell(MultiEntityRowData row, JSONObject json, String fieldKey, String basedata, String value) {
        // Each call records the field under the main entity and maps it to its basedata type and
        // the one raw cell value.
        row.getEntityBasedataMap().put(MAIN, fieldKey);
        row.getEntityBaseDataRefMap().put(fieldKey, ImmutableMap.of(basedata, Collections.singletonList(value)));
        JSONObject cell = new JSONObject();
        cell.put("number", value);
        cell.put("importprop", "number");
        // The department cell is not put at the top level; the caller nests it in the entry row's
        // JSON instead.
        if (!"entrydept".equals(fieldKey)) {
            json.put(fieldKey, cell);
        }
        return cell;
    }

    /** What the import hands in: how each field is looked up, and the permission sets. */
    static BasedataContianer container(List<MultiEntityRowData> rows, Map<String, Long> ids) {
        // The third argument lists, per entity and basedata type, the ids the import may use: all
        // positions and skills, but only D01 of the departments. The fourth maps positions under
        // ORG-B to P01 alone, and the last maps the main entity's entrydept field to D01 alone.
        return new BasedataContianer(rows, queryDescs(),
                ImmutableMap.of(MAIN, ImmutableMap.of(
                        "hbp_position", Sets.newHashSet(ids.get("P01"), ids.get("P02A"), ids.get("P02B")),
                        "hbp_skill", Sets.newHashSet(ids.get("S01"), ids.get("S02"), ids.get("S03A"), ids.get("S03B")),
                        "hbp_dept", Sets.newHashSet(ids.get("D01")))),
                ImmutableMap.of("hbp_position", ImmutableMap.of("ORG-B", Arrays.asList(ids.get("P01")))),
                ImmutableMap.of(MAIN, ImmutableMap.of("entrydept", Arrays.asList(ids.get("D01")))));
    }

    /** Each field looked up by number; a position of organisation ORG-B by the number of its creating organisation. */
    static Map<String, Map<String, BasedataQueryDesc>> queryDescs() {
        JSONObject useOrgJson = new JSONObject();
        useOrgJson.put("useorgfieldkey", "createorg");
        useOrgJson.put("importprop", "number");
        // The empty key holds a field's default lookup; only position has a second entry.
        return ImmutableMap.of(
                "position", ImmutableMap.of("", new BasedataQueryDesc(POSITION, "number", null, null),
                        "ORG-B", new BasedataQueryDesc(POSITION, "number", "ORG-B", useOrgJson)),
                "formerposition", ImmutableMap.of("", new BasedataQueryDesc(FORMER_POSITION, "number", null, null)),
                "skills", ImmutableMap.of("", new BasedataQueryDesc(SKILLS, "number", null, null)),
                "entrydept", ImmutableMap.of("", new BasedataQueryDesc(ENTRY_DEPT, "number", null, null)));
    }
}
