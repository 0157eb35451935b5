/*
 * Plain holder for a record of transports not yet handed over: box and site counts, a delivery
 * time, a source type and an item string, all as strings. The items field holds a list of the same
 * type, so one instance can act as a page container whose children are the individual records.
 * Nothing here links the two roles or checks any value.
 */
package com.renronix.driver.entity;

import java.util.ArrayList;

public class NotPostEntity {
    private String dcNo;  //配送中心

    private String obdItems;

    public String getDcNo() {
        return dcNo;
    }

    public void setDcNo(String dcNo) {
        this.dcNo = dcNo;
    }

    public ArrayList<NotPostEntity> getItems() {
        return items;
    }

    public void setItems(ArrayList<NotPostEntity> items) {
        this.items = items;
    }

    /**
     * This list stays null until setItems assigns it, and getItems hands back that same reference
     * unchanged.
     */
    private ArrayList<NotPostEntity> items;  //未交接分页集合

    private String tuNo;  //运单号
    private String obdNum;   //未交接箱数
    private String siteNum;   //未交接点数
    private String deliveryTime;   //配送时间
    private String sourceType; //来源类型

    public String getTuNo() {
        return tuNo;
    }

    public void setTuNo(String tuNo) {
        this.tuNo = tuNo;
    }

    public String getObdNum() {
        return obdNum;
    }

    public void setObdNum(String obdNum) {
        this.obdNum = obdNum;
    }

    public String getSiteNum() {
        return siteNum;
    }

    public void setSiteNum(String siteNum) {
        this.siteNum = siteNum;
    }

    public String getDeliveryTime() {
        return deliveryTime;
    }

    public void setDeliveryTime(String deliveryTime) {
        this.deliveryTime = deliveryTime;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public String getObdItems() {
        return obdItems;
    }

    public void setObdItems(String obdItems) {
        this.obdItems = obdItems;
    }
}
