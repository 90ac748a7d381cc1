/*
 * Builds a tree-list page that groups business entities first by cloud and then by app, reading
 * every row from one DataSet cached in Algo under a key shared by all pages. The constructor gets
 * the row metadata from the subclass and then either finds the cached DataSet or builds it.
 * initializeTree walks that cache to build the cloud and app nodes. buildTreeListFilter turns the
 * clicked node id back into a cloud or app filter, and the list data provider reads the same
 * cache. A static count of open pages decides when pageRelease drops the shared cache. search
 * steps through matched nodes using page-cache entries, and beforeClosed splits composite keys
 * before handing the selection to the parent.
 */
package kd.hr.hbp.formplugin.web.funcentity;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.algo.Algo;
import kd.bos.algo.AlgoException;
import kd.bos.algo.CacheHint;
import kd.bos.algo.CachedDataSet;
import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IPageCache;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.service.funcentity.FunctionEntityService;
import kd.hr.hbp.business.service.funcentity.model.FunctionEntityRowMeta;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.funcentity.dataprovider.FunctionBizEntityDataProvider;

import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * 业务实体列表
 */
public abstract class AbsFunctionBizEntityList extends AbstractTreeListPlugin {
    private static final Log LOGGER = LogFactory.getLog(AbsFunctionBizEntityList.class);
    /* 缓存data-SET的key */
    private static final String CACHE_DATA_KEY = "FunctionBizEntityList_CACHE_DATA_KEY";
    /* 缓存时间 */
    private static final long CACHE_TIME_OUT = 5 * 60 * 1000L;
    /* 根节点ID */
    private static final String ROOT_NODE_ID = "ROOT_NODE_ID";
    /* 云节点node-id后缀 */
    private static final String CLOUD_NODE_SUFFIX = "_CLOUD_NODE_SUFFIX";
    /* 应用节点node-id后缀 */
    private static final String APP_NODE_SUFFIX = "_APP_NODE_SUFFIX";

    /**
     * Registered in registerListener so clicks on this button reach the item-click events.
     */
    private static final String BTN_OK = "btnok";
    /* 打开中的页面数，最后一个页面释放时才移除共享的缓存 */
    private static final AtomicInteger OPEN_PAGES = new AtomicInteger();
    /* 行元数据 */
    private FunctionEntityRowMeta rowMeta;

    /* 缓存的DataSet */
    private final CachedDataSet functionEntityCacheDS;

    public AbsFunctionBizEntityList() {
        // Counted before any step that can fail, so each constructed page is matched by one
        // decrement in pageRelease even when loading fails.
        OPEN_PAGES.incrementAndGet();
        // Stays null if both the lookup and the rebuild fail; the final field is then null, and
        // later steps that use it fail inside their own catch blocks.
        CachedDataSet cachedDataSet = null;
        try {
            // 初始化rowMeta
            this.rowMeta = init();
            // 从Algo中拿到数据
            try {
                // A lookup failure is only logged, so control falls through to rebuilding the
                // DataSet.
                cachedDataSet = Algo.getCacheDataSet(CACHE_DATA_KEY);
            } catch (AlgoException exception) {
                LOGGER.error("FunctionBizEntityList_data_cache_error_{}", ExceptionUtils.getStackTrace(exception));
            }
            // 如果没取到，则初始化业务实体DataSet
            if (cachedDataSet == null) {
                // try-with-resources closes the source DataSet once cache() has produced the
                // CachedDataSet from it.
                try (DataSet functionEntityDS = FunctionEntityService.getFunctionEntityDS(this.rowMeta)) {
                    // 把DataSet 放入缓存中
                    CacheHint hint = new CacheHint();
                    hint.setCacheId(CACHE_DATA_KEY);
                    // 5 * 60 * 1000 = 300000 ms, which is five minutes.
                    hint.setTimeout(CACHE_TIME_OUT);
                    cachedDataSet = functionEntityDS.cache(hint);
                }
            }
        } catch (Exception exception) {
            LOGGER.error("FunctionBizEntityList_init_error_{}", ExceptionUtils.getStackTrace(exception));
        } finally {
            // Runs on every path. The final field is assigned here so it is set exactly once,
            // whether or not loading succeeded.
            Algo.closeAllDataSet();
            this.functionEntityCacheDS = cachedDataSet;
        }
    }

    /**
     * Called from the superclass constructor, so the subclass's getRowMeta runs before the
     * subclass's own field initializers have run.
     */
    private FunctionEntityRowMeta init() {
        return getRowMeta();
    }

    /**
     * Supplies the column aliases for cloud id, cloud name, app id and app name that the tree, the
     * filters and the data provider read.
     */
    protected abstract FunctionEntityRowMeta getRowMeta();

    @Override
    public void pageRelease(EventObject e) {
        try {
            super.pageRelease(e);
            // The key is shared rather than per page, so it is removed only when the last open
            // page is released; the next page rebuilds the DataSet.
            if (OPEN_PAGES.decrementAndGet() == 0) {
                Algo.removeCacheDataSet(CACHE_DATA_KEY);
            }
        } catch (Exception exception) {
            LOGGER.error("FunctionBizEntityList_pageRelease_error_{}", ExceptionUtils.getStackTrace(exception));
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addItemClickListeners(BTN_OK);
    }

    /**
     * Any failure is logged and the tree is left unbuilt rather than breaking the page.
     */
    public void initializeTree(EventObject evt) {
        try {
            this.initCloudAppTree();
        } catch (Exception exception) {
            LOGGER.error("FunctionBizEntityList_initializeTree_error_{}", ExceptionUtils.getStackTrace(exception));
        }
    }

    @Override
    public void initTreeToolbar(EventObject evt) {
        try {
            super.initTreeToolbar(evt);
            // Hides the new, edit and delete buttons on the tree toolbar, so users cannot change
            // nodes.
            this.getView().setVisible(false, "btnnew", "btnedit", "btndel");
        } catch (Exception exception) {
            LOGGER.error("FunctionBizEntityList_initTreeToolbar_error_{}", ExceptionUtils.getStackTrace(exception));
        }
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        try {
            super.beforeCreateListDataProvider(args);
            // The provider reads the shared cached DataSet with the same rowMeta, so list rows and
            // tree nodes come from the same data.
            args.setListDataProvider(new FunctionBizEntityDataProvider(this.functionEntityCacheDS, this.rowMeta));
        } catch (Exception exception) {
            LOGGER.error("FunctionBizEntityList_beforeCreateListDataProvider_error_{}", ExceptionUtils.getStackTrace(exception));
        }
    }

    public void buildTreeListFilter(BuildTreeListFilterEvent event) {
        try {
            // The node id carries the tree level in its suffix. For example, "A1_APP_NODE_SUFFIX"
            // gives the filter appIdAlias = "A1". The root id matches neither suffix, so it adds
            // no filter and the list shows every row. replace removes every occurrence of the
            // suffix, not only the trailing one.
            String currentNodeId = String.valueOf(event.getNodeId());
            if (currentNodeId.endsWith(APP_NODE_SUFFIX)) {
                currentNodeId = currentNodeId.replace(APP_NODE_SUFFIX, "");
                event.addQFilter(new QFilter(this.rowMeta.getAppIdAlias(), "=", currentNodeId));
            } else if (currentNodeId.endsWith(CLOUD_NODE_SUFFIX)) {
                currentNodeId = currentNodeId.replace(CLOUD_NODE_SUFFIX, "");
                event.addQFilter(new QFilter(this.rowMeta.getCloudIdAlias(), "=", currentNodeId));
            }
        } catch (Exception exception) {
            LOGGER.error("FunctionBizEntityList_buildTreeListFilter_error_{}", ExceptionUtils.getStackTrace(exception));
        }
    }

    @Override
    public void search(SearchEnterEvent evt) {
        super.search(evt);
        try {
            String searchText = evt.getText();
            if (HRStringUtils.isNotEmpty(searchText)) {
                TreeNode rootNode = this.getTreeModel().getRoot();
                IPageCache pageCache = this.getView().getPageCache();
                // The keys are prefixed with the page id, so state from one open page does not mix
                // with another's.
                String matchNodesCacheKey = this.getView().getPageId() + "_matchNodes";
                String oldSearchTextCacheKey = this.getView().getPageId() + "_oldSearchText";
                String searchIndexCacheKey = this.getView().getPageId() + "_searchIndex";
                // The previous text is read before it is overwritten with the current text, so the
                // comparison below sees the earlier search.
                String oldSearchText = pageCache.get(oldSearchTextCacheKey);
                pageCache.put(oldSearchTextCacheKey, searchText);
                String matchNodesCache = pageCache.get(matchNodesCacheKey);
                List<TreeNode> matchTreeNodeList;
                TreeView treeView = this.getTreeListView().getTreeView();
                // Cached matches are reused only when the same text is entered again. Otherwise
                // the matches are recomputed and the cursor is reset to 0.
                if (searchText.equals(oldSearchText) && HRStringUtils.isNotEmpty(matchNodesCache)) {
                    matchTreeNodeList = SerializationUtils.fromJsonStringToList(matchNodesCache, TreeNode.class);
                } else {
                    matchTreeNodeList = rootNode.getTreeNodeListByText(Lists.newLinkedList(), searchText, 10);
                    pageCache.put(matchNodesCacheKey, SerializationUtils.toJsonString(matchTreeNodeList));
                    pageCache.put(searchIndexCacheKey, String.valueOf(0));
                }

                if (matchTreeNodeList.isEmpty()) {
                    this.getView().showTipNotification(ResManager.loadKDString("已完成搜索，没有找到搜索项。", "WarningSceneTreeListPlugin_0", "", new Object[0]));
                } else {
                    int index;
                    // The stored index is the next match to focus. With 3 matches: a new search
                    // stores 0; Enter focuses match 0 and stores 1, then 1 and 2 follow; the
                    // stored 3 equals the size, so the index wraps and match 0 is focused again.
                    if (HRStringUtils.isNotEmpty(pageCache.get(searchIndexCacheKey))) {
                        index = Integer.parseInt(pageCache.get(searchIndexCacheKey));
                        if (index == matchTreeNodeList.size()) {
                            index = 0;
                        }

                        this.focusNode(treeView, matchTreeNodeList.get(index));
                        ++index;
                        pageCache.put(searchIndexCacheKey, String.valueOf(index));
                    } else {
                        this.focusNode(treeView, matchTreeNodeList.get(0));
                        pageCache.put(searchIndexCacheKey, String.valueOf(0));
                    }

                    pageCache.put(matchNodesCacheKey, SerializationUtils.toJsonString(matchTreeNodeList));
                }
            }
        } catch (Exception exception) {
            LOGGER.error("FunctionBizEntityList_search_error_{}", ExceptionUtils.getStackTrace(exception));
        }

    }

    /**
     * This override and the next few only delegate to the superclass.
     */
    @Override
    protected ListSelectedRowCollection getSelectedRows() {
        return super.getSelectedRows();
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
    }

    @Override
    protected Object getFocusRowPkId() {
        return super.getFocusRowPkId();
    }

    @Override
    protected ListSelectedRowCollection getCurrentListAllRowCollection() {
        return super.getCurrentListAllRowCollection();
    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        super.beforeItemClick(evt);
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        // Only a ListSelectedRowCollection return value is rewritten; any other return data is
        // left as the view holds it.
        Object returnData = this.getView().getReturnData();
        if (returnData instanceof ListSelectedRowCollection) {
            ListSelectedRowCollection selectedRows = (ListSelectedRowCollection) returnData;
            Iterator<ListSelectedRow> rowIterator = selectedRows.iterator();

            while (rowIterator.hasNext()) {
                ListSelectedRow row = rowIterator.next();
                // A key such as "E1$$A9" becomes the primary key "E1" plus the data map entry
                // bizappid "A9". A key without "$$" stays as it is and gets no map. A key with
                // three or more parts keeps only its first part and gets no map.
                String[] keys = String.valueOf(row.getPrimaryKeyValue()).split("\\$\\$");
                row.setPrimaryKeyValue(keys[0]);
                if (keys.length == 2) {
                    Map<String, Object> dataMap = Maps.newHashMapWithExpectedSize(1);
                    dataMap.put("bizappid", keys[1]);
                    row.setDataMap(dataMap);
                }
            }

            // The rewritten rows are sent to the parent, so the parent receives plain primary
            // keys.
            this.getView().returnDataToParent(selectedRows);
        }

    }

    /**
     * The node is revealed first, then clicked through its parent id, so the tree click event
     * fires as if the user had selected it. It is then checked and focused.
     */
    private void focusNode(TreeView treeView, TreeNode searchTreeNode) {
        treeView.showNode(searchTreeNode.getId());
        treeView.treeNodeClick(searchTreeNode.getParentid(), searchTreeNode.getId());
        treeView.checkNode(searchTreeNode);
        treeView.focusNode(searchTreeNode);
    }

    /**
     * 使用AlgoDS 拿到当前云-应用关系并构建树
     */
    private void initCloudAppTree() {
        Algo algo = Algo.create("kd.hr.hbp.formplugin.web.funcentity.FunctionBizEntityList");
        // toDataSet makes a separate DataSet from the shared cache. It is closed in the finally
        // block, while the cache itself stays in place.
        DataSet cloudAppEntityDS = this.functionEntityCacheDS.toDataSet(algo, false);
        Throwable primaryException = null;

        try {
            TreeNode root = new TreeNode("", ROOT_NODE_ID, ResManager.loadKDString("业务云", "FunctionBizEntityList_0", "hrmp-hbp-formplugin", new Object[0]));
            // Linked maps keep clouds and apps in the order the rows first give them. A repeated
            // app id within one cloud keeps one node, named from its last row.
            Map<String, Map<String, String>> cloudToAppMap = Maps.newLinkedHashMap();
            Iterator<Row> entityIterator = cloudAppEntityDS.iterator();

            Map<String, String> appMap;
            while (entityIterator.hasNext()) {
                Row cloudAppEntity = entityIterator.next();
                String cloudId = cloudAppEntity.getString(this.rowMeta.getCloudIdAlias());
                appMap = cloudToAppMap.get(cloudId);
                // The first row seen for each cloud adds that cloud's node under the root. Its id
                // is the cloud id plus the cloud suffix.
                if (appMap == null) {
                    String cloudName = cloudAppEntity.getString(this.rowMeta.getCloudNameAlias());
                    root.addChild(new TreeNode(ROOT_NODE_ID, cloudId + CLOUD_NODE_SUFFIX, cloudName));
                    appMap = Maps.newLinkedHashMap();
                    cloudToAppMap.put(cloudId, appMap);
                }

                String appId = cloudAppEntity.getString(this.rowMeta.getAppIdAlias());
                String appName = cloudAppEntity.getString(this.rowMeta.getAppNameAlias());
                appMap.put(appId, appName);
            }

            // The second pass adds app nodes under each cloud, after every row has been read.
            List<TreeNode> cloudNodes = root.getChildren();
            Iterator<TreeNode> cloudNodeIterator = cloudNodes.iterator();

            // This loop ends only through the return below, once every cloud node has been
            // processed.
            while (true) {
                TreeNode cloudNode;
                String cloudId;
                do {
                    if (!cloudNodeIterator.hasNext()) {
                        // The root is expanded and made current, so the first load shows all
                        // clouds, and the unfiltered list matches the root node.
                        root.setExpend(true);
                        root.setIsOpened(true);
                        this.getTreeModel().setRoot(root);
                        this.getTreeModel().setCurrentNodeId(root.getId());
                        return;
                    }

                    cloudNode = cloudNodeIterator.next();
                    // Removing the suffix recovers the cloud id used as the key in cloudToAppMap.
                    cloudId = cloudNode.getId().replace(CLOUD_NODE_SUFFIX, "");
                    appMap = cloudToAppMap.get(cloudId);
                } while (appMap == null);

                if (!appMap.isEmpty()) {
                    Iterator<Entry<String, String>> appIterator = appMap.entrySet().iterator();

                    while (appIterator.hasNext()) {
                        Entry<String, String> appEntry = appIterator.next();
                        cloudNode.addChild(new TreeNode(cloudNode.getId(), appEntry.getKey() + APP_NODE_SUFFIX, appEntry.getValue()));
                    }
                }
            }
        } catch (Throwable throwable) {
            // The close in the finally block keeps this original error as the one thrown and
            // attaches any failure on close as suppressed.
            primaryException = throwable;
            throw throwable;
        } finally {
            if (cloudAppEntityDS != null) {
                if (primaryException != null) {
                    try {
                        cloudAppEntityDS.close();
                    } catch (Throwable closeException) {
                        primaryException.addSuppressed(closeException);
                    }
                } else {
                    cloudAppEntityDS.close();
                }
            }

        }
    }
}
