/*
 * Activity around an AgentWebView that adds an error page, file choosing and fullscreen video.
 * initData reads the URL, syncs cookies (optionally for a given domain) and sets the title.
 * processLogic loads the URL. bindListener registers this activity as the error, video and
 * file-chooser handler. Load errors set isError and show the error view. A finished load shows the
 * page only while isError is false, and the reload button clears it. Fullscreen video turns on
 * window flags it records in mFlags, forces landscape and shows the video in a black container on
 * the decor view. Hiding the video undoes each step.
 */
package com.renronix.driver.baseweb;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.orhanobut.hawk.Hawk;
import com.renronix.driver.R;
import com.renronix.driver.util.CookieHelper;
import com.renronix.driver.base.BaseActivity;
import com.renronix.driver.base.BaseWebViewActivity;
import com.renronix.lib.common.StrUtils;
import com.renronix.lib.wumartlib.widgets.AgentWebView;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * AgentWebView基类
 */
@SuppressWarnings("unused")
public class BaseAgentWebViewActivity extends BaseActivity
        implements AgentWebView.WebViewErrorInterface, AgentWebView.WebViewFileChooseInterface,
        AgentWebView.WebViewVideoInterface {

    // WebView
    protected FrameLayout mWebViewFl;
    protected AgentWebView mWebView;
    // 错误页View
    protected View mErrorView;
    // 重新加载按钮
    protected TextView mReloadTv;

    /**
     * Read from the TAG_URL extra in initData and loaded in processLogic.
     */
    protected String webUrl;

    /**
     * Set by a main-frame load error; while true, a finished load keeps the error page. The reload
     * button clears it.
     */
    protected boolean isError = false;

    // 全屏所需参数
    private WebChromeClient.CustomViewCallback mCallback;
    /**
     * Each pair is (flag, 0) for a flag that was off and turned on for video. onHideCustomView
     * calls setFlags(0, flag), clearing only that bit. For example, KEEP_SCREEN_ON off before
     * video gives a pair that turns it off again afterwards.
     */
    private Set<Pair<Integer, Integer>> mFlags = new HashSet<>();
    /**
     * Non-null exactly while a video is fullscreen; isVideoState reports this.
     */
    private View mMoiveView = null;
    // 视频全屏播放的父容器
    private ViewGroup mMoiveParentView = null;

    @Override
    public int loadLayoutId() {
        return R.layout.act_base_agent_webview;
    }

    @Override
    public void initInject() {

    }

    @Override
    public void initViews() {
        super.initViews();
        title = (TextView) $(R.id.toolbar_title);
        more = (TextView) $(R.id.toolbar_more);
        mWebViewFl = (FrameLayout) $(R.id.webview_fl);
        mErrorView = $(R.id.ll_load_error);
        mReloadTv = (TextView) $(R.id.tv_reload);
        mWebView = (AgentWebView) $(R.id.common_web_view);
    }

    @Override
    public void initData() {
        webUrl = getIntent().getStringExtra(BaseWebViewActivity.TAG_URL);
        // 设置cookie，指定了域名时按该域名设置
        if (StrUtils.isNotEmpty(getIntent().getStringExtra("cookie_domain"))) {
            // The optional "cookie_domain" extra selects domain-specific cookie sync.
            CookieHelper.syncCookiesWithDomain(this, webUrl, getIntent().getStringExtra("cookie_domain"));
        } else {
            CookieHelper.syncCookies(this, webUrl);
        }

        if (StrUtils.isEmpty(getIntent().getStringExtra(BaseWebViewActivity.TAG_TTITLE))) {
            // With no title extra, the web view fills the toolbar title itself.
            mWebView.setTitleTv(title);
        } else {
            setTitleStr(getIntent().getStringExtra(BaseWebViewActivity.TAG_TTITLE));
        }
    }

    @Override
    protected void processLogic() {
        mWebView.loadUrl(webUrl);
    }

    @Override
    public void bindListener() {
        // The toolbar "more" view closes the activity.
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mWebView.setLoadFinish(new AgentWebView.WebViewLoadInterface() {
            @Override
            public void onLoadFinish() {
                // Without this check, a load that finishes after a failure would hide the error
                // page again.
                if (!isError) {
                    showNormalPage();
                }
            }

            @Override
            public void onBack() {

            }
        });
        mWebView.setErroInterface(this);
        mWebView.setVideoInterface(this);
        mWebView.setFileChooseInterface(this);
        bindClickListener(mReloadTv);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // The older callback treats every error as a page failure.
        isError = true;
        showErrorPage();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Failures of subresources such as images or scripts are ignored; only the main
            // document counts.
            if (request.isForMainFrame()) {
                isError = true;
                showErrorPage();
            }
        }
    }

    protected void showErrorPage() {
        if (mErrorView != null) {
            mErrorView.setVisibility(View.VISIBLE);
        }
        mWebView.setVisibility(View.GONE);
    }

    protected void showNormalPage() {
        if (mErrorView != null) {
            mErrorView.setVisibility(View.GONE);
        }
        mWebView.setVisibility(View.VISIBLE);
    }

    //---------------------WebViewFileChooseInterface BEGIN---------------------------

    /* 5.0以下会回调的方法 */
    @Override
    public void openFileChooserImplForAndroidLow(Intent intent, int code) {
        // Both file-chooser variants start the intent, and the result comes back through
        // onActivityResult.
        startActivityForResult(intent, code);
    }

    /* 5.0以上会回调的方法 */
    @Override
    public void openFileChooserImplForAndroid5(Intent intent, int code) {
        startActivityForResult(intent, code);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The web view matches the request code and delivers the chosen file to the page.
        mWebView.onFileChooseResult(requestCode, resultCode, data);
    }

    //---------------------WebViewFileChooseInterface END---------------------------

    //---------------------WebViewVideoInterface BEGIN---------------------------

    @Override
    public void onShowCustomView(View moiveView, WebChromeClient.CustomViewCallback callback) {
        // A finishing activity ignores the request.
        if (isFinishing()) return;

        //获取当前Activity Window的参数
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();

        //保持屏幕常亮
        if ((params.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) == 0) {
            Pair<Integer, Integer> pair = new Pair<>(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    0);
            window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            mFlags.add(pair);
        }

        //开启硬件加速
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if ((params.flags & WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED) == 0) {
                Pair<Integer, Integer> pair = new Pair<>(
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, 0);
                window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
                mFlags.add(pair);
            }
        }

        //已有自定义视图时，直接通知隐藏并返回
        if (this.mMoiveView != null) {
            callback.onCustomViewHidden();
            return;
        }

        //强制横屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        //隐藏原始视图
        if (mWebView != null) {
            mWebView.setVisibility(View.GONE);
        }
        if (mMoiveParentView == null) {
            // The container covers the whole window, above the activity content.
            FrameLayout decorView = (FrameLayout) getWindow().getDecorView();
            mMoiveParentView = new FrameLayout(this);
            mMoiveParentView.setBackgroundColor(Color.BLACK);
            decorView.addView(mMoiveParentView);
        }

        //设置自定义相关参数
        mCallback = callback;
        // Stores the view and adds it to the container in one step.
        mMoiveParentView.addView(this.mMoiveView = moiveView);
        mMoiveParentView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onHideCustomView() {

        //没有自定义视图时无需处理
        if (mMoiveView == null) {
            return;
        }

        //恢复全屏相关属性
        if (!mFlags.isEmpty()) {
            @SuppressWarnings("unchecked")
            final Iterator<Pair<Integer, Integer>> it = mFlags.iterator();
            while (it.hasNext()) {
                Pair<Integer, Integer> next = it.next();
                // setFlags(value, mask): the stored 0 is written under the stored flag's mask.
                getWindow().setFlags(next.second, next.first);
            }
            mFlags.clear();
        }

        //移除视图
        mMoiveView.setVisibility(View.GONE);
        if (mMoiveParentView != null && mMoiveView != null) {
            mMoiveParentView.removeView(mMoiveView);
        }
        if (mMoiveParentView != null) {
            mMoiveParentView.setVisibility(View.GONE);
        }
        // Tells the web chrome client the custom view is gone.
        if (mCallback != null) {
            mCallback.onCustomViewHidden();
        }

        //恢复强制横/竖屏属性
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        //显示原始Web视图
        mMoiveView = null;
        if (mWebView != null) {
            mWebView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public boolean isVideoState() {
        return mMoiveView != null;
    }

    //---------------------WebViewVideoInterface END---------------------------

    @Override
    protected void onResume() {
        // Timers are process-wide and pair with pauseTimers in onPause.
        if (mWebView != null) {
            mWebView.resumeTimers();
            mWebView.onResume();
        }
        super.onResume();
    }

    protected void doGoBack() {
        if (mWebView != null) {
            // A missing or luopan URL finishes the activity instead of stepping back in history.
            if (StrUtils.isNotEmpty(webUrl) && !webUrl.contains("luopan") && mWebView.canGoBack()) {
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
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Other orientation values leave the window flags unchanged.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                // 此处横屏，显示视频全屏
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                //设置竖屏显示
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                break;
        }
    }

    @Override
    protected void onDestroy() {

        //销毁WebView
        if (mWebView != null) {
            try {
                mWebView.setVisibility(View.GONE);
                mWebView.setLoadFinish(null);
                // Detached from its parent before destroy; any exception is logged and teardown
                // continues.
                if (mWebView.getParent() != null) {
                    ((ViewGroup) mWebView.getParent()).removeView(mWebView);
                }
                mWebView.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mWebView = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button behaves like the back image.
        if (item.getItemId() == android.R.id.home) {
            doGoBack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_image) {
            doGoBack();
        } else if (v.getId() == R.id.tv_reload) {
            // Cleared before reload so the next finished load shows the page again.
            isError = false;
            mWebView.reload();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key press during fullscreen video leaves the video and is consumed, not only back.
        if (isVideoState()) {
            onHideCustomView();
            return true;
        }
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();

                if (mWebView != null && mWebView.getLoadFinish() != null) {
                    // Notifies the load listener of back navigation; the one set in bindListener
                    // does nothing.
                    mWebView.getLoadFinish().onBack();
                }

                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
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
                    // no stored info the argument is empty.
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
        Object info = Hawk.get("user_auth_info_byphone", null);
        // The phone-login entry is preferred; "login_user" is the fallback, and "" is returned
        // when both are missing.
        if (info == null) info = Hawk.get("login_user", null);
        return info != null ? new Gson().toJson(info) : "";
    }

}
