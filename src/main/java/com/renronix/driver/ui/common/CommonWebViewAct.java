/*
 * Opens web pages in a WebView Activity and gives them native actions through two script bridges.
 * startCommonWebViewAct builds the url with encoded parameters and launches for a result;
 * initViews ensures a WebView and error view exist, and initData sets toolbar visibility and
 * registers the bridges. Through scanOpen a page starts CommonScanCodeAct, and onActivityResult
 * hands the returned codes back to the page as scanResultList or scanQuery handler calls. Other
 * bridge methods close the Activity, post tab bar events, open the scan result screen, pass a
 * token or set the title.
 */
package com.renronix.driver.ui.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.TextView;

import com.google.gson.Gson;
import com.renronix.driver.DriverApplication;
import com.renronix.driver.R;
import com.renronix.driver.util.DateUtils;
import com.renronix.driver.base.BaseActivity;
import com.renronix.driver.baseweb.BaseAgentWebViewActivity;
import com.renronix.driver.entity.comm.UrlParam;
import com.renronix.driver.entity.eventbus.TabbarStateEvent;
import com.renronix.driver.entity.h5.ScanOpenBean;
import com.renronix.driver.ui.scan.ScanResultAct;
import com.renronix.lib.common.ArrayUtils;
import com.renronix.lib.common.CommonUtils;
import com.renronix.lib.common.StrUtils;
import com.renronix.lib.wumartlib.widgets.AgentWebView;
import com.renronix.lib.wumartlib.widgets.jsbridge.CompletionHandler;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 公共WebViewAct
 */
public class CommonWebViewAct extends BaseAgentWebViewActivity {

    public static final int COMMONWEB_REQUEST_CODE = 2099;
    /**
     * Used by scanOpen; onActivityResult reacts only to results under this code.
     */
    private final static int SCAN_REQUEST_CODE = 1022;

    /**
     * 启动WebView
     *
     * @param context 启动的Act
     * @param Url     URL
     */
    public static void startCommonWebViewAct(BaseActivity context, String Url) {
        // Defaults: no title, no parameters, no cookie domain and the title bar shown.
        startCommonWebViewAct(context, Url, "", null, "", "1");
    }

    /**
     * 启动WebView
     *
     * @param context 启动的Act
     * @param Url     URL
     * @param pars    参数列表
     */
    public static void startCommonWebViewAct(BaseActivity context, String Url, List<UrlParam> pars) {
        startCommonWebViewAct(context, Url, "", pars, "", "1");
    }

    /**
     * 启动WebView
     *
     * @param context      启动的Act
     * @param Url          URL
     * @param title        标题
     * @param pars         参数列表
     * @param cookieDomain Cookie域名
     * @param barFlag      是否显示标题Bar
     */
    public static void startCommonWebViewAct(BaseActivity context, String Url, String title, List<UrlParam> pars,
                                             String cookieDomain, String barFlag) {
        // 拼装URL
        if (StrUtils.isEmpty(Url)) {
            // An empty Url starts nothing and gives the caller no signal.
            return;
        }
        StringBuilder url = new StringBuilder(Url);
        // Each key and value is encoded and followed by "&", and the last "&" is trimmed, so
        // parameters (a, 1) and (b, x y) give "Url?a=1&b=x%20y". With no parameters the url is
        // used unchanged.
        if (ArrayUtils.isNotEmpty(pars)) {
            url.append("?");
            for (UrlParam par : pars) {
                url.append(Uri.encode(par.getKey()));
                url.append("=");
                url.append(Uri.encode(par.getValue()));
                url.append("&");
            }
            url.setLength(url.length() - 1);
        }
        // 启动Act
        boolean showBar = "1".equals(barFlag) ? true : false;
        Intent i = new Intent(context, CommonWebViewAct.class);
        i.putExtra("tag_title", title);
        i.putExtra("tag_url", url.toString());
        i.putExtra("tag_bar", showBar);
        i.putExtra("cookie_domain", cookieDomain);
        // The launching Activity sees this screen's return under COMMONWEB_REQUEST_CODE in its
        // onActivityResult.
        context.startActivityForResult(i, COMMONWEB_REQUEST_CODE);
    }

    @Override
    public void initViews() {
        super.initViews();
        // A WebView is built here only when the layout has a container but the base class left
        // mWebView unset; otherwise the inherited views are kept.
        if (mWebViewFl != null && mWebView == null) {
            // 使用ApplicationContext创建WebView
            Context ctx = DriverApplication.getInstance().getApplicationContext();
            mWebView = new AgentWebView(ctx);
            mWebView.setHorizontalScrollBarEnabled(false);
            mWebView.setVerticalScrollBarEnabled(false);
            mWebViewFl.addView(mWebView);
            // 重新设置加载失败ErrorView
            mErrorView = LayoutInflater.from(this).inflate(R.layout.view_load_error, null);
            mErrorView.setVisibility(View.GONE);
            mReloadTv = (TextView) mErrorView.findViewById(R.id.tv_reload);
            mWebViewFl.addView(mErrorView);
        }
    }

    @Override
    public void initData() {
        super.initData();
        mToolbar.setVisibility(View.VISIBLE);
        // A missing tag_bar extra reads as true, keeping the toolbar visible.
        if (!getIntent().getBooleanExtra("tag_bar", true)) {
            mToolbar.setVisibility(View.GONE);
        }
        // 初始化JSInterface
        mWebView.addJavascriptObject(new WebJsBridge(), null);
        mWebView.addJavascriptInterface(new WebPageJsInterface(), "android");
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 扫码回调
        if (requestCode == SCAN_REQUEST_CODE && resultCode == CommonScanCodeAct.SCAN_RESULT_CODE && mWebView != null) {
            if (data != null) {
                // 返回条码
                List<String> list = (List<String>) data.getSerializableExtra(CommonScanCodeAct.SCANRESULT);
                if (ArrayUtils.isNotEmpty(list)) {
                    mWebView.callHandler("scanResultList", list.toArray(), null);
                    return;
                }
            }
            mWebView.callHandler("scanResultList", null, null);
        }
        // 扫描查询
        if (requestCode == SCAN_REQUEST_CODE && resultCode == CommonScanCodeAct.SCAN_QUERY_CODE && mWebView != null) {
            if (data != null) {
                String query = data.getStringExtra(CommonScanCodeAct.SCANQUERY);
                mWebView.callHandler("scanQuery", new Object[]{query}, null);
            }
        }
    }

    @Override
    public int loadLayoutId() {
        return R.layout.act_common_webview;
    }

    /**
     * JS交互
     */
    public class WebJsBridge {
        /**
         * 关闭
         *
         * @param response 响应
         */
        @JavascriptInterface
        public void goPreviousWindow(Object response) {
            // 关闭
            finish();
        }

        /**
         * 切换tabbar
         *
         * @param response 响应
         */
        @JavascriptInterface
        public void tabbarState(Object response, CompletionHandler<String> handler) {
            // Posts a TabbarStateEvent with the JSON "type" when the response is non-null and
            // passes DateUtils.isValid; bad JSON or a missing or non-integer type falls back to
            // type 1, and a null or rejected response posts nothing.
            TabbarStateEvent stateEvent = null;
            try {
                // 判断请求参数的有效性
                if (response != null && DateUtils.isValid(response.toString())) {
                    JSONObject jsoData = new JSONObject(response.toString());
                    int dataType = jsoData.getInt("type");
                    stateEvent = new TabbarStateEvent(dataType);
                    EventBus.getDefault().post(stateEvent);
                }
            } catch (Exception e) {
                stateEvent = new TabbarStateEvent(1);
                EventBus.getDefault().post(stateEvent);
                e.printStackTrace();
            }
            // Completes the script call with an empty string whether or not an event was posted.
            handler.complete("");
        }

        /**
         * 扫描开启
         *
         * @param response 响应
         */
        @JavascriptInterface
        public void scanOpen(Object response) {
            if (!CommonUtils.isCameraCanUse()) {
                notifyDialog("没有相机使用权限，请在‘权限管理’内设置！");
                return;
            }
            // Json转换对象
            ScanOpenBean scanOpen = new ScanOpenBean();
            // A null response launches with a fresh ScanOpenBean, so url and type come from that
            // bean's defaults.
            if (response != null) {
                scanOpen = new Gson().fromJson(response.toString(), ScanOpenBean.class);
            }
            // 打开扫码
            CommonScanCodeAct.startCommonScanCodeActForResult(CommonWebViewAct.this, scanOpen, SCAN_REQUEST_CODE);
        }

        /**
         * 空实现
         *
         * @param response 响应
         */
        @JavascriptInterface
        public void pushToCxFresh(Object response) {}

        /**
         * 跳转到扫描结果页
         *
         * @param response 响应
         */
        @JavascriptInterface
        public void pushToRegulat(Object response) {
            // Plain startActivity, so no result comes back here.
            Intent intent = new Intent(CommonWebViewAct.this, ScanResultAct.class);
            startActivity(intent);
        }

    }

    /**
     * Web与Android交互
     */
    public class WebPageJsInterface {
        /**
         * 返回上一页
         */
        @JavascriptInterface
        public void goPreviousWindow() {
            finish();
        }

        /**
         * Web取得Token
         *
         * @param token Token
         */
        @JavascriptInterface
        public void getToken(String token) {
            // Passes the page's token to the inherited loadTokenJs.
            loadTokenJs(token);
        }

        /**
         * Web设置标题
         *
         * @param title 标题
         */
        @JavascriptInterface
        public void setWebTitle(String title) {
            setWebTitleStr(title);
        }
    }

}
