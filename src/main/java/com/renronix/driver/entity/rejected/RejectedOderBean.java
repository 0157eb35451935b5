/*
 * Wraps one return-order lookup. code and result carry the reply's outcome and message, and data
 * holds the single RejectedOderEntity, which stays null until setData is called.
 */
package com.renronix.driver.entity.rejected;

/**
 * Reply of the return-order lookup: one order in data.
 */
public class RejectedOderBean {

    private String code;
    private String result;
    private RejectedOderEntity data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public RejectedOderEntity getData() {
        return data;
    }

    public void setData(RejectedOderEntity data) {
        this.data = data;
    }
}
