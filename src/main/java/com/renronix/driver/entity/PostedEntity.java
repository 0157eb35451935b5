/*
 * Plain holder for a posted transport record: site, check day and time, return order number, pack
 * count, transport number, box totals and an item string, all as strings. Two lists of the same
 * type, receivePostedTus and returnPostedTus, let one instance carry separate receive and return
 * groups of child records. No constructor is declared, so every field starts null and is filled
 * through setters. The getters return the stored lists themselves, not copies.
 */
package com.renronix.driver.entity;

import java.util.ArrayList;

public class PostedEntity {
    private String siteInfo;
    private String chkDay;
    private String chkTime;
    private String rtnOrderNo;
    private String packNum;
    private String tuNo;
    /**
     * The total and checked box counts stay strings here, so any comparison or arithmetic on them
     * must parse them first.
     */
    private String obdTotalNum;
    private String obdChkNum;
    /**
     * Both list fields start null and stay null unless a setter assigns them.
     */
    private ArrayList<PostedEntity> receivePostedTus;
    private ArrayList<PostedEntity> returnPostedTus ;
    private String obdItems;

    public ArrayList<PostedEntity> getReceivePostedTus() {
        return receivePostedTus;
    }

    public void setReceivePostedTus(ArrayList<PostedEntity> receivePostedTus) {
        this.receivePostedTus = receivePostedTus;
    }
    public ArrayList<PostedEntity> getReturnPostedTus() {
        return returnPostedTus;
    }

    public void setReturnPostedTus(ArrayList<PostedEntity> returnPostedTus) {
        this.returnPostedTus = returnPostedTus;
    }

    public String getTuNo() {
        return tuNo;
    }

    public void setTuNo(String tuNo) {
        this.tuNo = tuNo;
    }

    public String getObdTotalNum() {
        return obdTotalNum;
    }

    public void setObdTotalNum(String obdTotalNum) {
        this.obdTotalNum = obdTotalNum;
    }

    public String getObdChkNum() {
        return obdChkNum;
    }

    public void setObdChkNum(String obdChkNum) {
        this.obdChkNum = obdChkNum;
    }

    public String getSiteInfo() {
        return siteInfo;
    }

    public void setSiteInfo(String siteInfo) {
        this.siteInfo = siteInfo;
    }

    public String getChkDay() {
        return chkDay;
    }

    public void setChkDay(String chkDay) {
        this.chkDay = chkDay;
    }

    public String getChkTime() {
        return chkTime;
    }

    public void setChkTime(String chkTime) {
        this.chkTime = chkTime;
    }

    public String getRtnOrderNo() {
        return rtnOrderNo;
    }

    public void setRtnOrderNo(String rtnOrderNo) {
        this.rtnOrderNo = rtnOrderNo;
    }

    public String getPackNum() {
        return packNum;
    }

    public void setPackNum(String packNum) {
        this.packNum = packNum;
    }

    public String getObdItems() {
        return obdItems;
    }

    public void setObdItems(String obdItems) {
        this.obdItems = obdItems;
    }
}
