/*
 * Wraps the platform's load, save and query calls for one entity whose name is fixed when the
 * helper is built. loadSingle and queryDataSet pass that name along with each call.
 */
package kd.hr.hbp.business.servicehelper;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 单个实体的读写
 */
public class HRBaseServiceHelper {
    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public DynamicObject loadSingle(Object pk) {
        return BusinessDataServiceHelper.loadSingle(pk, entityName);
    }

    public void updateOne(DynamicObject dynamicObject) {
        // The save uses whatever entity type the object carries, so the helper's entity name plays
        // no part here.
        SaveServiceHelper.save(new DynamicObject[]{dynamicObject});
    }

    public DataSet queryDataSet(String algoKey, String selectFields, QFilter[] filters) {
        return BusinessDataServiceHelper.queryDataSet(algoKey, entityName, selectFields, filters);
    }
}
