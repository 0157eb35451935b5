/*
 * Functional result callback, so bridge code can pass a lambda.
 */
package com.renronix.lib.wumartlib.widgets.jsbridge;

/**
 * JS桥异步方法的结果回调：complete把结果交还给页面
 */
public interface CompletionHandler<T> {

    void complete(T retValue);
}
