/*
 * Wraps android.util.Log, giving every message one fixed tag and a bracketed sub-tag prefix. Debug
 * output depends on debugEnabled, while errors and exceptions are always logged.
 */
package pelvarix;

import android.util.Log;

/**
 * Logging utility for the SDK.
 * */
public class PelvarixLogger
{
    private static boolean debugEnabled = true;
    private static boolean infoEnabled = true;
    private static boolean traceEnabled = false;


    public static int logDebug(String subTag, String msg)
    {
        if (PelvarixLogger.debugEnabled)
        {
            return Log.d("PELVARIX-DMP", "[::" + subTag + "::]  " + msg);
        }
        // Returns 0 when debug output is off, in place of the byte count Log.d returns.
        return 0;
    }
    public static int logError(String subTag, String msg) {
        return Log.e("PELVARIX-DMP", "[::" + subTag + "::]  " + msg);
    }
    public static int logException(String subTag, String msg, Throwable tr) {
        return Log.e("PELVARIX-DMP", "[::" + subTag + "::]  " + msg, tr);
    }
}
