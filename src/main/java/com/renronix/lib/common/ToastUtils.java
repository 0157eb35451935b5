/*
 * Shows short toasts through one static slot: every show cancels the previous toast before making
 * a new one on the application context. The error variant swaps in a hand-built rounded label.
 * cancelToast empties the slot, so the next show starts fresh.
 */
package com.renronix.lib.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 吐司工具类：同一时间只显示一个，新的替换旧的
 */
public class ToastUtils {

    private static Toast sToast;

    public static void textToast(Context context, String message) {
        show(context, message, false);
    }

    /**
     * 错误吐司：红底白字
     */
    public static void textToastError(Context context, String message) {
        show(context, message, true);
    }

    /**
     * 取消最后一个吐司
     */
    public static void cancelToast() {
        if (sToast != null) {
            sToast.cancel();
            sToast = null;
        }
    }

    private static void show(Context context, String message, boolean error) {
        // A null context shows nothing and leaves any current toast on screen.
        if (context == null) {
            return;
        }
        cancelToast();
        Context app = context.getApplicationContext();
        sToast = Toast.makeText(app, message, Toast.LENGTH_SHORT);
        if (error) {
            // The 12dp value sets both padding and corner radius: at density 2 it gives 24px side
            // padding, 12px top and bottom padding, and a 12px radius.
            int pad = (int) CommonUtils.dp2px(app, 12);
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(0xFFE53935);
            bg.setCornerRadius(pad / 2f);
            TextView view = new TextView(app);
            view.setText(message);
            view.setTextColor(Color.WHITE);
            view.setPadding(pad, pad / 2, pad, pad / 2);
            view.setBackground(bg);
            sToast.setView(view);
        }
        sToast.show();
    }
}
