/*
 * Sleeps the current thread for a given time in chunks of at most one second, optionally logging
 * progress after each chunk, and stops early on any exception.
 */
package io.alvarix.signage.usb.misc.util;

import io.alvarix.signage.usb.constants.AppConstants;

public class ThreadUtils {

    private static final String LOG_CLASS 		= "ThreadUtils";

    public static void sleep(long millis) {
        sleep(LOG_CLASS, "sleep", millis, false);
    }

    public static void sleep(String cls, String mtd, long millis) {
        sleep(cls, mtd, millis, true);
    }

    public static void sleep(String cls, String mtd, long millis, final boolean logEnabled) {
        // Chunks are one second long; for 2,500 ms the loop sleeps 1,000, 1,000 and then 500. Zero
        // or negative input returns at once.
        long remaining = millis, threadSleep = 1 * AppConstants.SEC_IN_MILLIS;

        while (remaining > 0) {
            if (remaining <= threadSleep) {
                threadSleep = remaining;
            }

            try {
                Thread.sleep(threadSleep);
                remaining -= threadSleep;

                if (logEnabled) {
                    String logMessage = "";
                    logMessage += "Sleep";
                    logMessage += " [Loop:"+ threadSleep +"]";
                    // Elapsed time is counted from completed chunks, so it excludes any overrun
                    // inside Thread.sleep itself.
                    long sleepOccur = (millis - remaining);
                    logMessage += " ["+ "Sleep:" + sleepOccur +"]";
                    logMessage += " ["+ "Remain:" + remaining +"]";
                    logMessage += " ["+ "Total:" + millis +"]";
                    LogUtils.d(cls, mtd, logMessage);
                }

            } catch (Exception ex) {
                LogUtils.ex(cls, mtd, ex);
                // Sets the interrupt flag again, so the caller still sees the cancellation.
                if (ex instanceof InterruptedException) Thread.currentThread().interrupt();
                // An interrupted sleep leaves the rest of the time unslept; the method returns
                // normally rather than throwing.
                break;
            } catch (Throwable th) {
                LogUtils.ex(cls, mtd, th);
                break;
            }
        }

    }

}
