/*
 * Tests the business entity list plugin over example metadata of clouds, apps and entities. It
 * covers the tree built at initialization, the list filtered by a tree node, the search that steps
 * through matching nodes, the rows returned on close, and the cached data set that open pages
 * share. Each test resets the store, the named cached data set and SHOWN. Every page a test opens
 * is tracked and released afterwards, and the last test shows that releasing all pages lets the
 * cache be rebuilt.
 */
package kd.hr.hbp.examples;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.algo.Algo;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hr.hbp.formplugin.web.funcentity.FunctionBizEntityList;

class FunctionBizEntityListTest {

    @BeforeEach
    void saveMetadata() {
        BusinessDataServiceHelper.clear();
        // The cached entity data set outlives a single test under this key, so it is removed to
        // make each test load the metadata again.
        Algo.removeCacheDataSet("FunctionBizEntityList_CACHE_DATA_KEY");
        FormView.SHOWN.clear();
        FunctionBizEntityExample.saveMetadata();
    }

    /**
     * Pages still open when a test ends are released by releasePages.
     */
    private final List<FunctionBizEntityList> openPages = new ArrayList<>();

    @AfterEach
    void releasePages() {
        // Iterates over a copy because release removes the page from openPages while the loop
        // runs.
        new ArrayList<>(openPages).forEach(this::release);
    }

    private FunctionBizEntityList openList() {
        FunctionBizEntityList plugin = new FunctionBizEntityList();
        openPages.add(plugin);
        FunctionBizEntityExample.open(plugin);
        // initializeTree builds the cloud and app tree and leaves the root node current, as the
        // first test checks.
        plugin.initializeTree(new EventObject(plugin));
        return plugin;
    }

    private void release(FunctionBizEntityList plugin) {
        openPages.remove(plugin);
        plugin.pageRelease(new EventObject(plugin));
    }

    private static List<String> tree(FunctionBizEntityList plugin) {
        return plugin.getTreeModel().getRoot().getChildren().stream()
                .map(cloud -> cloud.getText() + cloud.getChildren().stream().map(app -> app.getText()).collect(Collectors.toList()))
                .collect(Collectors.toList());
    }

    /**
     * Runs the plugin hooks in list order: create the data provider, build the node's filters,
     * hand them to the provider, then read the ids of up to 100 rows.
     */
    private static List<Object> keysOfNode(FunctionBizEntityList plugin, String nodeId) {
        BeforeCreateListDataProviderArgs args = new BeforeCreateListDataProviderArgs(plugin);
        plugin.beforeCreateListDataProvider(args);
        ListDataProvider provider = args.getListDataProvider();
        BuildTreeListFilterEvent event = new BuildTreeListFilterEvent(plugin, nodeId);
        plugin.buildTreeListFilter(event);
        provider.setQFilters(event.getQFilters());
        return provider.getData(0, 100).stream().map(row -> row.get("id")).collect(Collectors.toList());
    }

    @Test
    void treeHoldsCloudsAndTheirAppsInFirstSeenOrder() {
        FunctionBizEntityList plugin = openList();
        // Each cloud is followed by its apps, both in the order they were first seen in the
        // metadata.
        assertEquals(Arrays.asList("人力云[人力基础服务, 人力核心]", "基础云[基础平台]"), tree(plugin));
        assertEquals("ROOT_NODE_ID", plugin.getTreeModel().getCurrentNodeId());
    }

    @Test
    void nodeFiltersTheListByAppOrCloud() {
        FunctionBizEntityList plugin = openList();
        // An app node lists only that app's entities, a cloud node lists the entities of all its
        // apps, and the root lists all four rows.
        assertEquals(Arrays.asList("1001$$2002", "1002$$2002"), keysOfNode(plugin, "2002_APP_NODE_SUFFIX"));
        assertEquals(Arrays.asList("1003$$2003"), keysOfNode(plugin, "3002_CLOUD_NODE_SUFFIX"));
        assertEquals(4, keysOfNode(plugin, "ROOT_NODE_ID").size());
    }

    @Test
    void searchStepsThroughTheMatchesAndWraps() {
        FunctionBizEntityList plugin = openList();
        // Four searches for the same text visit its three matches in tree order, then wrap back to
        // the first match on the fourth search.
        for (int i = 0; i < 4; i++) {
            plugin.search(new SearchEnterEvent(plugin, "人力"));
        }
        // A new search text starts again from the top, so the app 人力基础服务 is found before the cloud
        // 基础云. A text with no match gives the not-found tip.
        plugin.search(new SearchEnterEvent(plugin, "基础"));
        plugin.search(new SearchEnterEvent(plugin, "财务"));
        assertEquals(Arrays.asList("focusNode 3001_CLOUD_NODE_SUFFIX 人力云", "focusNode 2001_APP_NODE_SUFFIX 人力基础服务",
                "focusNode 2002_APP_NODE_SUFFIX 人力核心", "focusNode 3001_CLOUD_NODE_SUFFIX 人力云",
                "focusNode 2001_APP_NODE_SUFFIX 人力基础服务", "tip: 已完成搜索，没有找到搜索项。"), FormView.SHOWN);
    }

    @Test
    void selectedRowsReturnWithTheirAppIdSplitOut() {
        FunctionBizEntityList plugin = openList();
        ((FormView) plugin.getView()).setReturnData(ActivityExample.rows("1001$$2002", "1003"));
        plugin.beforeClosed(new BeforeClosedEvent(plugin));
        assertEquals(Collections.singletonList("returned to parent [row 1001 {bizappid=2002}, row 1003]"), FormView.SHOWN);
    }

    @Test
    void cachedEntitiesServeTheNextPagesUntilTheLastPageRelease() {
        FunctionBizEntityList first = openList();
        // The new app and its entity link are saved after the first page cached the data, so the
        // second page still shows the old tree.
        DynamicObject newApp = FunctionBizEntityExample.save(FunctionBizEntityExample.APP, 2004L, "财务共享", "bizcloud",
                BusinessDataServiceHelper.loadSingle(3002L, FunctionBizEntityExample.CLOUD.getName()));
        DynamicObject link = FunctionBizEntityExample.save(FunctionBizEntityExample.APP_ENTITY, 0L, null, "bizapp", newApp);
        link.set("entity", BusinessDataServiceHelper.loadSingle(1003L, FunctionBizEntityExample.ENTITY.getName()));
        SaveServiceHelper.save(new DynamicObject[]{link});
        FunctionBizEntityList second = openList();
        assertEquals(tree(first), tree(second));
        // the cache stays while another page is open: the second page still loads its list
        release(first);
        // Still four keys, so the new entity-app link does not appear while the cache stands.
        assertEquals(4, keysOfNode(second, "ROOT_NODE_ID").size());
        release(second);
        // After the last page is released, a new page reloads the data and shows the new app under
        // its cloud.
        assertEquals(Arrays.asList("人力云[人力基础服务, 人力核心]", "基础云[基础平台, 财务共享]"), tree(openList()));
    }
}
