/*
 * Picks the ButterKnife bind overload from the target's runtime type (Activity, then Dialog, then
 * View). Any other object gets Unbinder.EMPTY, so callers can always call unbind on the result.
 */
package com.renronix.driver.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * 将ButterKnife的注解功能扩展到Activity/View/Dialog中
 */
public class ButterKnifeBinder {

    public static Unbinder bind(Object view) {
        if (view instanceof Activity) {
            return ButterKnife.bind((Activity) view);
        }
        if (view instanceof Dialog) {
            return ButterKnife.bind((Dialog) view);
        }
        if (view instanceof View) {
            return ButterKnife.bind((View) view);
        }
        return Unbinder.EMPTY;
    }
}
