/*
 * Makes the status bar translucent on KitKat and later and paints it through StatusBarTintManager
 * with a colour resource. setStatusBar, called from BaseActivity.onCreate, uses the default
 * status_color.
 */
package com.renronix.driver.util;

import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import com.renronix.driver.R;
import com.renronix.driver.widgets.StatusBarTintManager;

/**
 * 设置系统状态栏色值 for Activity
 */
public class StatusBarUtils {

    public static void setStatusBar(Activity activity, Window window) {
        setStatusBarColor(activity, window, 0);
    }

    public static void setStatusBarColor(Activity activity, Window window, int colorRes) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WindowManager.LayoutParams params = window.getAttributes();
            // The flag is OR-ed in, so the window's existing flags are kept.
            params.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            window.setAttributes(params);
        }
        StatusBarTintManager tintManager = new StatusBarTintManager(activity);
        tintManager.setStatusBarTintEnabled(true);
        // Passing 0 selects R.color.status_color.
        if (colorRes == 0) {
            tintManager.setStatusBarTintResource(R.color.status_color);
        } else {
            tintManager.setStatusBarTintResource(colorRes);
        }
    }
}
