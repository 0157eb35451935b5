/*
 * Holds a host address, site number and site name for a delivery site, and can be passed between
 * Android components as a Parcelable. writeToParcel writes the three strings in the order hostIP,
 * siteNo, siteName, and the Parcel constructor reads them back in that same order. CREATOR calls
 * that constructor when a Parcel is unpacked.
 */
package com.renronix.driver.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class SiteInfoEntity implements Parcelable {

    private String hostIP;

    /*******
     * 配送点number
     */
    private String siteNo;

    /*******
     * 配送点名称
     */
    private String siteName;

    /**
     * Leaves all three fields null, ready to be filled through setters.
     */
    public SiteInfoEntity() {
    }

    public String getHostIP() {
        return hostIP;
    }

    public void setHostIP(String hostIP) {
        this.hostIP = hostIP;
    }

    public String getSiteNo() {
        return siteNo;
    }

    public void setSiteNo(String siteNo) {
        this.siteNo = siteNo;
    }

    public String getSiteName() {
        return siteName;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(hostIP);
        dest.writeString(siteNo);
        dest.writeString(siteName);
    }

    /**
     * A field written as null with writeString comes back as null here, so a partly filled site
     * survives the round trip unchanged.
     */
    protected SiteInfoEntity(Parcel in) {
        hostIP = in.readString();
        siteNo = in.readString();
        siteName = in.readString();
    }

    public static final Creator<SiteInfoEntity> CREATOR = new Creator<SiteInfoEntity>() {
        @Override
        public SiteInfoEntity createFromParcel(Parcel in) {
            return new SiteInfoEntity(in);
        }

        @Override
        public SiteInfoEntity[] newArray(int size) {
            return new SiteInfoEntity[size];
        }
    };
}
