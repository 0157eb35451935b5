/*
 * A response body whose string status fields come with a payload of caller-chosen type T.
 */
package com.renronix.driver.entity.http;

import java.io.Serializable;

public class OkGoRespEntity<T> implements Serializable {
    public String code;
    public String msg;
    public String message;
    public String result;
    public T data;
}
