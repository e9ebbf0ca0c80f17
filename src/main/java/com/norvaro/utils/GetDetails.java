package com.norvaro.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class GetDetails {

    /**
     * The id the licence is keyed on. Apps can no longer read the IMEI (API 29+), so this is the
     * ANDROID_ID, which stays the same for this app on this device.
     */
    public static String getUID(Context context) {
        return getAndroidId(context);
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getAllDetails() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /** Ends with a space, because callers append getDEVICE1() directly. */
    public static String getMANUFACTURER1() {
        return Build.MANUFACTURER + " ";
    }

    public static String getDEVICE1() {
        return Build.DEVICE;
    }
}
