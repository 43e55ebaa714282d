package app.util;

import android.util.Log;

/**
 * Helper functionality for logging.
 */

public abstract class LogHelper
{

    /**
     * Log a simple message
     * @param tag The tag that indicates what type of message it is
     * @param text The message
     */
    public static void logInfo(String tag, String text)
    {
        // Each method passes the tag and text straight to android.util.Log at the matching level.
        Log.i(tag, text);
    }

    /**
     * Log a simple message and exception
     * @param tag The tag that indicates what type of message it is
     * @param text The message
     * @param exception The associated exception
     */
    public static void logInfoWithException(String tag, String text, Throwable exception)
    {
        Log.i(tag, text, exception);
    }

    /**
     * Log a simple warning message
     * @param tag The tag that indicates what type of message it is
     * @param text The message
     */
    public static void logWarning(String tag, String text)
    {
        Log.w(tag, text);
    }

    /**
     * Log a simple error message
     * @param tag The tag that indicates what type of message it is
     * @param text The message
     */
    public static void logError(String tag, String text)
    {
        // Callers in this package append the exception to the text. Only its string form is
        // logged, with no stack trace.
        Log.e(tag, text);
    }
}
