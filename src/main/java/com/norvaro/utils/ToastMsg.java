package com.norvaro.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastMsg {

    /** duration 0 (Toast.LENGTH_SHORT) shows a short toast; 1 and the warnings' 2 show a long one. */
    public static void mToastMsg(Context context, String msg, int duration) {
        Toast.makeText(context, msg, duration == Toast.LENGTH_SHORT ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
    }
}
