/*
 * Holds four string fields and carries them between Android components either as a Parcel or
 * through Java serialization. The Parcel constructor, which CREATOR calls, must read the fields in
 * exactly the order writeToParcel writes them: dcNo, tuNo, obdTotalNum, obdItems.
 */
package com.renronix.driver.entity.carno;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class SearchSiteParamsEntity implements Parcelable, Serializable {
    private String dcNo;
    private String tuNo;
    private String obdTotalNum;
    private String obdItems;

    public String getObdItems() {
        return obdItems;
    }

    public void setObdItems(String obdItems) {
        this.obdItems = obdItems;
    }

    /**
     * Returns the same CREATOR instance that Android looks up by field name when it rebuilds an
     * object from a Parcel.
     */
    public static Creator<SearchSiteParamsEntity> getCREATOR() {
        return CREATOR;
    }

    @Override
    public int describeContents() {
        // Zero because none of the fields is a file descriptor.
        return 0;
    }

    /**
     * Reads the strings back by position only, because a Parcel stores no field names. Swapping
     * two reads would put, for example, the tuNo value into dcNo.
     */
    public SearchSiteParamsEntity(Parcel in) {
        dcNo = in.readString();
        tuNo = in.readString();
        obdTotalNum = in.readString();
        obdItems = in.readString();
    }

    public static final Parcelable.Creator<SearchSiteParamsEntity> CREATOR = new Parcelable.Creator<SearchSiteParamsEntity>() {
        @Override
        public SearchSiteParamsEntity createFromParcel(Parcel source) {
            return new SearchSiteParamsEntity(source);
        }

        @Override
        public SearchSiteParamsEntity[] newArray(int size) {
            return new SearchSiteParamsEntity[size];
        }
    };

    public SearchSiteParamsEntity(String dcNo, String tuNo, String obdTotalNum, String obdItems) {
        this.dcNo = dcNo;
        this.tuNo = tuNo;
        this.obdTotalNum = obdTotalNum;
        this.obdItems = obdItems;
    }

    /**
     * The no-argument constructor leaves all four fields null until the setters fill them.
     */
    public SearchSiteParamsEntity() {
    }

    public String getDcNo() {
        return dcNo;
    }

    public void setDcNo(String dcNo) {
        this.dcNo = dcNo;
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

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.dcNo);
        dest.writeString(this.tuNo);
        dest.writeString(this.obdTotalNum);
        dest.writeString(this.obdItems);
    }
}
