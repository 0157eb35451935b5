/*
 * Holds a fixed-asset box type and quantity, both as strings, and can be passed between Android
 * components as a Parcelable. writeToParcel writes assetBox then assetNum, and the Parcel
 * constructor, reached through CREATOR, reads them back in that same order.
 */
package com.renronix.driver.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class PropertyPostEntity implements Parcelable {

    /**固定资产名称（箱型）*/
    private String assetBox;
    /**固定资产数量*/
    private String assetNum;

    public PropertyPostEntity() {
    }


    public String getAssetBox() {
        return assetBox;
    }

    public void setAssetBox(String assetBox) {
        this.assetBox = assetBox;
    }

    public String getAssetNum() {
        return assetNum;
    }

    public void setAssetNum(String assetNum) {
        this.assetNum = assetNum;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(assetBox);
        dest.writeString(assetNum);
    }

    /**
     * The reads must follow the order writeToParcel writes. Swapping them would silently exchange
     * the box type and the quantity, since both are strings.
     */
    protected PropertyPostEntity(Parcel in) {
        assetBox = in.readString();
        assetNum = in.readString();
    }

    public static final Creator<PropertyPostEntity> CREATOR = new Creator<PropertyPostEntity>() {
        @Override
        public PropertyPostEntity createFromParcel(Parcel in) {
            return new PropertyPostEntity(in);
        }

        @Override
        public PropertyPostEntity[] newArray(int size) {
            return new PropertyPostEntity[size];
        }
    };


}
