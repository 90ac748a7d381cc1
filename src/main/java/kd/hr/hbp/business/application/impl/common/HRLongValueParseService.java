/*
 * Reads one map entry as a Long through a single shared instance: numbers are narrowed with
 * longValue, and other values are parsed from their trimmed text.
 */
package kd.hr.hbp.business.application.impl.common;

import java.util.Map;

/**
 * 从Map中取Long值
 */
public class HRLongValueParseService {
    private static final HRLongValueParseService INSTANCE = new HRLongValueParseService();

    private HRLongValueParseService() {
    }

    public static HRLongValueParseService getInstance() {
        return INSTANCE;
    }

    /**
     * 数值或数字字符串转为Long；不存在或为空白时返回null
     */
    public Long getLongValueFromMap(Map<String, Object> map, String key) {
        // A missing key and a null value both reach the null return below; a null map throws
        // NullPointerException.
        Object value = map.get(key);
        // Fractions are truncated, e.g. 3.9 gives 3.
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value == null || value.toString().trim().isEmpty()) {
            return null;
        }
        // Text such as " 42 " gives 42, while "12a" throws NumberFormatException.
        return Long.valueOf(value.toString().trim());
    }
}
