/*
 * Writes long text to the Android log in pieces of at most maxLogSize characters, one log call per
 * piece, at the verbose, debug, error, warning or info level. The five methods share the same
 * slicing loop and differ only in which Log method they call.
 */
package com.norvaro.utils;

public class LogHelper {

    /**
     * Public and mutable, so a change affects every later call. It must stay positive because the
     * loops divide by it.
     */
    public static int maxLogSize = 1000;

    public static void v(String sTitle, String sDetails)
    {
        // Runs length / maxLogSize + 1 times, so 2500 characters give the pieces 0 to 1000, 1000
        // to 2000 and 2000 to 2500. When the length is an exact multiple, the last pass logs an
        // empty piece. Empty text logs one empty line, and null text throws.
        for(int i = 0; i <= sDetails.length() / maxLogSize; i++) {
            int start = i * maxLogSize;
            int end = (i+1) * maxLogSize;
            end = end > sDetails.length() ? sDetails.length() : end;
            android.util.Log.v(sTitle, sDetails.substring(start, end));
        }
    }

    public static void d(String sTitle, String sDetails)
    {
        for(int i = 0; i <= sDetails.length() / maxLogSize; i++) {
            int start = i * maxLogSize;
            int end = (i+1) * maxLogSize;
            end = end > sDetails.length() ? sDetails.length() : end;
            android.util.Log.d(sTitle, sDetails.substring(start, end));
        }
    }

    public static void e(String sTitle, String sDetails)
    {
        for(int i = 0; i <= sDetails.length() / maxLogSize; i++) {
            int start = i * maxLogSize;
            int end = (i+1) * maxLogSize;
            end = end > sDetails.length() ? sDetails.length() : end;
            android.util.Log.e(sTitle, sDetails.substring(start, end));
        }
    }

    public static void w(String sTitle, String sDetails)
    {
        for(int i = 0; i <= sDetails.length() / maxLogSize; i++) {
            int start = i * maxLogSize;
            int end = (i+1) * maxLogSize;
            end = end > sDetails.length() ? sDetails.length() : end;
            android.util.Log.w(sTitle, sDetails.substring(start, end));
        }
    }

    public static void i(String sTitle, String sDetails)
    {
        for(int i = 0; i <= sDetails.length() / maxLogSize; i++) {
            int start = i * maxLogSize;
            int end = (i+1) * maxLogSize;
            end = end > sDetails.length() ? sDetails.length() : end;
            android.util.Log.i(sTitle, sDetails.substring(start, end));
        }
    }

}
