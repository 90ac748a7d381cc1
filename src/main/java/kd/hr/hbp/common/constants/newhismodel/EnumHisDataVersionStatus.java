/*
 * Maps each history data version status to the string code stored for it, which getStatus returns.
 */
package kd.hr.hbp.common.constants.newhismodel;

/**
 * 历史数据版本状态：0 待生效，1 生效中，2 已失效
 */
public enum EnumHisDataVersionStatus {
    TO_BE_EFFECT("0"),
    EFFECTING("1"),
    INVALIDED("2");

    private final String status;

    EnumHisDataVersionStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
