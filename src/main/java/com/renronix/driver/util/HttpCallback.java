/*
 * Base class for xUtils request callbacks that treat the response as a JSON string with a "code"
 * field. The configured success code goes to onSuccessResult; any other code shows the "msg" or
 * "message" text as a toast and goes to onErrorResult. Network errors show a timeout or general
 * toast, except an unknown host, which calls onErrorResult with "404" and a null result. The
 * loading view is hidden in onSuccess, onError and onFinished.
 */
package com.renronix.driver.util;

import android.text.TextUtils;

import com.renronix.lib.common.StrUtils;
import com.renronix.lib.interfaces.HttpInterface;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * http返回类
 */
public abstract class HttpCallback<ResultType> implements Callback.CommonCallback<ResultType> {
    /**
     * The default success code is "100" and the default fail code is "200"; each default applies
     * when the argument is null or empty.
     */
    private String successCode;
    private String failCode;
    private boolean showToast;
    private boolean resultFlag;
    private HttpInterface view;

    public HttpCallback(HttpInterface httpview) {
        this(httpview, true);
    }

    public HttpCallback(HttpInterface httpview, boolean flag) {
        // Defaults: toasts on, success code "100", fail code "200".
        this(httpview, flag, true, "100", "200");
    }

    public HttpCallback(HttpInterface httpview, boolean flag, String successCode, String failCode) {
        this(httpview, flag, true, successCode, failCode);
    }

    public HttpCallback(HttpInterface view, boolean flag, boolean reusltFlag, String successCode, String failCode) {
        super();
        this.view = view;
        this.showToast = flag;
        this.resultFlag = reusltFlag;
        this.successCode = TextUtils.isEmpty(successCode) ? "100" : successCode;
        this.failCode = TextUtils.isEmpty(failCode) ? "200" : failCode;
    }

    @Override
    public void onSuccess(ResultType result) {
        try {
            if (view != null) {
                view.hideLoadingView();
            }
            // The result must be a JSON String at runtime; any other type or invalid JSON throws
            // here, the error is printed, and neither hook runs.
            JSONObject json = new JSONObject((String) result);
            // A response without a "code" field calls neither hook.
            if (json.has("code")) {
                String code = json.getString("code");
                if (successCode.equals(code)) {
                    onSuccessResult(result);
                } else if (failCode.equals(code) || !successCode.equals(code)) {
                    String msg = "";
                    // "msg" is preferred over "message"; the toast appears only when toasts are
                    // on, a view exists and the text is not empty.
                    if (json.has("msg")) {
                        msg = json.getString("msg");
                    } else if (json.has("message")) {
                        msg = json.getString("message");
                    }
                    if (showToast && view != null && StrUtils.isNotEmpty(msg)) {
                        view.showFailToast(msg);
                    }
                    onErrorResult(code, result);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        // Timeouts and refused connections share one toast and do not call onErrorResult.
        if (ex instanceof SocketTimeoutException || ex instanceof ConnectException) {
            if (showToast && view != null) {
                view.showFailToast("网络服务超时");
            }
        } else if (ex instanceof UnknownHostException) {
            // An unknown host shows no toast and reports code "404" with a null result.
            onErrorResult("404", null);
        } else {
            if (showToast && view != null) {
                view.showFailToast("网络服务异常");
            }
        }
        if (view != null) {
            view.hideLoadingView();
        }
    }

    @Override
    public void onCancelled(Callback.CancelledException cex) {
    }

    @Override
    public void onFinished() {
        // Hides the loading view again after any outcome; an exception from the view is caught and
        // printed.
        try {
            if (view != null) {
                view.hideLoadingView();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 成功的处理
     *
     * @param result 结果json
     */
    public abstract void onSuccessResult(ResultType result);

    /**
     * 错误的处理
     *
     * @param code   状态
     * @param result 结果信息
     */
    public void onErrorResult(String code, ResultType result) {
    }
}
