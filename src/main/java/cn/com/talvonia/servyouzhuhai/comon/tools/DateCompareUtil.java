/*
 * Parses the text strictly in the pattern it suggests and compares the result with the start of
 * today in the device's default time zone.
 */
package cn.com.talvonia.servyouzhuhai.comon.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date comparisons on "yyyy-MM-dd" or "yyyyMMdd" text.
 */
public class DateCompareUtil {

    /**
     * True when the date lies before today; empty or unreadable text is not expired.
     */
    public static boolean isExpired(String date) {
        if (date == null || date.trim().isEmpty()) {
            return false;
        }
        String value = date.trim();
        // A dash selects yyyy-MM-dd and anything else selects yyyyMMdd, with a new formatter on
        // each call.
        SimpleDateFormat format = new SimpleDateFormat(value.contains("-") ? "yyyy-MM-dd" : "yyyyMMdd", Locale.CHINA);
        // Strict parsing rejects a 30th of February instead of rolling it into March, and that
        // rejection counts as not expired.
        format.setLenient(false);
        try {
            Date end = format.parse(value);
            Calendar today = Calendar.getInstance();
            today.set(Calendar.HOUR_OF_DAY, 0);
            today.set(Calendar.MINUTE, 0);
            today.set(Calendar.SECOND, 0);
            today.set(Calendar.MILLISECOND, 0);
            // With today's clock set to midnight, a date equal to today is not expired, and only
            // earlier days count.
            return end.before(today.getTime());
        } catch (ParseException e) {
            return false;
        }
    }
}
