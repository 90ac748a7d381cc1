/*
 * Calls the history-model helpers directly on hand-built inputs and prints what each produces. It
 * covers the business and version F7 filters built from a list parameter's custom params, the
 * base-data filter check and rewrite, and the data-status filter taken from a page cache. It also
 * covers the removal of scheme filters, two list columns and the tree save check over stored
 * versions. The F7 view, its model and its page cache are shared by the steps, and one filter list
 * is cleared and refilled for each step. Both entity types are registered in a static block before
 * main, so the helpers can find them by name.
 */
package kd.hr.hbp.examples;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.DataModel;
import kd.bos.entity.property.ParentBasedataProp;
import kd.bos.filter.FilterContainer;
import kd.bos.form.container.Container;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hr.hbp.formplugin.web.util.newhismodel.HisLineF7FilterHandler;
import kd.hr.hbp.formplugin.web.util.newhismodel.HisModelListCommonTool;
import kd.hr.hbp.formplugin.web.util.newhismodel.HisTreeTplTool;

/**
 * The history-model helpers as a history-model plug-in calls them: the F7 filters, the list filter
 * rewrites and the tree's parent check.
 */
public class HisModelExample {
    static final MainEntityType POSITION = new MainEntityType("hbp_position", "t_hbp_position");
    static final MainEntityType ORG_TREE = new MainEntityType("hbp_orgtree", "t_hbp_orgtree");

    static {
        // The parent property gives the org tree a parent reference for the tree check at the end.
        ORG_TREE.addProperty(new ParentBasedataProp("parent", "上级"));
        EntityMetadataCache.register(POSITION);
        EntityMetadataCache.register(ORG_TREE);
    }

    public static void main(String[] args) throws ParseException {
        // One shared handler instance serves every F7 call below.
        HisLineF7FilterHandler handler = HisLineF7FilterHandler.getInstance();

        ListShowParameter f7 = new ListShowParameter();
        f7.setCustomParam("effectdate", "2026-03-01");
        f7.setCustomParam("boid", 12345L);
        // With "effDate" the version filter works from the single effective date; the date-range
        // case later switches it to "dateRange" with start and end params.
        f7.setCustomParam("effDateFieldType", "effDate");
        FormView view = new FormView("f7-page", f7, new DataModel(new DynamicObject(POSITION)));
        List<QFilter> filters = new ArrayList<>();
        handler.addBusinessF7QFilters(f7, filters);
        print("business F7 (isBusinessF7 " + handler.isBusinessF7(view) + ")", filters);
        filters.clear();
        handler.addVersionF7QFilters(f7, filters, view, new HashMap<>());
        // The effective date is read from the view's model after the call.
        print("version F7 by effective date, written back " + date(view.getModel().getValue("effectdate")), filters);

        f7.setCustomParam("effDateFieldType", "dateRange");
        f7.setCustomParam("effdatestart", "2026-01-01");
        f7.setCustomParam("effdateend", "2026-06-30");
        filters.clear();
        handler.addVersionF7QFilters(f7, filters, view, new HashMap<>());
        print("version F7 by date range, written back " + date(view.getModel().getValue("effdatestart")) + " ~ "
                + date(view.getModel().getValue("effdateend")), filters);

        filters.clear();
        // The two filters have the shape of base-data permission conditions: a join on the
        // position's _U table, and a control-strategy or id-in-subquery condition.
        filters.add(new QFilter("inner join t_hbp_position_U u on u.fdataid = t.fid", "=", 1));
        filters.add(new QFilter("ctrlstrategy", "=", "5").or(new QFilter("id", "in", "select fdataid from t_hbp_position_U")));
        System.out.println("== hasBdQFilter: " + HisModelListCommonTool.hasBdQFilter(POSITION.getName(), filters));
        // addBdQFilter runs before changeHisListBdQFilter, so the rewrite also sees the date bound
        // added from the F7 params.
        handler.addBdQFilter(POSITION.getName(), f7, filters);
        HisModelListCommonTool.changeHisListBdQFilter(POSITION.getName(), filters);
        print("base-data filters rewritten to boid, with addBdQFilter's date bound", filters);

        filters.clear();
        // The cache key is the filter container's key plus _cachedFilterValues; the JSON holds one
        // datastatus value, "2".
        view.getPageCache().put("filtercontainerap_cachedFilterValues", "{\"otherFilterValues\":{\"filterValueCollection\":"
                + "[{\"filterKeyValues\":[{\"key\":\"FieldName\",\"value\":[\"datastatus\"]},{\"key\":\"Value\",\"value\":[\"2\"]}]}]}}");
        // The allowed data statuses are {"1"}, which does not contain the cached "2"; the returned
        // flag is printed as emptied.
        boolean emptied = HisModelListCommonTool.addVersionFilter(filters, view.getPageCache(), Collections.singleton("1"));
        print("data-status filter from the filter container's cache (emptied " + emptied + ")", filters);

        FilterContainer filterContainer = new FilterContainer();
        view.addControl("filtercontainerap", filterContainer);
        // The container's client query filters hold the same name condition as the list filters,
        // as a scheme filter would.
        filterContainer.getContext().getClientQueryFilterParameter().getQFilters().add(new QFilter("name", "=", "经理"));
        for (int call = 1; call <= 2; call++) {
            filters.clear();
            filters.add(new QFilter("name", "=", "经理"));
            filters.add(new QFilter("enable", "=", "1"));
            HisModelListCommonTool.removeHisListSchemeFilters(view, filters, false);
            print("list filters after removeHisListSchemeFilters, call " + call, filters);
            // Clearing the container's filters between calls lets the second call show the result
            // when no scheme filter is present.
            filterContainer.getContext().getClientQueryFilterParameter().getQFilters().clear();
        }

        System.out.println("== columns");
        System.out.println("   " + HisModelListCommonTool.createListColumn("boid", "业务ID"));
        // This form of createListColumn also takes a container, here a grid view.
        System.out.println("   " + HisModelListCommonTool.createListColumn("bsed", "生效日期", new Container("gridview")));

        // 0102 runs from 2026-01-01 to 2026-12-31, while its parent 01 has one version ending
        // 2026-06-30 and the next starting 2027-01-01, so no parent version covers July to
        // December 2026.
        saveVersion("0102", "研发中心", 2, "2026-01-01", "2026-12-31");
        saveVersion("01", "集团", 1, "2025-01-01", "2026-06-30");
        saveVersion("01", "集团", 1, "2027-01-01", "2999-12-31");
        StringBuilder tips = new StringBuilder();
        // The check runs for the save operation of number 01.0102 from 2026-03-01; messages are
        // appended to tips, and the returned list is printed.
        List<Map<String, Object>> parents = HisTreeTplTool.validateTreeSaveOrConfirmChange(ORG_TREE.getName(), "save",
                parse("2026-03-01"), null, "01.0102", tips);
        System.out.println("== tree check of 01.0102 from 2026-03-01: " + parents);
        System.out.println("   " + tips);
    }

    /** A disabled, not current version of a tree node. */
    static void saveVersion(String number, String name, int level, String bsed, String bsled) throws ParseException {
        // The two dates come from parse, so a malformed date string stops main with
        // ParseException.
        DynamicObject version = new DynamicObject(ORG_TREE);
        version.set("number", number);
        version.set("name", name);
        version.set("level", level);
        version.set("enable", "0");
        version.set("iscurrentversion", "0");
        version.set("datastatus", "1");
        version.set("bsed", parse(bsed));
        version.set("bsled", parse(bsled));
        SaveServiceHelper.save(new DynamicObject[]{version});
    }

    static Date parse(String date) throws ParseException {
        // A new SimpleDateFormat on each call, reading yyyy-MM-dd only.
        return new SimpleDateFormat("yyyy-MM-dd").parse(date);
    }

    private static String date(Object date) {
        // Prints only the date part, e.g. 2026-03-01.
        return String.format("%tF", (Date) date);
    }

    private static void print(String title, List<QFilter> filters) {
        System.out.println("== " + title);
        filters.forEach(filter -> System.out.println("   " + filter));
    }
}
