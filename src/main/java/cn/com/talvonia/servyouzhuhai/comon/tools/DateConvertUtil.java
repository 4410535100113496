/*
 * Pads each part with zeros without checking ranges, so (1, 3, 5) gives "0001-03-05" and month 13
 * is printed as is.
 */
package cn.com.talvonia.servyouzhuhai.comon.tools;

import java.util.Locale;

/**
 * Date values to text.
 */
public class DateConvertUtil {

    /**
     * "yyyy-MM-dd" from a year, a 1-based month and a day.
     */
    public static String getValuedDate(int year, int month, int day) {
        return String.format(Locale.CHINA, "%04d-%02d-%02d", year, month, day);
    }
}
