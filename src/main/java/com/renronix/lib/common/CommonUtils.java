/*
 * Static Android helpers, each reading one system service or resource: connectivity state,
 * soft-keyboard hiding, dp-to-pixel scaling, the app's version name, a camera probe and display
 * metrics. Most guard against a missing service or turn failures into false or an empty string
 * instead of throwing; dp2px and getDisplayMetrics need a non-null context.
 */
package com.renronix.lib.common;

import android.content.Context;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 通用工具类
 */
public class CommonUtils {

    /**
     * 当前是否有已连接的网络
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and a missing active network both read as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 隐藏该View所在窗口的软键盘
     */
    public static void hiddenKeyBoard(View view) {
        if (view == null) {
            return;
        }
        // The keyboard is hidden through the view's window token, so the view must be attached to
        // a window for this to act.
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * dp转px，例如密度为2时10dp为20px
     */
    public static float dp2px(Context context, float dp) {
        // The result is not rounded, and callers that cast to int truncate it: 12dp at density
        // 1.33 is 15.96, which becomes 15.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * 应用版本名，取不到时为空串
     */
    public static String versionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // versionName can be absent from the manifest; that case and any exception, including
            // an unknown package name, give the empty string.
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 能否打开相机：打开后立即释放，打开失败（无权限或被占用）时为false
     */
    @SuppressWarnings("deprecation")
    public static boolean isCameraCanUse() {
        Camera camera = null;
        try {
            // Camera.open() with no id tries the first back-facing camera and returns null when
            // there is none, which counts as unusable.
            camera = Camera.open();
            return camera != null;
        } catch (Exception e) {
            return false;
        } finally {
            // The finally block releases the camera on the success path too, so the probe never
            // leaves it held.
            if (camera != null) {
                camera.release();
            }
        }
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }
}
