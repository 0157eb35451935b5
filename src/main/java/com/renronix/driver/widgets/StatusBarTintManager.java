/*
 * Lays a colored view along the top of the activity's decor view to act as the status bar color.
 * It starts hidden and is sized from the system status_bar_height dimension; a window-insets
 * listener later resizes it to the actual top inset. Callers show it with setStatusBarTintEnabled
 * and pick its color with setStatusBarTintResource.
 */
package com.renronix.driver.widgets;

import android.app.Activity;
import android.support.v4.view.ViewCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 在窗口顶部加一个状态栏高度的色块，作为状态栏颜色
 */
public class StatusBarTintManager {

    private View statusBarTintView;

    public StatusBarTintManager(Activity activity) {
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        statusBarTintView = new View(activity);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity));
        params.gravity = Gravity.TOP;
        statusBarTintView.setLayoutParams(params);
        statusBarTintView.setVisibility(View.GONE);
        decorView.addView(statusBarTintView);
        // 色块高度跟随窗口实际的顶部inset（即fitsSystemWindows根布局让出的高度），无状态栏时不压住标题栏
        ViewCompat.setOnApplyWindowInsetsListener(decorView, (v, insets) -> {
            // The new height goes into the params object the view already holds, so it applies at
            // the next layout. Returning through ViewCompat.onApplyWindowInsets keeps the decor
            // view's default inset handling.
            params.height = insets.getSystemWindowInsetTop();
            return ViewCompat.onApplyWindowInsets(v, insets);
        });
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        statusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setStatusBarTintResource(int res) {
        statusBarTintView.setBackgroundResource(res);
    }

    private static int getStatusBarHeight(Activity activity) {
        int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // A missing resource id gives 0, so the bar starts with no height until insets arrive.
        return resId > 0 ? activity.getResources().getDimensionPixelSize(resId) : 0;
    }
}
