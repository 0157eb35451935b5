package com.renronix.driver.entity;

/**
 * Reply of the goods-receive confirmation: data "1" all received, "0" none, "2" some; result is
 * the message.
 */
public class TUReceivedBean {

    private String code;
    private String data;
    private String result;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
