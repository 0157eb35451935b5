/*
 * Plain holder for a transport number, a source type and a plate code, read and written only
 * through getters and setters with no checks or conversions.
 */
package com.renronix.driver.entity;

public class CarTUEntity {
    /**
     * 运单/订单号
     */
    private String tuNo;
    /**
     * 来源类型
     */
    private String sourceType;
    /**
     * 车牌号
     */
    private String plateCode;


    public String getTuNo() {
        return tuNo;
    }

    public void setTuNo(String tuNo) {
        this.tuNo = tuNo;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public String getPlateCode() {
        return plateCode;
    }

    public void setPlateCode(String plateCode) {
        this.plateCode = plateCode;
    }


}
