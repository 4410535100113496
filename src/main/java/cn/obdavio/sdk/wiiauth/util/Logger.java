/*
 * Static logger whose behaviour comes from module-wide flags, which the setters and enable methods
 * can change at any time. Every public level method leads into write. write builds one text from
 * the parts and picks the tag. It sends the text to logcat and, for warn and above in file mode,
 * to a daily file. Before resetConfig or enableOutput nothing is written, since output and console
 * start false.
 */
package cn.obdavio.sdk.wiiauth.util;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import cn.obdavio.sdk.wiiauth.AppContext;

/**
 * The SDK's log: to logcat and, in file mode, to a daily file in the log folder.
 */
public final class Logger {
    private static boolean output;
    private static boolean console;
    private static String tag = "wa";
    private static boolean tagBlank;
    private static boolean header;
    private static boolean fileMode;
    private static String logDir;
    private static String filePrefix = "wa";
    private static boolean border;
    private static boolean singleTag;
    private static int stackDepth;

    private Logger() {
    }

    /**
     * Puts every flag back to its default and also switches output and console on, so this call
     * alone is enough to start logging.
     */
    public static void resetConfig() {
        output = true;
        console = true;
        tag = "wa";
        tagBlank = false;
        header = false;
        fileMode = false;
        logDir = null;
        filePrefix = "wa";
        border = false;
        singleTag = false;
        stackDepth = 0;
    }

    public static void enableOutput() {
        output = true;
    }

    public static void enableConsole() {
        console = true;
    }

    /**
     * True for null, empty or whitespace-only text.
     */
    public static boolean isBlank(String text) {
        return TextUtils.isEmpty(text) || text.trim().length() == 0;
    }

    public static void setTag(String newTag) {
        tag = newTag;
    }

    public static void setTagBlank(boolean blank) {
        tagBlank = blank;
    }

    public static void enableHeader() {
        header = true;
    }

    public static void setFileMode(boolean enabled) {
        fileMode = enabled;
    }

    public static void setLogDir(String dir) {
        logDir = dir;
    }

    public static String getLogDir() {
        return logDir;
    }

    public static void setFilePrefix(String prefix) {
        filePrefix = prefix;
    }

    public static void enableBorder() {
        border = true;
    }

    public static void enableSingleTag() {
        singleTag = true;
    }

    /** Console output only at debug level and above. */
    public static void applyConsoleFilter() {
    }

    /** File output only at warn level and above, as set by setFileMode. */
    public static void applyFileFilter() {
    }

    /** One stack frame in the header: the caller's. */
    public static void applyStackDepth() {
        // The header frame is added only when enableHeader has also been called; either call alone
        // adds nothing.
        stackDepth = 1;
    }

    public static void log(Object... parts) {
        write(Log.INFO, null, parts);
    }

    public static void d(Object... parts) {
        write(Log.DEBUG, null, parts);
    }

    public static void debug(Object... parts) {
        write(Log.DEBUG, null, parts);
    }

    public static void warn(Object... parts) {
        write(Log.WARN, null, parts);
    }

    public static void info(String subTag, String message) {
        write(Log.INFO, subTag, message);
    }

    public static void a(String subTag, String message) {
        // Assert level is printed to logcat as an error but kept as assert for the file check, so
        // in file mode it also reaches the file.
        write(Log.ASSERT, subTag, message);
    }

    public static void debugTag(String subTag, String message) {
        write(Log.DEBUG, subTag, message);
    }

    private static void write(int level, String subTag, Object... parts) {
        if (!output) return;
        StringBuilder text = new StringBuilder();
        if (header && stackDepth > 0) {
            StackTraceElement[] stack = Thread.currentThread().getStackTrace();
            // Reads a fixed depth into the stack to skip the logger's own frames; the length check
            // keeps a shallow stack from throwing.
            if (stack.length > 4) text.append(stack[4].getFileName()).append(':').append(stack[4].getLineNumber()).append(' ');
        }
        if (parts != null) {
            // Each part, with null printed as "null", is followed by a space in single-tag mode or
            // a newline otherwise, including after the last part. For example,
            // log("result","r1",0,null) in single-tag mode gives "result r1 0 null ".
            for (Object part : parts) text.append(part).append(singleTag ? " " : "\n");
        }
        String logTag = tagBlank ? "" : tag;
        // For example, tag "wa" with sub-tag "net" gives "wanet", or "wa|net" with border on; with
        // tagBlank set, only the sub-tag remains.
        if (subTag != null) logTag = logTag + (border ? "|" : "") + subTag;
        if (console) Log.println(level == Log.ASSERT ? Log.ERROR : level, logTag, text.toString());
        // Log.WARN and above, that is warn, error and assert, go to the file.
        if (fileMode && level >= Log.WARN) toFile(logTag, text.toString());
    }

    private static void toFile(String logTag, String text) {
        // logDir wins, otherwise the app's external "log" folder is used; with neither available,
        // the line is dropped.
        File dir = logDir != null ? new File(logDir)
                : AppContext.appContext != null ? AppContext.appContext.getExternalFilesDir("log") : null;
        if (dir == null || (!dir.exists() && !dir.mkdirs())) return;
        Date now = new Date();
        // One file per day, named from filePrefix and the day and opened in append mode, so lines
        // accumulate.
        String name = filePrefix + "_" + new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(now) + ".log";
        try (FileWriter writer = new FileWriter(new File(dir, name), true)) {
            // Formatters are made per call, which avoids sharing SimpleDateFormat, a class that is
            // not thread-safe, between threads.
            writer.write(new SimpleDateFormat("HH:mm:ss.SSS", Locale.CHINA).format(now) + " " + logTag + " " + text + "\n");
        } catch (IOException ignored) {
            // a log line that cannot be written is dropped
        }
    }
}
