/*
 * Holds one Activity reference, fixed when the holder is constructed.
 */
package com.renronix.driver.holder;

import android.app.Activity;

/**
 * 描述:Activity持有类
 */
public class ActivityHolder {
    private final Activity activity;

    public ActivityHolder(Activity activity) {
        this.activity = activity;
    }
}
