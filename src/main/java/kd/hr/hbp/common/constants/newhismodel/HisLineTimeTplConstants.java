package kd.hr.hbp.common.constants.newhismodel;

/**
 * 时序模板常量
 */
public interface HisLineTimeTplConstants {
}
