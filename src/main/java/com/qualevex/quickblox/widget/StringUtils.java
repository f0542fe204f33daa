/*
 * Tells whether text is the literal word "null", as String.valueOf gives for a null object; a real
 * null or "NULL" returns false.
 */
package com.qualevex.quickblox.widget;

/**
 * 字符串工具类
 */
public class StringUtils {
    private static final String NULL_TEXT = "null";

    public static boolean textIsNull(String text) {
        boolean result = false;

        if (NULL_TEXT.equals(text)) {
            result = true;
        }
        return result;
    }
}
