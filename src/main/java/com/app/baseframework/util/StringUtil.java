/*
 * Null-tolerant string tests and cuts: no method here throws on null, and the cutting helpers give
 * "" for null.
 */
package com.app.baseframework.util;

import java.util.regex.Pattern;

/**
 * Null-safe string checks.
 */
public class StringUtil {

    /**
     * Only the basic ideograph range, so isChinese(String) ignores punctuation that
     * isChinese(char) counts.
     */
    private static final Pattern CHINESE = Pattern.compile("[\\u4e00-\\u9fa5]");

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * Null, empty or only whitespace.
     */
    public static boolean isBlank(String str) {
        // "  " is blank but not empty.
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

    /**
     * Equal texts; two nulls are equal.
     */
    public static boolean equals(String str1, String str2) {
        // null and "" are not equal.
        return str1 == null ? str2 == null : str1.equals(str2);
    }

    public static boolean contains(String str, String searchStr) {
        return str != null && searchStr != null && str.contains(searchStr);
    }

    public static String nullToBlank(String str) {
        return str == null ? "" : str;
    }

    /**
     * The first {@code length} characters (the whole text when shorter).
     */
    public static String subLeft(String str, int length) {
        if (str == null) {
            return "";
        }
        // length must not be negative; 0 gives "".
        return str.length() <= length ? str : str.substring(0, length);
    }

    /**
     * The last {@code length} characters (the whole text when shorter).
     */
    public static String subRight(String str, int length) {
        if (str == null) {
            return "";
        }
        // subRight("abcdef", 2) gives "ef"; here too length must not be negative.
        return str.length() <= length ? str : str.substring(str.length() - length);
    }

    /**
     * A CJK ideograph or CJK punctuation.
     */
    public static boolean isChinese(char c) {
        // The full-width comma '，' lies in HALFWIDTH_AND_FULLWIDTH_FORMS, so it counts here but
        // not for isChinese(String).
        Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
        return ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B
                || ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
                || ub == Character.UnicodeBlock.GENERAL_PUNCTUATION;
    }

    /**
     * The text holds at least one Chinese character.
     */
    public static boolean isChinese(String str) {
        return str != null && CHINESE.matcher(str).find();
    }

    /**
     * Non-empty and only the letters a-z / A-Z.
     */
    public static boolean isAlpha(String str) {
        // matches needs the whole text to fit and + needs at least one character, so "" gives
        // false.
        return str != null && str.matches("[a-zA-Z]+");
    }

    /**
     * Non-empty and only the digits 0-9.
     */
    public static boolean isNumeric(String str) {
        // No sign or point is allowed: "-1" and "1.5" give false.
        return str != null && str.matches("[0-9]+");
    }
}
