package com.norvaro.utils;

import android.content.Context;

public class ConverPIXtoDPI {

    /**
     * Width in pixels of a report column dp wide. The column type (date, decimal, ... or "" for the
     * divider lines) doesn't change the width, so headers and rows always line up.
     */
    public static int getDPToPXType(Context context, int dp, String columnType) {
        return MyImagePicker.getDPToPX(context, dp);
    }
}
