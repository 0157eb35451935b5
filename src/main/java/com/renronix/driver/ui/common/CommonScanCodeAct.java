/*
 * Shows a barcode scanner with a manual-entry field, then either hands a scanned or typed code
 * back to the caller or loads a web page with the code in its query. The launchers put the url and
 * scan type into the Intent, initData reads them back, and both the camera callback and the
 * editor's Enter key feed scanQRCodeSuccess. A loaded page calls back through ScanJsInterface to
 * restart scanning or to finish, and resultList gathers accepted page responses until they are
 * returned under SCAN_RESULT_CODE.
 */
package com.renronix.driver.ui.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.JavascriptInterface;
import android.widget.TextView;

import com.orhanobut.hawk.Hawk;
import com.renronix.driver.R;
import com.renronix.driver.util.DateUtils;
import com.renronix.driver.util.NetworkUtils;
import com.renronix.driver.baseweb.BaseAgentScanCodeAct;
import com.renronix.driver.entity.h5.ScanOpenBean;
import com.renronix.lib.common.CommonUtils;
import com.renronix.lib.common.StrUtils;
import com.renronix.lib.widget.ClearEditText;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 公共扫描条码并回调JS Activity
 */
public class CommonScanCodeAct extends BaseAgentScanCodeAct implements TextView.OnEditorActionListener {

    /**
     * Custom result codes rather than RESULT_OK; CommonWebViewAct's onActivityResult matches on
     * these exact values.
     */
    public static final String SCANRESULT = "ScanResult";
    public static final int SCAN_RESULT_CODE = 1033;
    public static final String SCANQUERY = "ScanQuery";
    public static final int SCAN_QUERY_CODE = 1044;
    private ClearEditText merchCodeCT;
    private String url;
    /**
     * 1 or 2 from the launching bean, or -1 when the extra is missing, in which case
     * scanQRCodeSuccess does nothing with a non-empty code.
     */
    private int scanType;
    /**
     * Accepted page responses in arrival order, kept across scan rounds and returned as one
     * Serializable list on every finishing path except query mode.
     */
    private List<String> resultList;

    /**
     * 启动函数
     *
     * @param activity 启动的Activity
     * @param bean     扫一扫参数
     */
    public static void startCommonScanCodeAct(Activity activity, ScanOpenBean bean) {
        Intent i = new Intent(activity, CommonScanCodeAct.class);
        i.putExtra("Url", bean.getUrl());
        i.putExtra("ScanType", bean.getScanType());
        activity.startActivity(i);
    }

    /**
     * 启动函数
     *
     * @param activity 启动的Activity
     * @param bean     扫一扫参数
     */
    public static void startCommonScanCodeActForResult(Activity activity, ScanOpenBean bean, int requestCode) {
        // Same extras as startCommonScanCodeAct, but the caller receives SCAN_RESULT_CODE or
        // SCAN_QUERY_CODE in onActivityResult under requestCode.
        Intent i = new Intent(activity, CommonScanCodeAct.class);
        i.putExtra("Url", bean.getUrl());
        i.putExtra("ScanType", bean.getScanType());
        activity.startActivityForResult(i, requestCode);
    }

    @Override
    public void initViews() {
        // 初始化布局
        super.initViews();
        merchCodeCT = (ClearEditText) $(R.id.ct_merch_code);
    }

    @Override
    public void initData() {
        super.initData();
        setTitleStr("扫描或输入条码");
        merchCodeCT.requestFocus();
        resultList = new ArrayList<>();
        url = getIntent().getStringExtra("Url");
        scanType = getIntent().getIntExtra("ScanType", -1);
        // 初始化WebView
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        mWebView.setTitleTv(null);
        // Registered without a namespace so the page's goPreviousWindow, alertBackScan and
        // closeScan calls reach ScanJsInterface.
        mWebView.addJavascriptObject(new ScanJsInterface(), null);
    }

    @Override
    public void bindListener() {
        super.bindListener();
        merchCodeCT.setOnEditorActionListener(this);
    }

    /**
     * 扫码成功后的回调
     */
    @Override
    protected void scanQRCodeSuccess(String code) {
        try {
            // 判断条码有效性
            if (StrUtils.isEmpty(code)) {
                showFailToast("条码不能为空，请重新扫描或输入");
                // An empty code restarts the camera rather than leaving the scanner idle.
                restartScan();
                return;
            }
            // 判断是否有URL
            if (1 == scanType && StrUtils.isEmpty(url)) {
                // 返回条码
                Intent intent = new Intent();
                intent.putExtra(SCANQUERY, code);
                setResult(SCAN_QUERY_CODE, intent);
                CommonUtils.hiddenKeyBoard(merchCodeCT);
                finish();
            } else if (2 == scanType || (1 == scanType && StrUtils.isNotEmpty(url))) {
                // 判断URL有效性
                if (StrUtils.isEmpty(url)) {
                    showFailToast("页面url为空");
                    return;
                }
                // 拼接页面参数
                StringBuilder urlSb = new StringBuilder(url);
                // The separator depends on whether url already has a query, and each parameter
                // then adds its own leading "&". Only the barcode passes through Uri.encode, so a
                // code "A B" is sent as "barCode=A%20B".
                if (url.lastIndexOf("?") > -1) {
                    urlSb.append("&");
                } else {
                    urlSb.append("?");
                }
                urlSb.append("&currentUserName=" + Hawk.get("USER_PHONE", ""));
                urlSb.append("&ip=" + NetworkUtils.getLocalIp(this));
                urlSb.append("&barCode=" + Uri.encode(code));
                // 加载页面
                mQRCodeView.i();
                CommonUtils.hiddenKeyBoard(merchCodeCT);
                merchCodeCT.clearFocus();
                mWebView.setVisibility(View.VISIBLE);
                stopSpot();
                mWebView.loadUrl(urlSb.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns the collected list like the page's goPreviousWindow, so it is empty if no
        // response was accepted.
        if (item.getItemId() == android.R.id.home) {
            // 返回条码
            Intent intent = new Intent();
            intent.putExtra(SCANRESULT, (Serializable) resultList);
            setResult(SCAN_RESULT_CODE, intent);
            CommonUtils.hiddenKeyBoard(merchCodeCT);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // 判断是否点击 回车 键
        if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE
                || actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_NEXT
                || (actionId == EditorInfo.IME_NULL && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
            // 判断条码有效性
            if (StrUtils.isEmpty(merchCodeCT.getText().toString())) {
                showFailToast("条码不能为空，请重新扫描或输入");
                // False leaves the key to default handling; true marks it consumed after the text
                // is passed on as if scanned.
                return false;
            } else {
                scanQRCodeSuccess(merchCodeCT.getText().toString());
                return true;
            }
        } else {
            return false;
        }
    }

    @Override
    public int loadLayoutId() {
        return R.layout.act_common_scan_code;
    }

    /**
     * JS交互
     */
    public class ScanJsInterface {

        /**
         * 关闭
         *
         * @param response 响应
         */
        @JavascriptInterface
        public void goPreviousWindow(Object response) {
            // 返回条码
            Intent intent = new Intent();
            intent.putExtra(SCANRESULT, (Serializable) resultList);
            setResult(SCAN_RESULT_CODE, intent);
            CommonUtils.hiddenKeyBoard(merchCodeCT);
            finish();
        }

        /**
         * 返回扫描
         *
         * @param response 响应
         */
        @JavascriptInterface
        public void alertBackScan(Object response) {
            // A response is kept only when non-null and passing DateUtils.isValid on its string
            // form; the scanner resets either way.
            if (response != null && DateUtils.isValid(response.toString())) {
                resultList.add(response.toString());
            }
            // The field, WebView and scanner changes are posted to the UI thread, where views must
            // be touched.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    merchCodeCT.setText("");
                    mWebView.setVisibility(View.GONE);
                    restartScan();
                }
            });
        }

        /**
         * 关闭扫描
         *
         * @param response 响应
         */
        @JavascriptInterface
        public void closeScan(Object response) {
            // Keeps the final response under the same rule as alertBackScan, then returns the
            // whole list including earlier rounds.
            if (response != null && DateUtils.isValid(response.toString())) {
                resultList.add(response.toString());
            }
            // 返回条码
            Intent intent = new Intent();
            intent.putExtra(SCANRESULT, (Serializable) resultList);
            setResult(SCAN_RESULT_CODE, intent);
            CommonUtils.hiddenKeyBoard(merchCodeCT);
            finish();
        }

    }
}
