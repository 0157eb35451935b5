/*
 * Holds one nearby site's name, number, distance and address as plain strings with getters and
 * setters. Being Serializable lets a whole list of them travel in an Intent extra. Every value,
 * the distance included, is kept as text, so no unit or number format is checked here.
 */
package com.renronix.driver.entity.lbssite;

import java.io.Serializable;

/**
 * Site found near a location. The list travels to LbsLocationAct as the Serializable extra
 * "DataSite".
 */
public class SiteinfobylbsEntity implements Serializable {

    private String siteName;
    private String siteNo;
    /** 距离 */
    private String distince;
    private String address;

    public String getSiteName() {
        return siteName;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public String getSiteNo() {
        return siteNo;
    }

    public void setSiteNo(String siteNo) {
        this.siteNo = siteNo;
    }

    public String getDistince() {
        return distince;
    }

    public void setDistince(String distince) {
        this.distince = distince;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
