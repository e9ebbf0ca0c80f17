/*
 * Starts the given activity class from an activity with a plain explicit intent that carries no
 * extras.
 */
package com.norvaro.utils;

import android.app.Activity;
import android.content.Intent;

public class MyIntent {

    public static void Goto(Activity activity, Class<?> cls) {
        activity.startActivity(new Intent(activity, cls));
    }
}
