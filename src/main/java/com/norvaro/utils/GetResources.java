/*
 * Turns a colour resource id into a colour int through ContextCompat, which handles the platform's
 * version differences.
 */
package com.norvaro.utils;

import android.content.Context;

import androidx.core.content.ContextCompat;

public class GetResources {

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }
}
