/*
 * Parses yyyy-MM-dd text to a Date, building a new, unshared SimpleDateFormat on every call.
 */
package kd.hr.hbp.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具
 */
public class HRDateTimeUtils {

    /**
     * 按 yyyy-MM-dd 解析日期
     */
    public static Date parseDate(String dateStr) throws ParseException {
        return new SimpleDateFormat("yyyy-MM-dd").parse(dateStr);
    }
}
