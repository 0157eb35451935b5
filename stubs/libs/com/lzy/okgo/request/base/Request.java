// Stand-in for OkGo's request base (com.lzy.okgo.request.base): runs the call on OkHttp, retries
// I/O failures, converts the response off the main thread and reports to the callback on the main
// thread: onStart before the call, then onSuccess or onError, then onFinish.
package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Callback;

public abstract class Request<T, R extends Request> {
    /** Requests started and not yet reported, for cancelTag. */
    private static final Set<Request<?, ?>> LIVE = ConcurrentHashMap.newKeySet();
    protected final String url;
    protected Object tag;
    private volatile boolean canceled;
    private volatile Call call;

    protected Request(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    protected abstract okhttp3.Request createRequest();

    /**
     * Unlike OkGo, whose requests go through its cache policy, this stub applies no cache mode.
     */
    public void execute(final AbsCallback<T> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        Runnable start = () -> {
            callback.onStart(this);
            LIVE.add(this);
            send(createRequest(), OkGo.getInstance().getRetryCount(), callback, main);
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            start.run();
        } else {
            main.post(start);
        }
    }

    private void send(final okhttp3.Request request, final int retriesLeft, final AbsCallback<T> callback,
                      final Handler main) {
        if (canceled) {
            return;
        }
        call = OkGo.getInstance().getOkHttpClient().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                if (retriesLeft > 0 && !canceled) {
                    send(request, retriesLeft - 1, callback, main);
                } else {
                    report(main, callback, Response.<T>error(e, null));
                }
            }

            @Override
            public void onResponse(Call c, okhttp3.Response raw) {
                Response<T> result;
                try {
                    result = Response.success(callback.convertResponse(raw), raw);
                } catch (Throwable t) {
                    result = Response.error(t, raw);
                } finally {
                    raw.close();
                }
                report(main, callback, result);
            }
        });
    }

    private void report(Handler main, final AbsCallback<T> callback, final Response<T> response) {
        main.post(() -> {
            if (!LIVE.remove(this) || canceled) {
                return;
            }
            if (response.getException() == null) {
                callback.onSuccess(response);
            } else {
                callback.onError(response);
            }
            callback.onFinish();
        });
    }

    /** Cancels every live request with this tag (OkGo.cancelTag). */
    public static void cancelTag(Object tag) {
        // Real OkGo finds tagged calls in OkHttp's dispatcher queues, but this stub looks only in
        // LIVE, which a request joins after its onStart has run.
        for (Request<?, ?> r : LIVE) {
            if (tag != null && tag.equals(r.tag)) {
                r.canceled = true;
                LIVE.remove(r);
                Call c = r.call;
                if (c != null) {
                    c.cancel();
                }
            }
        }
    }
}
