/*
 * Compares and tests strings with null as a normal value: two nulls are equal, and null counts as
 * empty.
 */
package kd.hr.hbp.common.util;

/**
 * 空值安全的字符串判断
 */
public class HRStringUtils {

    public static boolean equals(String str1, String str2) {
        return str1 == null ? str2 == null : str1.equals(str2);
    }

    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }
}
