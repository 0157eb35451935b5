/*
 * Lays out a label and a value side by side in a horizontal LinearLayout. The label is read from
 * the layout's android:text attribute, and the value is set in code through setValueText.
 */
package com.renronix.driver.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 标签与数值并排显示，标签取自布局的android:text
 */
public class StockTextView extends LinearLayout {

    private TextView labelTv;
    private TextView valueTv;

    public StockTextView(Context context) {
        // Passing null attrs skips the attribute read, so the label starts empty.
        this(context, null);
    }

    public StockTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        labelTv = new TextView(context);
        valueTv = new TextView(context);
        // The 8 is in dp and is multiplied by the screen density, so at density 2 the gap is 16
        // px.
        valueTv.setPadding((int) (8 * context.getResources().getDisplayMetrics().density), 0, 0, 0);
        addView(labelTv);
        addView(valueTv);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
            labelTv.setText(a.getText(0));
            // The TypedArray is recycled once its single requested attribute, at index 0, has been
            // read.
            a.recycle();
        }
    }

    public void setLabelText(CharSequence text) {
        labelTv.setText(text);
    }

    public void setValueText(CharSequence text) {
        valueTv.setText(text);
    }

    public void setValueTextColor(int color) {
        valueTv.setTextColor(color);
    }
}
