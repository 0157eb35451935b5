/*
 * Downloads a URL to a file on external storage with OkHttp, sending any WebView cookies held for
 * that URL, and reports the result to a listener. The OkHttp callback runs on a background thread
 * and turns each event into a Message: 0 for failure, 1 for a progress percent, 2 for the saved
 * path. A Handler delivers each Message to dispatchMessage, which calls the listener on the
 * handler's thread. The listener is a single field on a shared singleton, so each download call
 * replaces the listener used by any download still running.
 */
package com.renronix.driver.util;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.webkit.CookieManager;

import com.renronix.lib.common.StrUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class FileDownloader {

    private final OkHttpClient client = new OkHttpClient();

    private static FileDownloader instance;

    /**
     * Listener from the most recent download call; messages from earlier downloads still in
     * progress also reach it.
     */
    private DownloadListener callback;

    /**
     * Created together with the singleton, so it is bound to the Looper of the thread that first
     * calls getInstance, and that thread must have a Looper.
     */
    private DownloadHandler handler = new DownloadHandler(this);

    private FileDownloader() {
    }

    public static FileDownloader getInstance() {
        if (instance == null) {
            instance = new FileDownloader();
        }
        return instance;
    }

    private void dispatchMessage(Message message) {
        // The message codes must match those sent by download, notifySuccess and notifyFailure: 1
        // carries an Integer and 2 carries a String path.
        switch (message.what) {
            case 0:
                callback.onFailure();
                break;
            case 1:
                callback.onProgress((Integer) message.obj);
                break;
            case 2:
                callback.onSuccess((String) message.obj);
                break;
            default:
                break;
        }
    }

    public void download(String url, String destDir, DownloadListener callback) {
        // The listener is stored before the URL check, so even an empty URL reports failure to it,
        // later, through the handler.
        this.callback = callback;
        if (StrUtils.isEmpty(url)) {
            notifyFailure();
            return;
        }
        final String destDirPath = getOrCreateDir(destDir);
        // The file name is everything after the last "/"; for example ".../files/a.pdf" gives
        // "a.pdf", and any query string stays in the name.
        final String fileName = fileNameFrom(url);
        final File destFile = new File(destDirPath, fileName);

        // The cookies the WebView holds for this URL are sent along, so a download behind a web
        // login uses the same session.
        String strCookie = CookieManager.getInstance().getCookie(url);

        Request.Builder builder = new Request.Builder();
        if (StrUtils.isNotEmpty(strCookie)) {
            builder.addHeader("Cookie", strCookie);
        }
        Request request = builder.url(url).build();
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyFailure();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream is = null;
                byte[] buf = new byte[1024];
                int len = 0;
                FileOutputStream fos = null;
                try {
                    // A non-2xx response is closed and reported as failure before any file is
                    // created.
                    if (!response.isSuccessful()) {
                        response.close();
                        notifyFailure();
                        return;
                    }
                    is = response.body().byteStream();
                    // contentLength is -1 when the server declares no length, which turns off
                    // progress below.
                    long total = response.body().contentLength();
                    fos = new FileOutputStream(destFile);
                    long sum = 0;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        // Percent of bytes received out of the declared length, e.g. 512 of 2048
                        // gives 25. With no declared length no progress is sent.
                        if (total > 0) {
                            Message message = Message.obtain();
                            message.what = 1;
                            message.obj = (int) (sum * 1.0f / total * 100);
                            handler.sendMessage(message);
                        }
                    }
                    fos.flush();
                    // Success is sent only after every byte has been written and flushed; the
                    // streams are then closed in finally.
                    notifySuccess(destFile);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception while reading or writing, including failure to create the
                    // file, is reported as failure; bytes already written stay in the file.
                    notifyFailure();
                } finally {
                    try {
                        if (is != null) {
                            is.close();
                        }
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void notifySuccess(File destFile) {
        Message message = Message.obtain();
        message.what = 2;
        message.obj = destFile.getAbsolutePath();
        handler.sendMessage(message);
    }

    private void notifyFailure() {
        Message message = Message.obtain();
        message.what = 0;
        handler.sendMessage(message);
    }

    private String getOrCreateDir(String dir) {
        // dir is relative to the external storage root; mkdir creates only the last folder level.
        File destDir = new File(Environment.getExternalStorageDirectory() + File.separator + dir);
        if (!destDir.exists()) {
            destDir.mkdir();
        }
        return destDir.getAbsolutePath();
    }

    @NonNull
    private String fileNameFrom(String url) {
        // If the URL has no "/", lastIndexOf returns -1 and the whole URL becomes the name.
        return url.substring(url.lastIndexOf("/") + 1);
    }

    private static class DownloadHandler extends Handler {

        private WeakReference<FileDownloader> ownerRef;

        private DownloadHandler(FileDownloader owner) {
            this.ownerRef = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            // The weak reference lets the downloader be collected; messages that arrive after that
            // are dropped.
            if (ownerRef == null || ownerRef.get() == null) {
                return;
            }
            ownerRef.get().dispatchMessage(msg);
        }
    }

    /**
     * Methods are called on the handler's thread; onProgress receives a value from 0 to 100.
     */
    public interface DownloadListener {

        void onProgress(int progress);

        void onSuccess(String filePath);

        void onFailure();
    }
}
