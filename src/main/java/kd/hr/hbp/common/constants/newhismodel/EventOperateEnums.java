/*
 * Holds the status a record had before a change as string codes, the same three codes the version
 * status enum uses.
 */
package kd.hr.hbp.common.constants.newhismodel;

/**
 * 变更前的数据状态
 */
public enum EventOperateEnums {
    CHANGE_BEFORE_STATUS_TOBEEFFECT("0"),
    CHANGE_BEFORE_STATUS_EFFECTING("1"),
    CHANGE_BEFORE_STATUS_INVALIDED("2");

    private final String value;

    EventOperateEnums(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
