/*
 * Inspects and rewrites the QFilters of history-model lists so that base-data filters keyed on an
 * entity's id are redirected to its boid, and manages filter state cached in the page. The
 * base-data helpers take the entity's table alias from metadata and match two shapes: a property
 * containing an inner join on the alias followed by _U, and a string value containing the alias
 * followed by _U. addVersionFilter and removeHisListSchemeFilters read and update page-cache
 * entries so that data-status and scheme filters are not applied twice when the list refreshes.
 * createListColumn builds list columns whose key, list field key and field name all share one
 * value.
 */
package kd.hr.hbp.formplugin.web.util.newhismodel;

import com.google.common.collect.Sets;

import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.filter.FilterKeyValue;
import kd.bos.entity.filter.FilterKeyValueCollection;
import kd.bos.filter.FilterContainer;
import kd.bos.filter.FilterContainerFilterValues;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.container.Container;
import kd.bos.list.ListColumn;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;

public class HisModelListCommonTool {
    /**
     * 判断是否含有基础资料的默认 过滤条件
     * 1. 含有声明式的过滤条件
     * 2. 含有内嵌的过滤条件，且过滤条件的值包含 有效实体编号_U
     *
     */
    public static boolean hasBdQFilter(String entityNum, List<QFilter> qFilters) {
        // Example: for alias T_X, the first pattern finds properties containing "inner join T_X_U"
        // plus at least one more character. The second finds values with at least one character
        // before "T_X_U". find() matches anywhere in the string.
        String alias = EntityMetadataCache.getDataEntityType(entityNum).getAlias();
        Pattern innerJoinPattern = Pattern.compile("inner join " + alias + "_U.+");
        Pattern valuePattern = Pattern.compile(".+" + alias + "_U");
        for (QFilter qFilter : qFilters) {
            // Null entries are skipped here and in hasNestedBdQFilter, and the first match ends
            // the scan with true.
            boolean isInnerJoinFilter = qFilter != null && innerJoinPattern.matcher(qFilter.getProperty()).find();
            if (isInnerJoinFilter || hasNestedBdQFilter(qFilter, valuePattern)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only a ctrlstrategy equality filter whose value is the string "5" is searched, by checking
     * its nested filters for a string value matching the _U pattern; any other filter gives false.
     */
    private static boolean hasNestedBdQFilter(QFilter qFilter, Pattern valuePattern) {
        if (qFilter == null) {
            return false;
        }
        boolean isCtrlStrategyFilter = HRStringUtils.equals(qFilter.getProperty(), "ctrlstrategy")
                && "=".equals(qFilter.getCP())
                && qFilter.getValue() instanceof String
                && HRStringUtils.equals(qFilter.getValue().toString(), "5");
        boolean result = false;
        if (isCtrlStrategyFilter) {
            // Null nests are skipped, and the loop stops at the first nested filter that matches.
            List<QFilter.QFilterNest> nests = qFilter.getNests(true);
            for (QFilter.QFilterNest nest : nests) {
                if (nest == null) {
                    continue;
                } else {
                    QFilter filter = nest.getFilter();
                    result = filter != null
                            && filter.getValue() instanceof String
                            && valuePattern.matcher((CharSequence)filter.getValue()).find();
                    if (result) {
                        break;
                    }
                }
            }
            return result;
        } else {
            return result;
        }
    }

    /**
     * 将管理中心的列表过滤条件中的 基础数据 过滤条件中的 有效实体的数据包过滤的id改为boid
     *
     */
    public static void changeHisListBdQFilter(String entityNum, List<QFilter> qFilters) {
        // Only top-level filters are checked for the inner-join shape here; nested id filters are
        // handled by changeHisListBdQFilter2.
        String alias = EntityMetadataCache.getDataEntityType(entityNum).getAlias();
        Pattern pattern = Pattern.compile("inner join " + alias + "_U.+");
        for (QFilter qFilter : qFilters) {
            if (qFilter == null) {
                continue;
            }
            changeQFilter(pattern, qFilter);
        }
        // 处理多语言段引起的有效实体过滤
        changeHisListBdQFilter2(entityNum, qFilters);
    }

    /**
     * 修改内连接上的 基础资料过滤条件的属性为 fboid
     *
     */
    private static void changeQFilter(Pattern pattern, QFilter qFilter) {
        if (qFilter == null) {
            return;
        }
        String property = qFilter.getProperty();
        if (pattern.matcher(property).find()) {
            // String.replace swaps every occurrence of the text fid in the property with fboid,
            // including any inside longer names.
            qFilter.__setProperty(property.replace("fid", "fboid"));
        }
    }

    /**
     * 处理多语言段引起的有效实体过滤
     *
     */
    public static void changeHisListBdQFilter2(String entityNum, List<QFilter> qFilters) {
        String alias = EntityMetadataCache.getDataEntityType(entityNum).getAlias();
        Pattern pattern = Pattern.compile(".+" + alias + "_U");
        for (QFilter qFilter : qFilters) {
            // Each top-level filter is walked recursively by changeQFilter2, which tolerates
            // nulls.
            changeQFilter2(pattern, qFilter);
        }
    }

    /**
     * 修改 值匹配 别名_U 的 id 过滤条件
     * @param pattern  正则表达式  别名_U
     * @param qFilter 过滤条件信息
     */
    private static void changeQFilter2(Pattern pattern, QFilter qFilter) {
        if (qFilter == null) {
            return;
        }
        String property = qFilter.getProperty();
        // A matching id filter is renamed to boid and its nests are not visited. Otherwise every
        // nested filter is visited recursively, so matches at any depth are rewritten.
        if (HRStringUtils.equals(property, "id")
                && qFilter.getValue() instanceof String
                && pattern.matcher((CharSequence) qFilter.getValue()).find()) {
            // 命中后修改自身的过滤属性为boid
            qFilter.__setProperty("boid");
            return;
        }
        // 调整内嵌过滤条件
        List<QFilter.QFilterNest> nests = qFilter.getNests(true);
        for (QFilter.QFilterNest nest : nests) {
            changeQFilter2(pattern, nest.getFilter());
        }
    }

    /**
     * 记录上次有效日期 “数据状态”过滤参数设置
     * 用来在切换业务和版本特殊处理， 将其  预加载的 默认数据状态过滤覆盖
     * @return 数据状态过滤值被清空时返回true
     */
    public static boolean addVersionFilter(List<QFilter> qfilters, IPageCache pageCache, Set<String> defaultDataStatus) {
        // Reads the filter container's cached values; when there is no cache, the default statuses
        // are added and false is returned.
        String cachedFilterStr = pageCache.get("filtercontainerap_cachedFilterValues");
        if (cachedFilterStr != null) {
            FilterContainerFilterValues values = FilterContainerFilterValues.deSerialize(cachedFilterStr);
            boolean isFind = false;
            for (FilterKeyValueCollection filterKeyValueCollection : values.getOtherFilterValues().getFilterValueCollection()) {
                for (FilterKeyValue filterKeyValue : filterKeyValueCollection.getFilterKeyValues()) {
                    // isFind is not reset between collections, so after a datastatus FieldName
                    // entry the next Value entry decides the outcome, whether it sits in the same
                    // collection or a later one.
                    if (filterKeyValue.getKey().equals("FieldName") && filterKeyValue.getValue().get(0).equals("datastatus")) {
                        isFind = true;
                        continue;
                    }
                    if (!isFind || !"Value".equals(filterKeyValue.getKey())) {
                        continue;
                    }
                    // A non-empty value list other than a single blank string is applied as the
                    // datastatus filter. An empty list or a single blank value returns true and
                    // adds no status filter.
                    if (filterKeyValue.getValue().size() != 0 && (filterKeyValue.getValue().size() != 1 || !HRStringUtils.isEmpty((String) filterKeyValue.getValue().get(0)))) {
                        QFilter dataStatusFilter = new QFilter("datastatus", "in", filterKeyValue.getValue());
                        qfilters.add(dataStatusFilter);
                        return false;
                    } else {
                        return true;
                    }
                }
            }
        }
        // Reached when there is no cache, no datastatus entry, or no Value entry after it.
        QFilter dataStatusQFilter = new QFilter("datastatus", "in", defaultDataStatus);
        qfilters.add(dataStatusQFilter);

        return false;
    }

    /**
     * setFilter 后设置过滤条件的缓存值。重复调用setFilter会覆盖之前方案的过滤条件，导致过滤条件丢失
     * 记录上最近一次应用的筛选方案的方案过滤条件，并从原始 QFilters 中移除，以避免切换方案时过滤条件多次覆盖的问题
     */
    public static void removeHisListSchemeFilters(IFormView view, List<QFilter> qFilters, boolean chooseAll) {
        FilterContainer filtercontainer = view.getControl("filtercontainerap");
        if (filtercontainer == null) {
            return;
        }
        // Scheme filters are compared with the list's filters by their serialized strings, because
        // the two lists hold separate QFilter objects.
        List<QFilter> schemeQFilters = filtercontainer.getContext().getClientQueryFilterParameter().getQFilters();
        Set<String> schemeQFilterStrSet = Sets.newHashSetWithExpectedSize(16);
        // With no scheme filters in the context, chooseAll drops the cache and nothing is removed.
        // Otherwise the previously cached set is loaded, so those filters are still stripped.
        if (schemeQFilters.isEmpty()) {
            if (chooseAll) {
                view.getPageCache().remove("schemeFilterSetStr");
            } else {
                String schemeFilterSetStr = view.getPageCache().get("schemeFilterSetStr");
                if (HRStringUtils.isNotEmpty(schemeFilterSetStr)) {
                    schemeQFilterStrSet.addAll(SerializationUtils.fromJsonString(schemeFilterSetStr, Set.class));
                }
            }
        } else {
            schemeQFilters.forEach(qFilter -> schemeQFilterStrSet.add(qFilter.toSerializedString()));
            String schemeFilterSetStr = SerializationUtils.toJsonString(schemeQFilterStrSet);
            String cacheSchemeFilterSetStr = view.getPageCache().get("schemeFilterSetStr");
            if (HRStringUtils.isNotEmpty(cacheSchemeFilterSetStr)) {
                // When the scheme has changed, the old cache is dropped and the set is emptied, so
                // nothing is removed on this call. The new scheme is cached on the next call,
                // because the cache is then empty.
                if (!HRStringUtils.equals(schemeFilterSetStr, cacheSchemeFilterSetStr)) {
                    // 清除原来缓存的筛选方案过滤条件
                    view.getPageCache().remove("schemeFilterSetStr");
                    // 将原来缓存的方案过滤条件删掉
                    schemeQFilterStrSet.clear();
                }
            } else {
                // The first time a scheme is seen it is cached; the set keeps its strings, and
                // they are removed below.
                view.getPageCache().put("schemeFilterSetStr", schemeFilterSetStr);
            }
        }
        if (!schemeQFilterStrSet.isEmpty()) {
            qFilters.removeIf(filter -> {
                if (filter == null) {
                    return true;
                }
                String filterStr = filter.toSerializedString();
                // Set.remove returns true only the first time a string is found, so each cached
                // scheme string removes one matching entry. For example, two identical filters
                // with one cached string leave one in the list. Null entries are always removed.
                return schemeQFilterStrSet.remove(filterStr);
            });
        }
    }

    public static ListColumn createListColumn(String key, String caption) {
        ListColumn col = new ListColumn();
        return createListColumn(col, key, caption);
    }

    /**
     * Also sets the parent view key and parent from the container before the shared setup.
     */
    public static ListColumn createListColumn(String key, String caption, Container parent) {
        ListColumn col = new ListColumn();
        col.setParentViewKey(parent.getKey());
        col.setParent(parent);
        return createListColumn(col, key, caption);
    }

    /**
     * Wraps the caption in a LocaleString and uses the same key for key, list field key and field
     * name.
     */
    private static ListColumn createListColumn(ListColumn col, String key, String caption) {
        col.setCaption(new LocaleString(caption));
        col.setKey(key);
        col.setListFieldKey(key);
        col.setFieldName(key);
        col.setVisible(63);
        return col;
    }
}
