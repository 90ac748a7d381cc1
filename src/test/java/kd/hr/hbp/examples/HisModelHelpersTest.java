/*
 * Tests the history model helpers that build F7 and list filters and check tree parents. It covers
 * the business and version F7 filters and where they take their dates from, base data filter
 * detection and rewriting, the version filter read from cached filter values, the stripping of
 * scheme filters, and the disabled-parent check for tree saves. JUnit creates a new instance for
 * each test, so each test gets a fresh F7 parameter, a view over an empty position object and a
 * filter list; only the handler is shared.
 */
package kd.hr.hbp.examples;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;

import java.text.ParseException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.DataModel;
import kd.bos.filter.FilterContainer;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.formplugin.web.util.newhismodel.HisLineF7FilterHandler;
import kd.hr.hbp.formplugin.web.util.newhismodel.HisModelListCommonTool;
import kd.hr.hbp.formplugin.web.util.newhismodel.HisTreeTplTool;

class HisModelHelpersTest {
    private static final HisLineF7FilterHandler HANDLER = HisLineF7FilterHandler.getInstance();
    /**
     * Today's date as yyyy-MM-dd, which the version F7 falls back to when no date is given
     * anywhere.
     */
    private static final String TODAY = String.format("%tF", new Date());
    private final ListShowParameter f7 = new ListShowParameter();
    private final FormView view = new FormView("page", f7, new DataModel(new DynamicObject(HisModelExample.POSITION)));
    private final List<QFilter> filters = Lists.newArrayList();

    @BeforeEach
    void clearStore() {
        BusinessDataServiceHelper.clear();
    }

    private List<String> versionF7(Map<String, Date> changeDateMap) {
        filters.clear();
        HANDLER.addVersionF7QFilters(f7, filters, view, changeDateMap);
        // Skips the first two filters the handler adds, so the result holds only the filters the
        // assertions check.
        return filters.stream().skip(2).map(QFilter::toString).collect(Collectors.toList());
    }

    private String model(String field) {
        // Formats the model date with its time, to show whether it was cut to midnight.
        return String.format("%tF %<tT", view.getModel().getValue(field));
    }

    @Test
    void businessF7ListsCurrentVersionsInEffectBeforeTheDate() {
        f7.setCustomParam("effectdate", "2026-03-01");
        HANDLER.addBusinessF7QFilters(f7, filters);
        // The business F7 lists current versions with status 0 or 1 whose first effective date is
        // on or before the effectdate parameter.
        assertEquals("[iscurrentversion = 1, datastatus in [0, 1], firstbsed <= 2026-03-01 00:00:00]", filters.toString());
        assertTrue(HANDLER.isBusinessF7(view));
        // Setting selData to false means the view no longer counts as a business F7.
        f7.setCustomParam("selData", false);
        assertFalse(HANDLER.isBusinessF7(view));
    }

    @Test
    void versionF7TakesTheDateFromChangeMapThenModelThenParamElseToday() throws ParseException {
        f7.setCustomParam("effDateFieldType", "effDate");
        f7.setCustomParam("boid", "0");
        // A boid of 0 adds no boid filter. With no date anywhere, today is used and written back
        // to the model at midnight.
        assertEquals(Collections.singletonList("(bsed <= " + TODAY + " 00:00:00 and (bsled >= " + TODAY + " 00:00:00))"), versionF7(Collections.emptyMap()));
        assertEquals(TODAY + " 00:00:00", model("effectdate"));
        view.getModel().setValue("effectdate", null);
        f7.setCustomParam("boid", 12L);
        f7.setCustomParam("effectdate", "2026-03-01");
        // A nonzero boid adds its own filter, and with the model date empty, the effectdate
        // parameter supplies the date.
        assertEquals(Arrays.asList("boid = 12", "(bsed <= 2026-03-01 00:00:00 and (bsled >= 2026-03-01 00:00:00))"), versionF7(Collections.emptyMap()));
        // A model date one hour past midnight takes priority over the parameter and is cut to the
        // day, both in the filter and in the model.
        view.getModel().setValue("effectdate", new Date(HisModelExample.parse("2026-04-02").getTime() + 3600000L));
        assertEquals("(bsed <= 2026-04-02 00:00:00 and (bsled >= 2026-04-02 00:00:00))", versionF7(Collections.emptyMap()).get(1));
        assertEquals("2026-04-02 00:00:00", model("effectdate"));
        // A changeDate in the map takes priority over the model and is written back to it.
        versionF7(ImmutableMap.of("changeDate", HisModelExample.parse("2026-05-05")));
        assertEquals("2026-05-05 00:00:00", model("effectdate"));
        view.getModel().setValue("effectdate", null);
        f7.setCustomParam("effectdate", null);
        // With no date and useDefaultDate false, only the boid filter remains.
        f7.setCustomParam("useDefaultDate", false);
        assertEquals(Collections.singletonList("boid = 12"), versionF7(Collections.emptyMap()));
    }

    @Test
    void versionF7DateRangeTakesBothBoundsFromOnePlaceWithDefaults() throws ParseException {
        // By default, the range starts today and ends 2999-12-31, and that end is written to the
        // model.
        assertEquals("(bsled >= " + TODAY + " 00:00:00 and (bsed <= 2999-12-31 00:00:00))", versionF7(Collections.emptyMap()).get(0));
        assertEquals("2999-12-31 00:00:00", model("effdateend"));
        f7.setCustomParam("effdatestart", "2026-01-01");
        view.getModel().setValue("effdatestart", null);
        view.getModel().setValue("effdateend", HisModelExample.parse("2026-02-02"));
        // one bound of the model alone is dropped for the custom params
        assertEquals("(bsled >= 2026-01-01 00:00:00 and (bsed <= 2999-12-31 00:00:00))", versionF7(Collections.emptyMap()).get(0));
        // Both bounds from the change map take priority over the parameters and the model.
        assertEquals("(bsled >= 2026-07-01 00:00:00 and (bsed <= 2026-08-01 00:00:00))", versionF7(ImmutableMap.of(
                "changeDateStart", HisModelExample.parse("2026-07-01"), "changeDateEnd", HisModelExample.parse("2026-08-01"))).get(0));
        f7.setCustomParam("effdatestart", null);
        view.getModel().setValue("effdatestart", null);
        f7.setCustomParam("useDefaultDate", false);
        // With no bounds and useDefaultDate false, no date filter is added at all.
        assertEquals(Collections.emptyList(), versionF7(Collections.emptyMap()));
    }

    @Test
    void baseDataFiltersAreFoundRewrittenAndBoundByDate() {
        // The rewrite below changes fid to fboid in this join on the _U table.
        QFilter join = new QFilter("inner join t_hbp_position_U u on u.fid = t.fid", "=", 1);
        QFilter nested = new QFilter("ctrlstrategy", "=", "5").or(new QFilter("name", "=", "x"))
                .or(new QFilter("id", "in", "select fdataid from t_hbp_position_U"));
        String position = HisModelExample.POSITION.getName();
        // Null entries are skipped, and a base data filter inside another filter's OR chain is not
        // found, while the same filter at the top level is found.
        assertFalse(HisModelListCommonTool.hasBdQFilter(position, Arrays.asList(null, new QFilter("ctrlstrategy", "=", 5).or(nested))));
        // With no base data filter in the list, addBdQFilter adds nothing.
        HANDLER.addBdQFilter(position, f7, filters);
        assertEquals(Collections.emptyList(), filters);
        filters.addAll(Arrays.asList(null, join, nested));
        assertTrue(HisModelListCommonTool.hasBdQFilter(position, Arrays.asList(nested)));
        f7.setCustomParam("effectdate", "2026-03-01");
        HANDLER.addBdQFilter(position, f7, filters);
        // The rewrite turns fid into fboid in the join and id into boid in the subquery filter,
        // while the filter that addBdQFilter added checks firstbsed against the effect date.
        HisModelListCommonTool.changeHisListBdQFilter(position, filters);
        assertEquals("[null, inner join t_hbp_position_U u on u.fboid = t.fboid = 1, (ctrlstrategy = 5 or (name = x) or (boid in select"
                + " fdataid from t_hbp_position_U)), (id = masterid or (firstbsed <= 2026-03-01 00:00:00))]", filters.toString());
    }

    @Test
    void versionFilterComesFromTheCachedDataStatus() {
        // The version filter reads the datastatus choice from the cached filter values under this
        // page cache key.
        String cacheKey = "filtercontainerap_cachedFilterValues";
        String cached = "{\"otherFilterValues\":{\"filterValueCollection\":[{\"filterKeyValues\":[{\"key\":\"FieldName\","
                + "\"value\":[\"datastatus\"]}]},{\"filterKeyValues\":[{\"key\":\"Value\",\"value\":%s}]}]}}";
        assertFalse(HisModelListCommonTool.addVersionFilter(filters, view.getPageCache(), Collections.singleton("1")));
        view.getPageCache().put(cacheKey, String.format(cached, "[\"0\",\"2\"]"));
        assertFalse(HisModelListCommonTool.addVersionFilter(filters, view.getPageCache(), Collections.singleton("1")));
        view.getPageCache().put(cacheKey, String.format(cached, "[\"\"]"));
        // Only the empty cached value makes the call return true; afterwards the list holds the
        // status 1 filter and the cached statuses 0 and 2.
        assertTrue(HisModelListCommonTool.addVersionFilter(filters, view.getPageCache(), Collections.singleton("1")));
        assertEquals("[datastatus in [1], datastatus in [0, 2]]", filters.toString());
    }

    @Test
    void schemeFiltersAreStrippedOnApplyAndWhileCached() {
        // This runs before the filter container control is added, so the helper has to work
        // without it.
        HisModelListCommonTool.removeHisListSchemeFilters(view, filters, false);
        FilterContainer container = new FilterContainer();
        view.addControl("filtercontainerap", container);
        List<QFilter> scheme = container.getContext().getClientQueryFilterParameter().getQFilters();
        List<String> kept = Lists.newArrayList();
        // Each row gives the scheme filter value (null for none) and the flag passed in. The
        // expected results depend on the calls running in this order, since a repeated scheme
        // value and a true flag give different survivors.
        Object[][] calls = {{"a", false}, {null, false}, {"b", false}, {"b", false}, {null, true}, {null, false}};
        for (Object[] call : calls) {
            scheme.clear();
            if (call[0] != null) {
                scheme.add(new QFilter("name", "=", call[0]));
            }
            filters.clear();
            filters.addAll(Arrays.asList(new QFilter("name", "=", "a"), new QFilter("name", "=", "b"), null));
            HisModelListCommonTool.removeHisListSchemeFilters(view, filters, (Boolean) call[1]);
            kept.add(filters.toString());
        }
        assertEquals(Arrays.asList("[name = b]", "[name = b]", "[name = a, name = b, null]", "[name = a]",
                "[name = a, name = b, null]", "[name = a, name = b, null]"), kept);
    }

    @Test
    void treeCheckNamesDisabledParentVersionsByLevel() throws ParseException {
        // A child version valid through all of 2026, and a parent split into two versions with a
        // gap from March to August 2026.
        HisModelExample.saveVersion("0102", "研发中心", 2, "2026-01-01", "2026-12-31");
        HisModelExample.saveVersion("01", "集团", 1, "2025-01-01", "2026-02-28");
        HisModelExample.saveVersion("01", "集团", 1, "2026-09-01", "2999-12-31");
        StringBuilder tips = new StringBuilder();
        String tree = HisModelExample.ORG_TREE.getName();
        // Saving 01.0102 for March to June falls inside the parent's gap, and the returned rows
        // carry only the name 研发中心.
        List<Map<String, Object>> parents = HisTreeTplTool.validateTreeSaveOrConfirmChange(tree, "save",
                HisModelExample.parse("2026-03-01"), HisModelExample.parse("2026-06-30"), "01.0102", tips);
        assertEquals(Collections.singletonList("研发中心"), parents.stream().map(map -> map.get("name")).collect(Collectors.toList()));
        // The number 01 on its own yields null, and the collected tips then include the save
        // period message.
        assertNull(HisTreeTplTool.validateTreeSaveOrConfirmChange(tree, "save", HisModelExample.parse("2026-03-01"),
                HisModelExample.parse("2026-06-30"), "01", tips));
        assertTrue(tips.toString().contains("保存后，数据将在[2026-03-01~2026-06-30]被置为“可用”状态"));
        // With confirmchange and no end date, the tip shows 2999-12-31 as the end, and the
        // returned rows have levels 1, 1 and 2.
        parents = HisTreeTplTool.validateTreeSaveOrConfirmChange(tree, "confirmchange", HisModelExample.parse("2026-01-15"), null, "01.0102", tips);
        assertEquals(Arrays.asList(1, 1, 2), parents.stream().map(map -> map.get("level")).collect(Collectors.toList()));
        assertTrue(tips.toString().endsWith("确认变更后，数据将在[2026-01-15~2999-12-31]被置为“可用”状态，检测到树形分支中，上级数据在此时段存在“禁用”状态，如下图所示，请先将其启用。"));
        // With no dates and no tips builder, the check returns null.
        assertNull(HisTreeTplTool.validateTreeSaveOrConfirmChange(tree, "save", null, null, "01", null));
    }
}
