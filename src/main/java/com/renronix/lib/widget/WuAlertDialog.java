/*
 * Builds a message dialog in code: a white rounded vertical layout with the message text, a 1px
 * divider and one button that starts hidden. Setters change those views and return this for
 * chaining; setNegativeButton reveals the button and wires it to run the caller's listener, then
 * dismiss. The dialog is built in the constructor, so builder() only returns this, and show()
 * works any time after construction, repeatedly, with setMsg changing the text between shows.
 */
package com.renronix.lib.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renronix.lib.common.CommonUtils;

/**
 * 提示框：一段消息和一个按钮，点击按钮先执行监听再关闭。
 * 用法：new WuAlertDialog(ctx).setMsg(..).setNegativeButton(..).builder()，之后可再setMsg并show()
 */
public class WuAlertDialog {

    private final Dialog dialog;
    private final TextView msgTv;
    private final TextView negativeBtn;

    public WuAlertDialog(Context context) {
        // The 20dp base spacing: at density 3 it gives 60px message padding, a 30px corner radius
        // and 30px button top and bottom padding.
        int pad = (int) CommonUtils.dp2px(context, 20);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(pad / 2f);
        layout.setBackground(bg);

        msgTv = new TextView(context);
        msgTv.setGravity(Gravity.CENTER);
        msgTv.setTextColor(0xFF333333);
        msgTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        msgTv.setPadding(pad, pad, pad, pad);
        layout.addView(msgTv);

        View line = new View(context);
        line.setBackgroundColor(0xFFDDDDDD);
        // Height 1 is a raw pixel, so the divider stays one device pixel thick at any density.
        layout.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        negativeBtn = new TextView(context);
        negativeBtn.setGravity(Gravity.CENTER);
        negativeBtn.setTextColor(0xFF1E88E5);
        negativeBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        negativeBtn.setPadding(0, pad / 2, 0, pad / 2);
        // Stays hidden until setNegativeButton is called; without it the dialog shows only the
        // message and divider.
        negativeBtn.setVisibility(View.GONE);
        layout.addView(negativeBtn, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        dialog = new Dialog(context);
        // Requesting the window feature must come before setContentView. For the width below, a
        // 1080px screen gives 756px content, and the cast truncates, so 1081px also gives 756.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 宽度为屏幕的70%
        dialog.setContentView(layout, new ViewGroup.LayoutParams(
                (int) (CommonUtils.getDisplayMetrics(context).widthPixels * 0.7),
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // The transparent window background lets the layout's rounded corners show instead of the
        // default dialog frame.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public WuAlertDialog setMsg(String msg) {
        msgTv.setText(msg);
        return this;
    }

    /**
     * 消息字号，单位sp
     */
    public WuAlertDialog setMsgSize(float size) {
        msgTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        return this;
    }

    /**
     * 消息边距，单位px
     */
    public WuAlertDialog setTxtPadding(int left, int top, int right, int bottom) {
        msgTv.setPadding(left, top, right, bottom);
        return this;
    }

    public WuAlertDialog setNegativeButton(String text, View.OnClickListener listener) {
        negativeBtn.setText(text);
        negativeBtn.setVisibility(View.VISIBLE);
        // Calling this again replaces the click handler; a null listener still dismisses.
        negativeBtn.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(v);
            }
            // Dismiss runs after the listener, so the listener sees the dialog still showing.
            dialog.dismiss();
        });
        return this;
    }

    public WuAlertDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    /**
     * 设置完成，之后可show()
     */
    public WuAlertDialog builder() {
        return this;
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void show() {
        dialog.show();
    }
}
