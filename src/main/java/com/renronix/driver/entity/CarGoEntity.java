/*
 * Mutable holder for a transport record: string fields filled through setters or the constructors,
 * a checked flag, and an optional list of child records of the same type. It moves between Android
 * components as a Parcelable, where writeToParcel and the Parcel constructor must agree on field
 * order. It also implements Serializable, so Java serialization can carry the object graph,
 * including items. Nested items are written with writeTypedList and rebuilt through CREATOR, so a
 * tree of records flattens and restores recursively.
 */
package com.renronix.driver.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

public class CarGoEntity implements Parcelable, Serializable {

    private String plateCode;
    private String orgNo;
    private String deliveryOrg;
    private String receiveOrg;
    private String tuNo;
    /**
     * Counts such as obdTotalNum, obdChkNum, totCount and chkCount are held as strings. No numeric
     * range or format check happens here, so any arithmetic on them needs parsing first.
     */
    private String obdTotalNum;
    private String obdChkNum;
    private String chkDt;
    private String chkFormatDt;
    private String chkFormatTime;
    private String sourceType;// 来源类型
    private String dcNo;
    private String obdItems;
    private String obdProPertyItems;
    /**
     * The flag is not a string, so it is parceled as a single byte after all the strings: 1 for
     * true and 0 for false.
     */
    private boolean isChecked;
    private String carNo;
    private String totCount;
    private String chkCount;
    /**
     * The child list may be null, since only the Parcel constructor and setItems assign it. A null
     * list survives a parcel round trip as null, because writeTypedList records it as absent and
     * createTypedArrayList returns null for that.
     */
    private ArrayList<CarGoEntity> items;

    public String getObdItems() {
        return obdItems;
    }

    public void setObdItems(String obdItems) {
        this.obdItems = obdItems;
    }

    public String getDcNo() {
        return dcNo;
    }

    public void setObdProPertyItems(String obdProPertyItems) {
        this.obdProPertyItems = obdProPertyItems;
    }

    public String getObdProPertyItems() {
        return obdProPertyItems;
    }

    public void setDcNo(String dcNo) {
        this.dcNo = dcNo;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public String getPlateCode() {
        return plateCode;
    }

    public void setPlateCode(String plateCode) {
        this.plateCode = plateCode;
    }

    public String getOrgNo() {
        return orgNo;
    }

    public void setOrgNo(String orgNo) {
        this.orgNo = orgNo;
    }

    public String getDeliveryOrg() {
        return deliveryOrg;
    }

    public void setDeliveryOrg(String deliveryOrg) {
        this.deliveryOrg = deliveryOrg;
    }

    public String getReceiveOrg() {
        return receiveOrg;
    }

    public void setReceiveOrg(String receiveOrg) {
        this.receiveOrg = receiveOrg;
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

    public String getChkDt() {
        return chkDt;
    }

    public void setChkDt(String chkDt) {
        this.chkDt = chkDt;
    }

    public String getChkFormatDt() {
        return chkFormatDt;
    }

    public void setChkFormatDt(String chkFormatDt) {
        this.chkFormatDt = chkFormatDt;
    }

    public String getChkFormatTime() {
        return chkFormatTime;
    }

    public void setChkFormatTime(String chkFormatTime) {
        this.chkFormatTime = chkFormatTime;
    }

    /**
     * Static accessor returning the same CREATOR instance as the public field.
     */
    public static Creator<CarGoEntity> getCREATOR() {
        return CREATOR;
    }

    /**
     * Android needs this to rebuild instances from a Parcel. It is also passed to
     * createTypedArrayList, which rebuilds each nested item with it.
     */
    public static final Creator<CarGoEntity> CREATOR = new Creator<CarGoEntity>() {
        @Override
        public CarGoEntity createFromParcel(Parcel in) {
            return new CarGoEntity(in);
        }

        @Override
        public CarGoEntity[] newArray(int size) {
            return new CarGoEntity[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    /**
     * Writes the seventeen string fields, then the checked flag and the nested items, in a fixed
     * order. The Parcel constructor reads them back in exactly this order, so any field added,
     * removed or moved must change in both places. Otherwise every later value lands in the wrong
     * field, with no error since all are strings.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(plateCode);
        dest.writeString(orgNo);
        dest.writeString(deliveryOrg);
        dest.writeString(receiveOrg);
        dest.writeString(tuNo);
        dest.writeString(obdTotalNum);
        dest.writeString(obdChkNum);
        dest.writeString(chkDt);
        dest.writeString(chkFormatDt);
        dest.writeString(chkFormatTime);
        dest.writeString(sourceType);
        dest.writeString(dcNo);
        dest.writeString(obdItems);
        dest.writeString(obdProPertyItems);
        dest.writeString(carNo);
        dest.writeString(totCount);
        dest.writeString(chkCount);
        // The Parcel constructor turns any nonzero byte back into true.
        dest.writeByte((byte) (isChecked ? 1 : 0));
        // Each child is written by its own writeToParcel, so the recursion goes as deep as the
        // nesting of items.
        dest.writeTypedList(items);
    }

    /**
     * @return the sourceType
     */
    public String getSourceType() {
        return sourceType;
    }

    /**
     * @param sourceType the sourceType to set
     */
    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    /**
     * Leaves every field null and isChecked false, ready to be filled in through setters.
     */
    public CarGoEntity() {

    }

    /**
     * Sets only the transport number and the two box counts; every other field stays null and
     * isChecked stays false.
     */
    public CarGoEntity(String tuNo, String obdTotalNum, String obdChkNum) {
        super();
        this.tuNo = tuNo;
        this.obdTotalNum = obdTotalNum;
        this.obdChkNum = obdChkNum;
    }

    /**
     * CREATOR.createFromParcel uses this constructor, which reads fields in exactly the order
     * writeToParcel writes them.
     */
    protected CarGoEntity(Parcel in) {
        plateCode = in.readString();
        orgNo = in.readString();
        deliveryOrg = in.readString();
        receiveOrg = in.readString();
        tuNo = in.readString();
        obdTotalNum = in.readString();
        obdChkNum = in.readString();
        chkDt = in.readString();
        chkFormatDt = in.readString();
        chkFormatTime = in.readString();
        sourceType = in.readString();
        dcNo = in.readString();
        obdItems = in.readString();
        obdProPertyItems = in.readString();
        carNo = in.readString();
        totCount = in.readString();
        chkCount = in.readString();
        isChecked = in.readByte() != 0;
        // Passing CREATOR rebuilds each child through this same constructor, which restores any
        // deeper levels too.
        items = in.createTypedArrayList(CREATOR);
    }

    public ArrayList<CarGoEntity> getItems() {
        // Returns the stored list itself rather than a copy, so changes made by a caller show up
        // in this record.
        return items;
    }

    public void setItems(ArrayList<CarGoEntity> items) {
        this.items = items;
    }

    public String getCarNo() {
        return carNo;
    }

    public void setCarNo(String carNo) {
        this.carNo = carNo;
    }

    public String getTotCount() {
        return totCount;
    }

    public void setTotCount(String totCount) {
        this.totCount = totCount;
    }

    public String getChkCount() {
        return chkCount;
    }

    public void setChkCount(String chkCount) {
        this.chkCount = chkCount;
    }

}
