/*
 * Validates ID numbers by format and, for 18-character ones, by check code.
 */
package com.app.baseframework.util;

import java.util.regex.Pattern;

/**
 * Format checks.
 */
public class PattenUtil {

    private static final Pattern ID_18 = Pattern.compile("^[1-9]\\d{5}(18|19|20)\\d{2}(0[1-9]|1[0-2])(0[1-9]|[12]\\d|3[01])\\d{3}[0-9Xx]$");
    private static final Pattern ID_15 = Pattern.compile("^[1-9]\\d{7}(0[1-9]|1[0-2])(0[1-9]|[12]\\d|3[01])\\d{3}$");
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    /**
     * A mainland resident ID number: 15 digits, or 18 characters whose last one is the GB 11643 check
     * code of the first 17.
     */
    public static boolean isIdCard(String id) {
        if (id == null) {
            return false;
        }
        // 15-digit numbers are accepted on format alone, with no check code.
        if (ID_15.matcher(id).matches()) {
            return true;
        }
        if (!ID_18.matcher(id).matches()) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * WEIGHTS[i];
        }
        // The weighted digit sum mod 11 picks the expected character: a sum of 189 gives 2 and so
        // 'X'. Upper-casing lets a lowercase x pass.
        return Character.toUpperCase(id.charAt(17)) == CHECK_CODES[sum % 11];
    }
}
