/*
 * Base fragment that binds to its host as both BaseActivity and HttpInterface, builds its view
 * through a fixed init sequence, and releases requests and callbacks when the view is destroyed.
 * onAttach and onCreateView cache the host. onCreateView then either reuses the kept root view or
 * inflates a new one. Inflation calls getLayoutId, initViews, initListeners, initData and
 * initOther in that order. Clicks reach onViewClick with the view id. onDestroyView cancels OkGo
 * requests tagged with this fragment, empties the handler queue and drops the host references.
 */
package com.renronix.driver.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lzy.okgo.OkGo;
import com.renronix.driver.DriverApplication;
import com.renronix.lib.common.ToastUtils;
import com.renronix.lib.interfaces.HttpInterface;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

@SuppressWarnings("unchecked")
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    /**
     * Null between onDestroyView and the next onCreateView; the cast fails if the host is not a
     * BaseActivity.
     */
    protected BaseActivity mActivity;

    protected HttpInterface mHttp;

    protected View mRootView;

    /**
     * When true, the root view outlives onDestroyView and is reused, so the init methods run only
     * on the first inflation.
     */
    protected boolean mRetainView = true;

    /**
     * Subclasses assign it; onDestroyView removes its pending work and nulls it.
     */
    protected Handler mHandler;

    @Override
    public void onAttach(Context context) {
        mActivity = (BaseActivity) getActivity();
        mHttp = mActivity;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // onDestroyView clears the host, so a view made again after it takes the host again.
        mActivity = (BaseActivity) getActivity();
        mHttp = mActivity;
        if (mRetainView) {
            if (mRootView != null) {
                // A kept view may still sit in its old container, and adding a view that already
                // has a parent throws IllegalStateException, so it is detached first.
                ViewGroup group = (ViewGroup) mRootView.getParent();
                if (group != null) {
                    group.removeView(mRootView);
                }
            } else {
                inflateView(inflater);
            }
            return mRootView;
        } else {
            inflateView(inflater);
            return mRootView;
        }
    }

    private void inflateView(LayoutInflater inflater) {
        // Inflating with a null parent ignores the root's layout_ attributes; the fragment
        // container attaches the view later.
        mRootView = inflater.inflate(getLayoutId(), null);
        // Views must be found before listeners are bound and data loaded, which is why this order
        // is fixed.
        initViews();
        initListeners();
        initData();
        initOther();
    }

    @Override
    public void onClick(View v) {
        onViewClick(v, v.getId());
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    protected abstract int getLayoutId();

    protected abstract void initViews();

    protected abstract void initListeners();

    ////////////////////////////////////////////////////////////////////////////////////////////////
    protected void initData() {
        // 默认不操作
    }

    protected void initOther() {
        // 默认不操作
    }

    protected void onViewClick(View v, int id) {
        // 默认不操作
    }

    @SuppressWarnings("unused")
    protected <T extends View> T findView(@IdRes int id) {
        // Unchecked cast to the caller's type, so a wrong T fails at the call site; valid only
        // after mRootView has been inflated.
        return (T) mRootView.findViewById(id);
    }


    public void showErrorToast(String message) {
        // mActivity is nulled in onDestroyView, so it is fetched again; if the fragment is
        // detached, no toast is shown.
        if (mActivity == null) {
            mActivity = (BaseActivity) getActivity();
        }
        if (mActivity != null) {
            ToastUtils.textToastError(mActivity, message);
        }
    }

    public void setHttpTimeout(int timeout) {
        // Retry count is zero here.
        initHttp(timeout, 0);
    }

    /**
     * Reconfigures the global OkGo instance, so it affects every request in the app; read and
     * write stay at 60000 ms. For example, initHttp(15000, 2) gives a 15 s connect timeout and 2
     * retries.
     */
    public void initHttp(int timeout, int count) {
        // 全局设置超时
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.readTimeout(60000L, TimeUnit.MILLISECONDS);
        builder.writeTimeout(60000L, TimeUnit.MILLISECONDS);
        builder.connectTimeout(timeout, TimeUnit.MILLISECONDS);
        OkGo.getInstance().init(DriverApplication.getInstance())
                .setOkHttpClient(builder.build())
                .setRetryCount(count);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Requests tagged with this fragment are cancelled so their callbacks do not reach a
        // destroyed view.
        OkGo.getInstance().cancelTag(this);
        if (mHandler != null) {
            // A null token removes every callback and message posted to this handler.
            mHandler.removeCallbacksAndMessages(null);
        }
        mHandler = null;
        // A kept root view stays cached for reuse in onCreateView.
        if (!mRetainView) {
            mRootView = null;
        }
        mActivity = null;
        mHttp = null;
    }

}
