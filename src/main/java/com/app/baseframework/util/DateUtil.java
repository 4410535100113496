/*
 * Converts between Date, epoch millis and yyyy-MM-dd text.
 */
package com.app.baseframework.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the screens show them: yyyy-MM-dd.
 */
public class DateUtil {

    public static final String DATE_FORMAT = "yyyy-MM-dd";

    /**
     * The date a yyyy-MM-dd text names, or null when it is not one.
     */
    public static Date getDateByDateFormat(String date) {
        if (date == null) {
            return null;
        }
        try {
            // A new SimpleDateFormat per call, since that class keeps parse state and is not safe
            // to share across threads.
            return new SimpleDateFormat(DATE_FORMAT, Locale.CHINA).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String getDateFormat(Date date) {
        return new SimpleDateFormat(DATE_FORMAT, Locale.CHINA).format(date);
    }

    public static String getDateFromMillis(long millis) {
        // Uses the device's default time zone, e.g. millis 0 gives 1970-01-01 or 1969-12-31
        // depending on the zone.
        return getDateFormat(new Date(millis));
    }
}
