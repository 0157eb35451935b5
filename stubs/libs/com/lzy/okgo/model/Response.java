// Stand-in for OkGo's Response (com.lzy.okgo.model): the converted body, or the failure.
package com.lzy.okgo.model;

public final class Response<T> {
    private final T body;
    private final Throwable exception;
    private final okhttp3.Response rawResponse;

    private Response(T body, Throwable exception, okhttp3.Response rawResponse) {
        this.body = body;
        this.exception = exception;
        this.rawResponse = rawResponse;
    }

    public static <T> Response<T> success(T body, okhttp3.Response raw) {
        return new Response<>(body, null, raw);
    }

    public static <T> Response<T> error(Throwable exception, okhttp3.Response raw) {
        return new Response<>(null, exception, raw);
    }

    public T body() {
        return body;
    }

    /** What convertResponse threw, or the I/O error; null on success. */
    public Throwable getException() {
        return exception;
    }

    /** The failure's message, else the HTTP status message. */
    public String message() {
        if (exception != null) {
            return exception.getMessage();
        }
        return rawResponse == null ? null : rawResponse.message();
    }
}
