package com.renronix.driver.entity;

import java.util.List;

/**
 * One group of CarGoEntity rows under a heading: the check date on the record list, the plate
 * code on the TU receive list.
 */
public class CarRecordEntity {

    private String date;

    private List<CarGoEntity> carGoList;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public List<CarGoEntity> getCarGoList() {
        return carGoList;
    }

    public void setCarGoList(List<CarGoEntity> carGoList) {
        this.carGoList = carGoList;
    }
}
