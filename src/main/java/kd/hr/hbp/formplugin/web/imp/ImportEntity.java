/*
 * A value object for one entity of an import row: two flags and a property name, all final and set
 * only by the constructor, with no behaviour beyond the getters.
 */
package kd.hr.hbp.formplugin.web.imp;

/**
 * 导入行中的一个实体：是否主实体、是否引用的基础资料、指向主实体对象的属性
 */
public class ImportEntity {
    private final boolean mainEntity;
    private final boolean baseRef;
    private final String property;

    public ImportEntity(boolean mainEntity, boolean baseRef, String property) {
        this.mainEntity = mainEntity;
        this.baseRef = baseRef;
        this.property = property;
    }

    public boolean isMainEntity() {
        return mainEntity;
    }

    public boolean isBaseRef() {
        return baseRef;
    }

    public String getProperty() {
        return property;
    }
}
