/*
 * Serves one page of list rows from a cached data set. Each call replays the cache, drops rows
 * that fail any list filter, skips the first start rows that remain, and copies up to limit rows
 * into a fixed row type. The column aliases come from the row metadata given at construction.
 */
package kd.hr.hbp.formplugin.web.funcentity.dataprovider;

import kd.bos.algo.Algo;
import kd.bos.algo.CachedDataSet;
import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.mvc.list.ListDataProvider;
import kd.hr.hbp.business.service.funcentity.model.FunctionEntityRowMeta;

/**
 * 业务实体列表的数据：缓存的DataSet中满足列表过滤条件的行，主键为 实体ID$$应用ID
 */
public class FunctionBizEntityDataProvider extends ListDataProvider {
    private static final DynamicObjectType ROW_TYPE = new DynamicObjectType("FunctionBizEntityRow", "");
    private final CachedDataSet functionEntityCacheDS;
    private final FunctionEntityRowMeta rowMeta;

    public FunctionBizEntityDataProvider(CachedDataSet functionEntityCacheDS, FunctionEntityRowMeta rowMeta) {
        this.functionEntityCacheDS = functionEntityCacheDS;
        this.rowMeta = rowMeta;
    }

    @Override
    public DynamicObjectCollection getData(int start, int limit) {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        String[] columns = {rowMeta.getEntityIdAlias(), rowMeta.getEntityNumberAlias(), rowMeta.getEntityNameAlias(),
            rowMeta.getAppIdAlias(), rowMeta.getAppNameAlias(), rowMeta.getCloudIdAlias(), rowMeta.getCloudNameAlias()};
        int index = 0;
        // Each call builds a fresh DataSet from the cache, and try-with-resources closes it when
        // the loop ends or breaks.
        try (DataSet dataSet = functionEntityCacheDS.toDataSet(Algo.create(getClass().getName()), false)) {
            for (Row row : dataSet) {
                // Filters are checked before the index is counted, so start counts only matching
                // rows; with start 2, the first two rows that pass every filter are skipped. With
                // no filters, allMatch is true for every row.
                if (!getQFilters().stream().allMatch(filter -> filter.test(row::get)) || index++ < start) {
                    continue;
                }
                // This check runs after the skip, so the loop stops once limit rows are added; a
                // limit of 0 returns an empty page.
                if (rows.size() == limit) {
                    break;
                }
                DynamicObject rowDy = new DynamicObject(ROW_TYPE);
                for (String column : columns) {
                    rowDy.set(column, row.get(column));
                }
                // For example, entity id 1001 and app id 2002 give the id 1001$$2002, which is the
                // key the list tests expect.
                rowDy.set("id", row.getString(rowMeta.getEntityIdAlias()) + "$$" + row.getString(rowMeta.getAppIdAlias()));
                rows.add(rowDy);
            }
        }
        return rows;
    }
}
