/*
 * A mutable holder for a pack box number and a return order number, both strings that stay null
 * until their setters run.
 */
package com.renronix.driver.entity.rejected;

public class RejectedParamsBean {

    private String packBoxNum;
    private String rtnOrderNo;

    public RejectedParamsBean() {
    }

    public String getPackBoxNum() {
        return packBoxNum;
    }

    public void setPackBoxNum(String packBoxNum) {
        this.packBoxNum = packBoxNum;
    }

    public String getRtnOrderNo() {
        return rtnOrderNo;
    }

    public void setRtnOrderNo(String rtnOrderNo) {
        this.rtnOrderNo = rtnOrderNo;
    }
}
