/*
 * Fills an in-memory store with clouds, apps, entities and the links between apps and entities. It
 * then runs the entity picker list plug-in through the host's steps: open, toolbar and tree setup,
 * list data for two clicked nodes, a repeated search and close. The data provider is created once
 * through beforeCreateListDataProvider and reused for every node. Each click rebuilds only its
 * filters, through buildTreeListFilter. The return data is set on the view before beforeClosed,
 * and pageRelease comes last.
 */
package kd.hr.hbp.examples;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hr.hbp.formplugin.web.funcentity.FunctionBizEntityList;

/**
 * The business-entity picker list as the host runs it: clouds, apps and entities in the store, the
 * tree, the list of a clicked node, tree search, the selected rows returned to the parent.
 */
public class FunctionBizEntityExample {
    static final MainEntityType CLOUD = new MainEntityType("bos_devportal_bizcloud", "t_meta_bizcloud");
    static final MainEntityType APP = new MainEntityType("bos_devportal_bizapp", "t_meta_bizapp");
    static final MainEntityType ENTITY = new MainEntityType("bos_entityobject", "t_meta_entity");
    static final MainEntityType APP_ENTITY = new MainEntityType("bos_devportal_appentity", "t_meta_appentity");

    public static void main(String[] args) {
        saveMetadata();
        FunctionBizEntityList plugin = new FunctionBizEntityList();
        FormView view = open(plugin);
        // The toolbar is set up before the tree, and the tree must be built before getTreeModel is
        // read below.
        plugin.initTreeToolbar(new EventObject(plugin));
        plugin.initializeTree(new EventObject(plugin));
        System.out.println("== tree");
        // Prints the tree depth first from the root, indenting two more spaces per level.
        printNode(plugin.getTreeModel().getRoot(), "   ");

        BeforeCreateListDataProviderArgs providerArgs = new BeforeCreateListDataProviderArgs(plugin);
        // The plug-in supplies the list's data provider through these args; it is read back after
        // the call and shared by both node clicks.
        plugin.beforeCreateListDataProvider(providerArgs);
        // Node ids join a record id to a suffix for its type; app 2002 and cloud 3001 are clicked
        // here.
        for (String nodeId : new String[]{"2002_APP_NODE_SUFFIX", "3001_CLOUD_NODE_SUFFIX"}) {
            System.out.println("== list of node " + nodeId);
            printRows(plugin, providerArgs.getListDataProvider(), nodeId);
        }

        System.out.println("== search \"人力\" four times");
        for (int i = 0; i < 4; i++) {
            // The same text is entered four times in a row, so any state the plug-in keeps between
            // searches shows in its output.
            plugin.search(new SearchEnterEvent(plugin, "人力"));
        }

        System.out.println("== close with two selected rows");
        // Each returned key joins an entity id and an app id with "$$", e.g. 1001$$2002 is entity
        // 1001 in app 2002.
        view.setReturnData(ActivityExample.rows("1001$$2002", "1003$$2003"));
        plugin.beforeClosed(new BeforeClosedEvent(plugin));
        // pageRelease runs after beforeClosed, as the page is released after it closes.
        plugin.pageRelease(new EventObject(plugin));
    }

    /** Two clouds, three apps, three entities; entity 1001 is in apps 2001 and 2002. */
    static void saveMetadata() {
        DynamicObject hrCloud = save(CLOUD, 3001L, "人力云", null, null);
        DynamicObject baseCloud = save(CLOUD, 3002L, "基础云", null, null);
        DynamicObject hrBase = save(APP, 2001L, "人力基础服务", "bizcloud", hrCloud);
        DynamicObject hrCore = save(APP, 2002L, "人力核心", "bizcloud", hrCloud);
        DynamicObject platform = save(APP, 2003L, "基础平台", "bizcloud", baseCloud);
        DynamicObject employee = save(ENTITY, 1001L, "员工档案", null, null);
        DynamicObject position = save(ENTITY, 1002L, "岗位", null, null);
        DynamicObject user = save(ENTITY, 1003L, "用户", null, null);
        // Four links: 1001 twice, 1002 and 1003 once each, so the relation holds four rows and
        // entity 1001 is listed once per app.
        Object[][] links = {{employee, hrBase}, {employee, hrCore}, {position, hrCore}, {user, platform}};
        for (Object[] link : links) {
            // A relation record has no name; save sets its entity reference, and the app reference
            // is set afterwards and the record saved again.
            DynamicObject appEntity = save(APP_ENTITY, 0L, null, "entity", link[0]);
            appEntity.set("bizapp", link[1]);
            SaveServiceHelper.save(new DynamicObject[]{appEntity});
        }
    }

    static DynamicObject save(MainEntityType type, long id, String name, String refKey, Object ref) {
        DynamicObject record = new DynamicObject(type);
        record.set("id", id);
        // The number is derived from the id, e.g. 3001 gives N3001.
        record.set("number", "N" + id);
        record.set("name", name);
        // Only one reference can be set here, which is why relation records get their second
        // reference from the caller.
        if (refKey != null) {
            record.set(refKey, ref);
        }
        SaveServiceHelper.save(new DynamicObject[]{record});
        return record;
    }

    static FormView open(FunctionBizEntityList plugin) {
        // The list page has no data model.
        FormView view = new FormView("entity-list-page", new ListShowParameter(), null);
        plugin.setView(view);
        plugin.registerListener(new EventObject(plugin));
        return view;
    }

    /** The host's part when a node is clicked: the plug-in's filters go to the data provider. */
    static void printRows(FunctionBizEntityList plugin, ListDataProvider provider, String nodeId) {
        BuildTreeListFilterEvent event = new BuildTreeListFilterEvent(plugin, nodeId);
        plugin.buildTreeListFilter(event);
        // Each node sets its own filters on the shared provider before the rows are read.
        provider.setQFilters(event.getQFilters());
        // Reads at most the first 100 rows, starting at row 0.
        provider.getData(0, 100).forEach(row -> System.out.println("   " + row.get("id") + " "
                + row.get("entityname") + " / " + row.get("appname") + " / " + row.get("cloudname")));
    }

    private static void printNode(TreeNode node, String indent) {
        System.out.println(indent + node.getText() + " (" + node.getId() + ")");
        node.getChildren().forEach(child -> printNode(child, indent + "  "));
    }
}
