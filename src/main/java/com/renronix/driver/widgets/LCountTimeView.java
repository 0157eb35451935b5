/*
 * Turns a TextView into a send-code button. A click runs the caller's listener and then a
 * 60-second countdown that shows the seconds left with the view disabled. When it ends, the first
 * text comes back and the view is enabled again. counting is set by startCount and cleared only in
 * onFinish, and detaching the view cancels the running timer.
 */
package com.renronix.driver.widgets;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * 获取验证码按钮：点击后执行监听并倒计时60秒，期间不可点击，结束后恢复原文字
 */
public class LCountTimeView extends TextView {

    private static final long COUNT_MILLIS = 60 * 1000L;

    private CountDownTimer timer;
    private CharSequence originText;
    private boolean counting;

    public LCountTimeView(Context context) {
        super(context);
    }

    public LCountTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LCountTimeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCountListener(final View.OnClickListener listener) {
        setOnClickListener(v -> {
            // Clicks during a countdown are dropped, so the listener runs at most once per
            // countdown.
            if (counting) {
                return;
            }
            if (listener != null) {
                listener.onClick(v);
            }
            startCount();
        });
    }

    public boolean isCounting() {
        return counting;
    }

    private void startCount() {
        counting = true;
        setEnabled(false);
        // The text is saved only once, so a later countdown never restores a seconds label.
        if (originText == null) {
            originText = getText();
        }
        timer = new CountDownTimer(COUNT_MILLIS, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Adding 999 rounds up, so 59400 ms left shows 60s and any positive remainder
                // shows at least 1s.
                setText((millisUntilFinished + 999) / 1000 + "s");
            }

            @Override
            public void onFinish() {
                counting = false;
                setText(originText);
                setEnabled(true);
            }
        }.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
