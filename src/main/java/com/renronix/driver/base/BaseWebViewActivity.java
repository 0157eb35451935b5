/*
 * Activity that shows a WuWebView driven by intent extras for URL, title, orientation and cookie
 * sync. initViews finds the views and initData sets the title. processLogic loads the URL after
 * any cookie step. onResume and onPause resume and pause the web view, and onDestroy destroys it.
 * A URL containing "luopan" gets a cookie URL and finishes the activity once a load completes.
 * Helpers post JS calls carrying stored auth JSON, and title changes, to the UI thread.
 */
package com.renronix.driver.base;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.orhanobut.hawk.Hawk;
import com.renronix.driver.R;
import com.renronix.driver.util.CookieHelper;
import com.renronix.driver.widgets.WuWebView;
import com.renronix.lib.common.StrUtils;

/**
 * 基础WebViewActivity -> 可作为WebView基类 简化使用
 */
public class BaseWebViewActivity extends BaseActivity {

    // WebView控制传值
    public static final String TAG_BAR = "tag_bar";

    /**
     * Boolean extra, read by setRequestedOrientation with true as the default.
     */
    public static final String TAG_PORTRAIT = "tag_portrait";

    public static final String TAG_TTITLE = "tag_title";

    /**
     * Also read by BaseAgentWebViewActivity.
     */
    public static final String TAG_URL = "tag_url";

    // 自定义WebView
    protected WuWebView mWebView;

    protected View mBack;

    protected View mClose;

    protected View mWebViewLay;

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // 忽略传入的方向，按页面参数决定竖屏或随传感器旋转
        boolean isPortrait = getIntent().getBooleanExtra(TAG_PORTRAIT, true);
        // The caller's value is discarded: with TAG_PORTRAIT false, even a LANDSCAPE request
        // becomes SENSOR.
        requestedOrientation = isPortrait ?
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_SENSOR;
        super.setRequestedOrientation(requestedOrientation);
    }

    @Override
    public void initInject() {

    }

    @Override
    public int loadLayoutId() {
        return R.layout.activity_base_webview;
    }

    @Override
    public void initViews() {
        super.initViews();
        mWebView = (WuWebView) $(R.id.common_web_view);
        mBack = $(R.id.back_image);
        mClose = $(R.id.close_view);
        // title and more are fields inherited from the base class.
        title = (TextView) $(R.id.toolbar_title);
        more = (TextView) $(R.id.toolbar_more);
        mWebViewLay = $(R.id.common_web_view_lay);
    }

    @Override
    public void initData() {
        // With no title extra, the web view writes the page title into the toolbar title view.
        if (StrUtils.isEmpty(getIntent().getStringExtra(TAG_TTITLE))) {
            mWebView.setTitleView(title);
        } else {
            setTitleStr(getIntent().getStringExtra(TAG_TTITLE));
        }
        mWebView.setLoadFinish(new WuWebView.LoadFinishListener() {
            @Override
            public void onLoadFinish() {
                // Any completed load on a luopan URL closes the activity.
                if (isLuopan()) {
                    finish();
                } else if (mWebView != null && mClose != null) {
                    // The close button is shown only while there is history to go back through.
                    mClose.setVisibility(mWebView.canGoBack() ? View.VISIBLE : View.GONE);
                }
            }

            @Override
            public void onBack() {

            }
        });
    }

    private boolean isLuopan() {
        // The empty check guards the contains call against a missing extra.
        return StrUtils.isNotEmpty(getIntent().getStringExtra(TAG_URL)) &&
                getIntent().getStringExtra(TAG_URL).contains("luopan");
    }

    @Override
    protected void processLogic() {
        String url = getIntent().getStringExtra(TAG_URL);
        // Only luopan URLs are rewritten through CookieHelper.getCookieUrl before loading.
        if (isLuopan()) {
            url = CookieHelper.getCookieUrl(url);
        }
        // Cookies are synced only when TAG_BAR is explicitly false; its default of true skips the
        // sync.
        if (!getIntent().getBooleanExtra(TAG_BAR, true)) {
            CookieHelper.syncCookies(this, url);
        }
        mWebView.loadUrl(url);
    }

    @Override
    public void bindListener() {
        bindClickListener(mBack, mClose);
    }

    @Override
    protected void onResume() {
        if (mWebView != null) {
            // resumeTimers acts on all WebViews in the process; it pairs with pauseTimers in
            // onPause.
            mWebView.resumeTimers();
            mWebView.onResume();
        }
        super.onResume();
    }

    protected void doGoBack() {
        if (mWebView != null) {
            // A missing URL or a luopan URL finishes the activity instead of stepping back in
            // history.
            if (StrUtils.isNotEmpty(getIntent().getStringExtra(TAG_URL)) &&
                    !getIntent().getStringExtra(TAG_URL).contains("luopan") && mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onPause() {
        if (mWebView != null) {
            mWebView.pauseTimers();
            mWebView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            mWebView.setVisibility(View.GONE);
            // The listener is detached before destroy so a late load callback no longer reaches
            // this activity.
            mWebView.setLoadFinish(null);
            mWebView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_image) {
            doGoBack();
        } else if (v.getId() == R.id.close_view) {
            finish();
        } else {
            super.onClick(v);
        }
    }

    /**
     * 调用H5页面的JS方法，并传入认证信息
     */
    protected void loadTokenJs(final String funcName) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mWebView != null) {
                    // For example, funcName "setToken" yields "javascript:setToken({...})"; with
                    // no stored info, authJson returns "" and the call becomes
                    // "javascript:setToken()".
                    mWebView.loadUrl("javascript:" + funcName + "(" + authJson() + ")");
                }
            }
        });
    }

    /**
     * 设置标题
     */
    protected void setWebTitleStr(final String titleText) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setTitleStr(titleText);
            }
        });
    }

    /**
     * 获取登录认证信息的JSON，没有时返回空串
     */
    protected String authJson() {
        // The phone-login entry is preferred; "login_user" is the fallback.
        Object info = Hawk.get("user_auth_info_byphone", null);
        if (info == null) info = Hawk.get("login_user", null);
        return info != null ? new Gson().toJson(info) : "";
    }

}
