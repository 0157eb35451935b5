/*
 * Extends WebView so its setup wires two callbacks. The WebChromeClient copies each received page
 * title into an optional TextView, and the WebViewClient calls LoadFinishListener.onLoadFinish
 * when a page finishes. Back presses step through the page history, and only when none is left
 * does the same listener hear onBack. The title view and the listener can be set at any time and
 * are checked for null before use.
 */
package com.renronix.driver.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * WebView of BaseWebViewActivity: shows the page title in a given TextView and reports when a
 * page has loaded.
 */
public class WuWebView extends WebView {

    private TextView titleView;
    private LoadFinishListener loadFinish;

    public WuWebView(Context context) {
        super(context);
        init();
    }

    public WuWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // loadTokenJs calls the page through "javascript:" URLs
        getSettings().setJavaScriptEnabled(true);
        // Calling setWebViewClient again would replace this client and with it the onLoadFinish
        // callback.
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (loadFinish != null) {
                    loadFinish.onLoadFinish();
                }
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (titleView != null) {
                    titleView.setText(title);
                }
            }
        });
    }

    /**
     * 页面标题显示在此TextView，null则不显示
     */
    public void setTitleView(TextView titleView) {
        this.titleView = titleView;
    }

    public void setLoadFinish(LoadFinishListener loadFinish) {
        this.loadFinish = loadFinish;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the page history first; with none left the listener hears onBack.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (canGoBack()) {
                goBack();
                // Returning true consumes the key, so the activity does not also handle it.
                return true;
            }
            if (loadFinish != null) {
                loadFinish.onBack();
            }
        }
        // With no history left, the key still goes on to the default handling after onBack, so
        // both the listener and the activity may react.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Implemented by the host to hear about page loads and about a back press with no history
     * left.
     */
    public interface LoadFinishListener {
        void onLoadFinish();

        void onBack();
    }
}
