/*
 * Formats log text from a fixed project prefix, the calling thread's name and the current time in
 * seconds, the method name and the message, then hands the line to private per-level methods keyed
 * by the class name. The public level methods, the Exception variants, the in/out markers and
 * threadName all build their line through prepareLogMessage. Only the Throwable variant formats
 * its own line, without the prefix or the thread part.
 */
package io.alvarix.signage.usb.misc.util;

public class LogUtils {

    private static final String PROJ_NAME = "VBSignage";

    private static final boolean DEBUG = false;

    private static final String LOG_INOUT_IN = "INOUT (IN)";
    private static final String LOG_INOUT_OUT = "INOUT (OUT)";

    protected static final String LOG_SEPARATOR = ": ";

    public static void d(String cls, String mtd, String msg) {
        d(cls, prepareLogMessage(mtd, msg));
    }

    public static void i(String cls, String mtd, String msg) {
        i(cls, prepareLogMessage(mtd, msg));
    }

    public static void e(String cls, String mtd, String msg) {
        e(cls, prepareLogMessage(mtd, msg));
    }

    public static void v(String cls, String mtd, String msg) {
        v(cls, prepareLogMessage(mtd, msg));
    }

    public static void w(String cls, String mtd, String msg) {
        w(cls, prepareLogMessage(mtd, msg));
    }

    /**
     * Exception and Throwable overloads print the stack trace unless showStackTrace is false.
     */
    public static void ex(String cls, String mtd, Exception ex) {
        ex(cls, mtd, ex, true);
    }

    public static void ex(String cls, String mtd, Exception ex, boolean showStackTrace) {
        String msg = prepareExceptionMessage(ex);
        e(cls, prepareLogMessage(mtd, msg));

        if (showStackTrace) {
            ex.printStackTrace();
        }
    }

    public static void ex(String cls, String mtd, Throwable throwable) {
        ex(cls, mtd, throwable, true);
    }

    public static void ex(String cls, String mtd, Throwable throwable, boolean showStackTrace) {
        // Unlike the Exception variant, this line starts with the method name and has no project,
        // thread or time part.
        String msg = mtd + LOG_SEPARATOR
                + "Exception = " + throwable.getClass().getName()
                + " :: " + throwable.getMessage();
        e(cls, msg);

        if (showStackTrace) {
            throwable.printStackTrace();
        }
    }

    public static void in(String cls, String mtd) {
        d(cls, prepareLogMessage(mtd, LOG_INOUT_IN));
    }

    public static void out(String cls, String mtd) {
        d(cls, prepareLogMessage(mtd, LOG_INOUT_OUT));
    }

    public static void threadName(String cls, String mtd) {
        // Logs only the prefix with the thread name and time, with an empty message.
        d(cls, prepareLogMessage(mtd, ""));
    }

    private static String prepareLogMessage(String mtd, String msg) {
        // Example: method load and message ok, on thread main at 5,123 ms since the epoch, give
        // "VBSignage: [main] [5] load: ok".
        return PROJ_NAME + LOG_SEPARATOR + prepareThreadMessage() + mtd + LOG_SEPARATOR + msg;
    }

    private static String prepareDebugMessage(String cls, String mtd, String msg) {
        return cls + LOG_SEPARATOR + mtd + LOG_SEPARATOR + msg;
    }

    private static String prepareThreadMessage() {
        // Time is in epoch seconds, truncated by integer division.
        return "[" + Thread.currentThread().getName() + "] [" + (System.currentTimeMillis() / 1000) + "] ";
    }

    private static String prepareExceptionMessage(Exception ex) {
        return "Exception = " + ex.getClass().getName() + " :: " + ex.getMessage();
    }

    private static void d(String cls, String msg) {
    }

    private static void i(String cls, String msg) {
    }

    private static void e(String cls, String msg) {
    }

    private static void v(String cls, String msg) {
    }

    private static void w(String cls, String msg) {
    }

    public static void sysOut(String cls, String msg) {
    }
}
