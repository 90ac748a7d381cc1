/*
 * Holds the fixed column aliases that FunctionEntityService gives to its query's fields; each
 * getter returns a constant, so all instances agree.
 */
package kd.hr.hbp.business.service.funcentity.model;

/**
 * 业务实体行的列别名
 */
public class FunctionEntityRowMeta {
    /**
     * Changing an alias renames that column in the query result, and code reading rows by the old
     * name, such as appname or cloudname, stops finding it.
     */
    private final String entityIdAlias = "entityid";
    private final String entityNumberAlias = "entitynumber";
    private final String entityNameAlias = "entityname";
    private final String appIdAlias = "appid";
    private final String appNameAlias = "appname";
    private final String cloudIdAlias = "cloudid";
    private final String cloudNameAlias = "cloudname";

    public String getEntityIdAlias() {
        return entityIdAlias;
    }

    public String getEntityNumberAlias() {
        return entityNumberAlias;
    }

    public String getEntityNameAlias() {
        return entityNameAlias;
    }

    public String getAppIdAlias() {
        return appIdAlias;
    }

    public String getAppNameAlias() {
        return appNameAlias;
    }

    public String getCloudIdAlias() {
        return cloudIdAlias;
    }

    public String getCloudNameAlias() {
        return cloudNameAlias;
    }
}
