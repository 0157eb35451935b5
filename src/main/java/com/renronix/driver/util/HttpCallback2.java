/*
 * OkGo callback that turns a response body into T and reports progress and errors to a page.
 * convertResponse reads T from the subclass's generic declaration. A type other than
 * OkGoRespEntity is parsed directly; an OkGoRespEntity reply is checked by its code and then
 * parsed, returned as a Void result, or thrown as one of three exceptions, which reach onError.
 * onStart shows loading when asked, onSuccess passes the body to the abstract handleBody, and
 * onFinish hides loading.
 */
package com.renronix.driver.util;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.request.base.Request;
import com.renronix.driver.entity.http.OkGoResp2Entity;
import com.renronix.driver.entity.http.OkGoRespEntity;
import com.renronix.driver.exception.PdaCode200Exception;
import com.renronix.driver.exception.PdaCode201Exception;
import com.renronix.driver.exception.PdaSystemException;
import com.renronix.lib.common.StrUtils;
import com.renronix.lib.common.ToastUtils;
import com.renronix.lib.interfaces.HttpInterface;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class HttpCallback2<T> extends AbsCallback<T> {

    private boolean           showLoading  ;
    private boolean           showErrorToast;
    private HttpInterface    view;
    private String   successCode;
    private String   exceptionCode;

    /**
     * @param showErrorToast   是否自动弹出自定义的错误
     * @param showLoading      是否显示loading
     * @param successCode      请求成功的code值 默认是"100"
     * @param exceptionCode    请求完成，但被判定为失败的code值 默认是"200"
     */
    public HttpCallback2(HttpInterface view, boolean showErrorToast, boolean showLoading,
                        String successCode, String exceptionCode) {
        this.view = view;
        this.showErrorToast = showErrorToast;
        this.showLoading = showLoading;
        this.successCode = TextUtils.isEmpty(successCode) ? "100" : successCode;
        this.exceptionCode = TextUtils.isEmpty(exceptionCode) ? "200" : exceptionCode;
    }

    @Override
    public T convertResponse(Response response) throws Throwable {
        // T is read from the direct generic superclass, so the callback must be subclassed as
        // HttpCallback2<X<Y>> with concrete X and Y; a raw or non-parameterized T fails these
        // casts with ClassCastException.
        Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        Type rawType = ((ParameterizedType) type).getRawType();
        Type typeArgument = ((ParameterizedType) type).getActualTypeArguments()[0];
        ResponseBody body = response.body();
        // A missing body yields null, which onSuccess skips.
        if (body == null) {
            return null;
        }
        if (rawType != OkGoRespEntity.class) {
            // 非此抽象类的泛型
            T t = JSON.parseObject(body.string(), type);
            response.close();
            return t;
        }
        // 此抽象类的泛型
        String json = body.string();
        // The body is read once into json so it can be parsed twice: into OkGoResp2Entity for the
        // code and message, then into the full type.
        OkGoResp2Entity tempBean = JSON.parseObject(json, OkGoResp2Entity.class);
        String code = tempBean.code;
        // Message fallback order: msg, then message, then result, then the fixed default text.
        String msg = "获取数据失败";
        if (StrUtils.isNotEmpty(tempBean.msg)) {
            msg = tempBean.msg;
        } else if (StrUtils.isNotEmpty(tempBean.message)) {
            msg = tempBean.message;
        } else if (StrUtils.isNotEmpty(tempBean.result)) {
            msg = tempBean.result;
        }
        response.close();
        // With the defaults, code "100" parses the body, "200" throws PdaCode200Exception, "201"
        // throws PdaCode201Exception, and any other value, null included, throws
        // PdaSystemException. The exceptionCode check comes first, so an exceptionCode of "201"
        // would throw the 200 type.
        if (successCode.equals(code)) {
            // For a Void payload the body is not parsed into T; the envelope's toPdaRespBean
            // result is returned, cast to T.
            if (typeArgument == Void.class) {
                // Void类型的回调
                return (T) tempBean.toPdaRespBean();
            }
            T t = JSON.parseObject(json, type);
            return t;
        } else {
            if (exceptionCode.equals(code)) {
                throw new PdaCode200Exception(msg);// code=200
            } else if ("201".equals(code)) {
                throw new PdaCode201Exception(msg);
            } else {
                throw new PdaSystemException(msg);
            }
        }
    }

    @Override
    public void onSuccess(com.lzy.okgo.model.Response<T> t) {
        try {
            // Exceptions from handleBody are caught and printed, so they never propagate to OkGo.
            if (t == null || t.body() == null) return;
            handleBody(t.body());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public abstract void handleBody(T body);

    @Override
    public void onError(com.lzy.okgo.model.Response<T> response) {
        super.onError(response);
        try {
            Throwable t = response.getException();
            // Unknown-host and timeout failures always toast on the page's activity; only
            // PdaCode200Exception gets the page's fail toast, and only when showErrorToast is set.
            if (t instanceof UnknownHostException || t instanceof SocketTimeoutException) {
                ToastUtils.textToastError(view.getActivity(), "连接超时");
            }
            if(t instanceof PdaCode200Exception && showErrorToast) {
                view.showFailToast(response.getException().getMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart(Request<T, ? extends Request> request) {
        if (view != null && showLoading) {
            view.showLoadingView();
        }
        super.onStart(request);
    }

    @Override
    public void onFinish() {
        // Loading is hidden even when showLoading was false; hideLoadingView ignores a dialog that
        // is not showing.
        if (view != null) {
            view.hideLoadingView();
        }
    }
}
