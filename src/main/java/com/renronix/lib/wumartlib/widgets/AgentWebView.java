/*
 * Extends WebView with JavaScript and DOM storage enabled, a thin top progress bar, and clients
 * that forward page events to optional host callbacks. Page-finish, error, title, full-screen
 * video and file-chooser events arrive on the two inner client classes and are passed on only when
 * the matching callback is set. A pending file-chooser callback is kept in a field until the host
 * routes its activity result to onFileChooseResult. JS calls into registered Java objects enter
 * through JsBridge, Java-to-JS calls go through callHandler, and both run script on the main
 * thread via runJavascript.
 */
package com.renronix.lib.wumartlib.widgets;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.renronix.lib.common.CommonUtils;
import com.renronix.lib.common.StrUtils;
import com.renronix.lib.wumartlib.widgets.jsbridge.CompletionHandler;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * WebView封装：页面事件回调、标题、顶部进度条、文件选择、全屏视频和JS桥。
 * <p>
 * JS桥：页面调用 window._dsbridge.call(method, argsJson)。
 * method 为 "命名空间.方法名"（没有点号时命名空间为 ""，即 addJavascriptObject(obj, null) 注册的对象）；
 * argsJson 为 {"data": 参数, "_callback": "回调函数名"}，两项都可省略。
 * 只调用标注了 @JavascriptInterface 的 public 方法：
 * 一个参数 (data) 的方法同步执行，call 返回 {"code":0,"data":返回值}；
 * 两个参数 (data, CompletionHandler) 的方法在 complete(v) 时于主线程执行 JS：回调函数名(v的JSON)；
 * 找不到方法或方法抛出异常时 call 返回 {"code":-1}。
 * 参数声明为 String 时传 data 的文本（对象为JSON文本），否则传 data 本身（字符串、数字、JSONObject等）。
 * <p>
 * callHandler(name, args, handler)：在主线程执行 JS：name(参数1的JSON,参数2的JSON,...)，页面返回值的JSON文本交给 handler。
 */
public class AgentWebView extends WebView {

    /** 页面中JS桥对象的名字 */
    public static final String BRIDGE_NAME = "_dsbridge";
    /** 文件选择的requestCode */
    public static final int REQUEST_FILE_CHOOSE = 0x2021;

    /**
     * Keys are namespaces with one object each; registering again under the same name replaces the
     * earlier object.
     */
    private final Map<String, Object> javascriptObjects = new HashMap<>();
    /**
     * JavascriptInterface methods run on a WebView background thread, so script from them is
     * posted here to the main looper.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private WebViewLoadInterface loadFinish;
    private WebViewErrorInterface erroInterface;
    private WebViewFileChooseInterface fileChooseInterface;
    private WebViewVideoInterface videoInterface;
    private TextView titleTv;
    private ProgressBar progressBar;
    /**
     * Defaults to showing; it only gates the bar's visibility in onProgressChanged.
     */
    private boolean showProgressBar = true;
    /**
     * Pending callback from the pre-5.0 openFileChooser path; it is cleared once answered.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Pending callback from onShowFileChooser; it is cleared once answered.
     */
    private ValueCallback<Uri[]> uploadMessages;

    /** 页面加载完成、返回上一页 */
    public interface WebViewLoadInterface {
        void onLoadFinish();

        void onBack();
    }

    /** 页面加载出错 */
    public interface WebViewErrorInterface {
        void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

        void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error);
    }

    /** 页面请求选择文件：用intent和code打开选择页，结果交给onFileChooseResult */
    public interface WebViewFileChooseInterface {
        void openFileChooserImplForAndroidLow(Intent intent, int code);

        void openFileChooserImplForAndroid5(Intent intent, int code);
    }

    /** 全屏视频 */
    public interface WebViewVideoInterface {
        void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback);

        void onHideCustomView();

        boolean isVideoState();
    }

    public AgentWebView(Context context) {
        super(context);
        init();
    }

    public AgentWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressWarnings("deprecation")
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // The horizontal style gives a determinate bar that onProgressChanged fills; it starts
        // hidden.
        progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setVisibility(GONE);
        // WebView is an AbsoluteLayout, so these params place a full-width 3dp bar at x 0, y 0.
        addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT,
                (int) CommonUtils.dp2px(getContext(), 3), 0, 0));
        setWebViewClient(new AgentWebViewClient());
        setWebChromeClient(new AgentWebChromeClient());
        // The bridge is injected at construction, so the first page loaded can reach it; objects
        // added later with addJavascriptObject are looked up in the map at call time.
        addJavascriptInterface(new JsBridge(), BRIDGE_NAME);
    }

    public void setLoadFinish(WebViewLoadInterface loadFinish) {
        this.loadFinish = loadFinish;
    }

    public WebViewLoadInterface getLoadFinish() {
        return loadFinish;
    }

    public void setErroInterface(WebViewErrorInterface erroInterface) {
        this.erroInterface = erroInterface;
    }

    public void setFileChooseInterface(WebViewFileChooseInterface fileChooseInterface) {
        this.fileChooseInterface = fileChooseInterface;
    }

    public void setVideoInterface(WebViewVideoInterface videoInterface) {
        this.videoInterface = videoInterface;
    }

    /**
     * 页面标题显示在titleTv上，null时不显示
     */
    public void setTitleTv(TextView titleTv) {
        this.titleTv = titleTv;
    }

    public void isShowProgressBar(boolean show) {
        showProgressBar = show;
        // Turning it off hides the bar at once; turning it on only shows on the next progress
        // update below 100.
        if (!show) {
            progressBar.setVisibility(GONE);
        }
    }

    /**
     * 把选择页的结果交给等待中的页面；不是REQUEST_FILE_CHOOSE时不处理，取消时交null
     */
    public void onFileChooseResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_FILE_CHOOSE) {
            return;
        }
        // A non-OK result or missing intent data delivers null, which answers the page's request
        // with no file chosen.
        Uri uri = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
        // Both pending callbacks receive the same result and are then cleared, since each may be
        // answered only once.
        if (uploadMessages != null) {
            uploadMessages.onReceiveValue(uri == null ? null : new Uri[]{uri});
            uploadMessages = null;
        }
        if (uploadMessage != null) {
            uploadMessage.onReceiveValue(uri);
            uploadMessage = null;
        }
    }

    /**
     * 注册JS可调用的对象，namespace为null时为 ""
     */
    public void addJavascriptObject(Object object, String namespace) {
        javascriptObjects.put(namespace == null ? "" : namespace, object);
    }

    /**
     * 调用页面的JS函数
     */
    public void callHandler(String method, Object[] args, CompletionHandler<String> handler) {
        // callHandler("show", new Object[]{"a", 2}, h) builds show("a",2): each argument is
        // JSON-encoded, so strings arrive quoted and maps as object literals, and a null args
        // array gives show().
        StringBuilder script = new StringBuilder(method).append('(');
        if (args != null) {
            for (int i = 0; i < args.length; i++) {
                script.append(i > 0 ? "," : "").append(JSON.toJSONString(args[i]));
            }
        }
        script.append(')');
        // evaluateJavascript delivers the JSON text of the script's value, "null" for undefined; a
        // null handler passes a null callback, so the value is discarded.
        runJavascript(script.toString(), handler == null ? null : handler::complete);
    }

    private void runJavascript(String script, ValueCallback<String> callback) {
        // evaluateJavascript must be called on the UI thread, so the script runs directly there
        // and is posted from any other thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            evaluateJavascript(script, callback);
        } else {
            mainHandler.post(() -> evaluateJavascript(script, callback));
        }
    }

    private static Intent chooserIntent() {
        // Any openable file type; both chooser paths use the same intent.
        return new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*");
    }

    /**
     * 页面中名为 BRIDGE_NAME 的对象
     */
    public class JsBridge {

        @JavascriptInterface
        public String call(String method, String argsJson) {
            JSONObject ret = new JSONObject();
            ret.put("code", -1);
            // Trace: for "user.getName" dot is 4, giving namespace "user" and name "getName"; for
            // "ping" dot is -1, namespace "" and substring(0) keeps "ping"; "a.b.c" splits at the
            // last dot into "a.b" and "c".
            int dot = method.lastIndexOf('.');
            Object target = javascriptObjects.get(dot < 0 ? "" : method.substring(0, dot));
            // An unregistered namespace gives a null target, so findMethod returns null and the
            // call reports code -1.
            Method m = findMethod(target, method.substring(dot + 1));
            if (m == null) {
                return ret.toJSONString();
            }
            try {
                // An empty argsJson leaves data and _callback null; malformed JSON throws inside
                // the try, so code stays -1.
                JSONObject args = StrUtils.isEmpty(argsJson) ? new JSONObject() : JSON.parseObject(argsJson);
                Object data = args.get("data");
                String callback = args.getString("_callback");
                Class<?>[] types = m.getParameterTypes();
                // types[0] always exists because findMethod only accepts one- or two-parameter
                // methods; null data stays null even for a String parameter.
                Object arg = data != null && types[0] == String.class ? data.toString() : data;
                Object value;
                if (types.length == 2) {
                    // The handler captures the callback name; each complete call, from any thread,
                    // runs callback(JSON of v) on the main thread, and does nothing when no
                    // _callback was sent.
                    CompletionHandler<Object> handler = v -> {
                        if (StrUtils.isNotEmpty(callback)) {
                            runJavascript(callback + "(" + JSON.toJSONString(v) + ")", null);
                        }
                    };
                    value = m.invoke(target, arg, handler);
                } else {
                    value = m.invoke(target, arg);
                }
                // Code 0 is set only after invoke returns, so a parse error, argument mismatch or
                // exception in the target leaves -1 and no data; for a two-parameter method data
                // is its synchronous return, null for void.
                ret.put("code", 0);
                ret.put("data", value);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return ret.toJSONString();
        }

        private Method findMethod(Object target, String name) {
            if (target == null) {
                return null;
            }
            // getMethods lists only public methods, inherited ones included, and the first one
            // matching name, annotation and parameter shape is returned.
            for (Method m : target.getClass().getMethods()) {
                Class<?>[] types = m.getParameterTypes();
                if (m.getName().equals(name) && m.isAnnotationPresent(JavascriptInterface.class)
                        && (types.length == 1 || (types.length == 2 && types[1] == CompletionHandler.class))) {
                    return m;
                }
            }
            return null;
        }
    }

    private class AgentWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The bar is hidden on finish even if progress never reported 100.
            progressBar.setVisibility(GONE);
            if (loadFinish != null) {
                loadFinish.onLoadFinish();
            }
        }

        /**
         * Older signature used before API 23; newer systems call the request-based overload below,
         * which also reports subresource failures, not only the main page.
         */
        @SuppressWarnings("deprecation")
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (erroInterface != null) {
                erroInterface.onReceivedError(view, errorCode, description, failingUrl);
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            if (erroInterface != null) {
                erroInterface.onReceivedError(view, request, error);
            }
        }
    }

    private class AgentWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            progressBar.setProgress(newProgress);
            // Example: progress 40 with the bar enabled shows it filled to 40; progress 100, or a
            // disabled bar, hides it.
            progressBar.setVisibility(showProgressBar && newProgress < 100 ? VISIBLE : GONE);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            if (titleTv != null) {
                titleTv.setText(title);
            }
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            if (videoInterface != null) {
                videoInterface.onShowCustomView(view, callback);
            }
        }

        @Override
        public void onHideCustomView() {
            if (videoInterface != null) {
                videoInterface.onHideCustomView();
            }
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            if (fileChooseInterface == null) {
                // With no host callback, false is returned and filePathCallback is never stored.
                return false;
            }
            if (uploadMessages != null) {
                // A chooser still pending is answered with null first, since each callback must be
                // answered once before a new one is kept.
                uploadMessages.onReceiveValue(null);
            }
            uploadMessages = filePathCallback;
            fileChooseInterface.openFileChooserImplForAndroid5(chooserIntent(), REQUEST_FILE_CHOOSE);
            return true;
        }

        /**
         * Android 5.0 以下系统调用的文件选择（无@Override：新版SDK中不公开）
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            if (fileChooseInterface == null) {
                // With no host callback, the old-style request is answered with null at once
                // instead of being left pending.
                uploadMsg.onReceiveValue(null);
                return;
            }
            uploadMessage = uploadMsg;
            fileChooseInterface.openFileChooserImplForAndroidLow(chooserIntent(), REQUEST_FILE_CHOOSE);
        }
    }
}
