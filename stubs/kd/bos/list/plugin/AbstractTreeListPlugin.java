/* Stand-in for the host platform (kd.bos), which can't be had here: only what this project calls. */
package kd.bos.list.plugin;

import java.util.EventObject;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.events.BuildTreeListFilterEvent;

/** A list with a tree beside it. */
public abstract class AbstractTreeListPlugin extends AbstractFormPlugin {
    private final TreeModel treeModel = new TreeModel();
    private final TreeListView treeListView = new TreeListView();

    public TreeModel getTreeModel() {
        return treeModel;
    }

    public TreeListView getTreeListView() {
        return treeListView;
    }

    public void initTreeToolbar(EventObject e) {
    }

    public void initializeTree(EventObject e) {
    }

    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
    }

    public void buildTreeListFilter(BuildTreeListFilterEvent event) {
    }

    public void search(SearchEnterEvent evt) {
    }

    /**
     * Always an empty collection in this stub, whereas the platform returns the rows selected in
     * the list.
     */
    protected ListSelectedRowCollection getSelectedRows() {
        return new ListSelectedRowCollection();
    }

    /**
     * Always null here, unlike the platform, which gives the primary key of the focused list row.
     */
    protected Object getFocusRowPkId() {
        return null;
    }

    /**
     * Always empty in this stub; the platform gives the rows the list currently holds.
     */
    protected ListSelectedRowCollection getCurrentListAllRowCollection() {
        return new ListSelectedRowCollection();
    }

    public static class TreeModel {
        private TreeNode root;
        private String currentNodeId;

        public TreeNode getRoot() {
            return root;
        }

        public void setRoot(TreeNode root) {
            this.root = root;
        }

        public String getCurrentNodeId() {
            return currentNodeId;
        }

        public void setCurrentNodeId(String currentNodeId) {
            this.currentNodeId = currentNodeId;
        }
    }

    public static class TreeListView {
        private final TreeView treeView = new TreeView();

        public TreeView getTreeView() {
            return treeView;
        }
    }
}
