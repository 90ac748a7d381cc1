package kd.hr.hbp.common.constants.newhismodel;

/**
 * 历史模型字段名常量
 */
public interface HisFieldNameConstants {
}
