// Stand-in for the HTTP library OkGo (com.lzy.okgo): the shared settings (OkHttp client, retry
// count) and the entry point for requests, which run on the served OkHttp 3.
package com.lzy.okgo;

import android.app.Application;

import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;

import okhttp3.OkHttpClient;

public class OkGo {
    private static final OkGo INSTANCE = new OkGo();
    private Application context;
    private OkHttpClient client;
    private int retryCount;

    public static OkGo getInstance() {
        return INSTANCE;
    }

    public static <T> PostRequest<T> post(String url) {
        return new PostRequest<>(url);
    }

    public OkGo init(Application app) {
        context = app;
        return this;
    }

    public synchronized OkGo setOkHttpClient(OkHttpClient okHttpClient) {
        client = okHttpClient;
        return this;
    }

    public synchronized OkHttpClient getOkHttpClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    /** How many more times a call that failed with an I/O error is tried. */
    public OkGo setRetryCount(int count) {
        if (count < 0) {
            throw new IllegalArgumentException("retryCount must be >= 0");
        }
        retryCount = count;
        return this;
    }

    public int getRetryCount() {
        return retryCount;
    }

    /** Cancels the requests with this tag; they report nothing more. */
    public void cancelTag(Object tag) {
        Request.cancelTag(tag);
    }
}
