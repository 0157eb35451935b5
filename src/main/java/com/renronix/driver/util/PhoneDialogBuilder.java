/*
 * Builds a dialog with an optional title, a text field and up to two buttons, sized to 70% of the
 * screen width. Each setter records which part was set and returns the builder for chaining.
 * build() then decides button visibility and backgrounds from those flags, so it must be called
 * before show(), or both buttons stay hidden. Button listeners receive the field's current text;
 * only the default single button dismisses the dialog itself.
 */
package com.renronix.driver.util;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renronix.driver.R;
import com.renronix.lib.common.CommonUtils;
import com.renronix.lib.widget.ClearEditText;

/**
 * 描述:自定义Dialog,用于对话框
 */

public class PhoneDialogBuilder {

    private Dialog dialog;
    private DisplayMetrics outMetrics;
    private LinearLayout phoneLayout;
    private TextView title;
    private ClearEditText phone;
    private Button positiveButton, negativeButton;
    private ImageView line_horizontal;
    /**
     * Flags set by the setters and read by applyButtonStyles to choose which controls appear.
     */
    private boolean isTitleSet = false;
    private boolean isHintSet = false;
    private boolean isPositiveSet = false;
    private boolean isNegativeSet = false;

    public PhoneDialogBuilder(Context context) {
        // 获取显示metrics
        outMetrics = CommonUtils.getDisplayMetrics(context);
        // 获取View
        View view = LayoutInflater.from(context).inflate(R.layout.view_driver_dialog, null);
        // 获得控件
        phoneLayout = (LinearLayout) view.findViewById(R.id.phoneLayout_bg);
        title = (TextView) view.findViewById(R.id.txt_phone_title);
        title.setVisibility(View.GONE);
        phone = (ClearEditText) view.findViewById(R.id.txt_phone);
        phone.selectAll();
        negativeButton = (Button) view.findViewById(R.id.btn_phone_neg);
        negativeButton.setVisibility(View.GONE);
        positiveButton = (Button) view.findViewById(R.id.btn_phone_pos);
        positiveButton.setVisibility(View.GONE);
        line_horizontal = (ImageView) view.findViewById(R.id.img_phone_line);
        line_horizontal.setVisibility(View.GONE);
        // 构建dialog
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(view);
        // 设置布局的宽度
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) (outMetrics.widthPixels * 0.70),
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // The width is 70% of the screen width in pixels, so 1080 px gives 756 px; the height
        // wraps the content.
        phoneLayout.setLayoutParams(layoutParams);
    }

    /* setter */
    // 设置对话框标题
    public PhoneDialogBuilder setTitle(CharSequence titleStr) {
        this.isTitleSet = true;
        // Only an exactly empty string gets the built-in default title; null is passed on to
        // setText.
        if (("").equals(titleStr)) {
            this.title.setText("溫馨提示");
        } else {
            this.title.setText(titleStr);
        }
        title.setVisibility(View.VISIBLE);
        return this;
    }

    // 设置对话框标题大小
    public PhoneDialogBuilder setTitleSize(float sp) {
        // The size is in sp, so it scales with the user's font-size setting.
        this.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        return this;
    }

    // 设置对话框标题颜色
    public PhoneDialogBuilder setTitleColor(int color) {
        this.title.setTextColor(color);
        return this;
    }

    // 设置输入提示
    public PhoneDialogBuilder setHint(CharSequence hintStr) {
        this.isHintSet = true;
        this.phone.setHint(hintStr);
        this.phone.setVisibility(View.VISIBLE);
        return this;
    }

    // 设置是否可以取消
    public PhoneDialogBuilder setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    // 设置positive按钮
    public PhoneDialogBuilder setPositiveButton(CharSequence string, final ConfirmListener listener) {
        // An empty label falls back to the default text; the button stays hidden until build()
        // runs.
        this.isPositiveSet = true;
        if (("").equals(string)) {
            this.positiveButton.setText("确定");
        } else {
            this.positiveButton.setText(string);
        }
        this.positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // A click passes the current text but does not dismiss the dialog; the caller
                    // must call dismiss, and a null listener makes the click do nothing.
                    listener.onConfirm(phone.getText().toString());
                }
            }
        });
        return this;
    }

    // 设置negative按钮
    public PhoneDialogBuilder setNegativeButton(CharSequence string, final CancelListener listener) {
        this.isNegativeSet = true;
        if (("").equals(string)) {
            this.negativeButton.setText("取消");
        } else {
            this.negativeButton.setText(string);
        }
        this.negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The cancel listener also receives the field's text; as with the positive
                    // button, the dialog stays open.
                    listener.onCancel(phone.getText().toString());
                }
            }
        });
        return this;
    }

    // 布局控件格式
    private void applyButtonStyles() {
        if (isTitleSet) {
            title.setVisibility(View.VISIBLE);
        }
        if (isHintSet) {
            phone.setVisibility(View.VISIBLE);
        }
        // With neither button set, one default button appears that only dismisses the dialog.
        if (!isPositiveSet && !isNegativeSet) {
            positiveButton.setText("确定");
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setBackgroundResource(R.drawable.alertdialog_single_selector);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
        // With both buttons set, they get the left and right backgrounds and the divider between
        // them is shown.
        if (isPositiveSet && isNegativeSet) {
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setBackgroundResource(R.drawable.alertdialog_right_selector);
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setBackgroundResource(R.drawable.alertdialog_left_selector);
            line_horizontal.setVisibility(View.VISIBLE);
        }
        // A lone button, positive or negative, gets the single-button background.
        if (isPositiveSet && !isNegativeSet) {
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setBackgroundResource(R.drawable.alertdialog_single_selector);
        }
        if (!isPositiveSet && isNegativeSet) {
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setBackgroundResource(R.drawable.alertdialog_single_selector);
        }
    }

    /**
     * Must run after all setters; calling it again after more setters applies the new flags, but
     * buttons already made visible stay visible.
     */
    public PhoneDialogBuilder build() {
        // 设置Button的样式
        applyButtonStyles();
        return this;
    }

    public void show() {
        // The check avoids showing the dialog twice when show is called while it is already open.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public interface ConfirmListener {
        void onConfirm(String phone);
    }

    public interface CancelListener {
        void onCancel(String phone);
    }
}
