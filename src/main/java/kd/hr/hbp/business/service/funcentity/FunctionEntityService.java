/*
 * Queries every app-entity link into one DataSet, each row naming an entity, the app it belongs to
 * and that app's cloud. Column names come from the aliases of the FunctionEntityRowMeta passed in,
 * so readers of the set must use the same aliases.
 */
package kd.hr.hbp.business.service.funcentity;

import kd.bos.algo.DataSet;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.business.service.funcentity.model.FunctionEntityRowMeta;

/**
 * 业务实体及其所属应用、云
 */
public class FunctionEntityService {
    /* 业务实体与应用的关系：entity 指向业务实体，bizapp 指向应用，应用的 bizcloud 指向云 */
    private static final String ENTITY_APP = "bos_devportal_appentity";

    /**
     * 每个应用下的每个业务实体一行，列名为行元数据的别名
     */
    public static DataSet getFunctionEntityDS(FunctionEntityRowMeta rowMeta) {
        // Cloud fields are reached through the app's bizcloud reference, two levels from the link
        // record.
        String selectFields = "entity.id as " + rowMeta.getEntityIdAlias()
                + ", entity.number as " + rowMeta.getEntityNumberAlias()
                + ", entity.name as " + rowMeta.getEntityNameAlias()
                + ", bizapp.id as " + rowMeta.getAppIdAlias()
                + ", bizapp.name as " + rowMeta.getAppNameAlias()
                + ", bizapp.bizcloud.id as " + rowMeta.getCloudIdAlias()
                + ", bizapp.bizcloud.name as " + rowMeta.getCloudNameAlias();
        // No filter is given, so an entity linked to two apps yields two rows, one per app.
        return BusinessDataServiceHelper.queryDataSet(FunctionEntityService.class.getName(), ENTITY_APP, selectFields, null);
    }
}
