/*
 * Gives an activity's status bar a solid colour from a colour resource, resolved through
 * GetResources.
 */
package com.norvaro.utils;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

public class SetStatusBar {

    public static void set(Activity activity, int colorRes) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // setStatusBarColor only shows when the window draws the system bar backgrounds and the
        // status bar is not translucent, so both flag changes come before it.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(GetResources.getColor(activity, colorRes));
    }
}
