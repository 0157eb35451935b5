/*
 * Adds a clear control to an AppCompat edit text: an 18dp grey circle drawn as the right compound
 * drawable whenever the field has focus and text. updateClearIcon recomputes that after each text
 * change, on each focus change and once at construction, keeping the other three compound
 * drawables. A touch released inside the icon's strip empties the text, which fires the text
 * watcher and so hides the icon. The optional TextChangeListener runs after the icon update on
 * each change.
 */
package com.renronix.lib.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.renronix.lib.common.CommonUtils;

/**
 * 带清除按钮的输入框：有焦点且有内容时右侧显示清除图标（灰色圆点），点击清空内容
 */
public class ClearEditText extends AppCompatEditText {

    /**
     * 内容变化后的回调
     */
    public interface TextChangeListener {
        void afterTextChanged(Editable s);
    }

    private Drawable mClearDrawable;
    private TextChangeListener mTextChangeListener;

    public ClearEditText(Context context) {
        super(context);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        int size = (int) CommonUtils.dp2px(getContext(), 18);
        GradientDrawable clear = new GradientDrawable();
        clear.setShape(GradientDrawable.OVAL);
        clear.setColor(0xFFBBBBBB);
        clear.setSize(size, size);
        // Bounds are set by hand because setCompoundDrawables, unlike the intrinsic-bounds
        // variant, draws with the bounds the drawable already has.
        clear.setBounds(0, 0, size, size);
        mClearDrawable = clear;
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearIcon();
                if (mTextChangeListener != null) {
                    mTextChangeListener.afterTextChanged(s);
                }
            }
        });
        // This first pass covers text set from XML by the super constructor before the watcher
        // existed.
        updateClearIcon();
    }

    public void setTextChangeListener(TextChangeListener listener) {
        mTextChangeListener = listener;
    }

    /**
     * 设置内容并把光标移到末尾
     */
    public void setTextMoveCursor(String text) {
        setText(text);
        // length() is read after setText, so the cursor lands after the new text; a null text
        // leaves length 0.
        setSelection(length());
    }

    private void updateClearIcon() {
        Drawable[] drawables = getCompoundDrawables();
        Drawable right = hasFocus() && length() > 0 ? mClearDrawable : null;
        // Indexes 0, 1 and 3 are the left, top and bottom drawables, carried over unchanged.
        setCompoundDrawables(drawables[0], drawables[1], right, drawables[3]);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearIcon();
    }

    /**
     * The accepted x range runs from the inner edge of the total right padding, which includes the
     * drawable and its padding, to where the plain right padding begins, so only the icon's column
     * counts.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 抬起点落在右侧图标范围内时清空
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getTotalPaddingRight()
                && event.getX() <= getWidth() - getPaddingRight()) {
            // Clearing through setText makes the watcher hide the icon and pass the empty text to
            // the listener; the event still reaches super, so focus and cursor handling run as
            // usual.
            setText("");
        }
        return super.onTouchEvent(event);
    }
}
