/*
 * A business entity list plugin whose only override hands the parent list a new row metadata
 * object on each call.
 */
package kd.hr.hbp.formplugin.web.funcentity;

import kd.hr.hbp.business.service.funcentity.model.FunctionEntityRowMeta;

/**
 * 业务实体列表插件
 */
public class FunctionBizEntityList extends AbsFunctionBizEntityList {

    /**
     * 在父类构造函数中调用，此时子类字段尚未初始化，所以每次新建
     */
    @Override
    protected FunctionEntityRowMeta getRowMeta() {
        return new FunctionEntityRowMeta();
    }
}
