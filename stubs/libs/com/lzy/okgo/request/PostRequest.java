// Stand-in for OkGo's PostRequest (com.lzy.okgo.request): a POST whose body is set by upJson.
package com.lzy.okgo.request;

import com.lzy.okgo.request.base.Request;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Builds a POST whose body stays empty, with no content type, until upJson sets a UTF-8 JSON body.
 */
public class PostRequest<T> extends Request<T, PostRequest<T>> {
    private static final MediaType JSON = MediaType.parse("application/json;charset=utf-8");
    private RequestBody body = RequestBody.create(null, new byte[0]);

    public PostRequest(String url) {
        super(url);
    }

    public PostRequest<T> upJson(String json) {
        body = RequestBody.create(JSON, json);
        return this;
    }

    @Override
    protected okhttp3.Request createRequest() {
        return new okhttp3.Request.Builder().url(url).post(body).build();
    }
}
