/*
 * Contract a screen implements so network-request code can drive its loading indicator, success
 * and failure toasts and message dialogs, and reach the hosting activity.
 */
package com.renronix.lib.interfaces;

import android.app.Activity;

/**
 * 网络请求页面：加载框、吐司、提示框
 */
public interface HttpInterface {

    void showLoadingView();

    void hideLoadingView();

    void showSuccessToast(String message);

    void showFailToast(String message);

    void notifyDialog(String message);

    /**
     * 边距单位为dp
     */
    void notifyDialog(String message, float left, float top, float right, float bottom);

    Activity getActivity();
}
