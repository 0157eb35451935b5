/*
 * Carries one return order as three strings: the order number, the box count and the status text.
 * The count is kept as a string, so any arithmetic on it needs a parse by the caller.
 */
package com.renronix.driver.entity.rejected;

/**
 * 退货单：单号、箱数、状态（待退货、已过账、已过期、失败）
 */
public class RejectedOderEntity {

    private String rtnOrderNo;
    private String packBoxNum;
    private String status;

    public String getRtnOrderNo() {
        return rtnOrderNo;
    }

    public void setRtnOrderNo(String rtnOrderNo) {
        this.rtnOrderNo = rtnOrderNo;
    }

    public String getPackBoxNum() {
        return packBoxNum;
    }

    public void setPackBoxNum(String packBoxNum) {
        this.packBoxNum = packBoxNum;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
