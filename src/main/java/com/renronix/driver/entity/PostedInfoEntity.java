/*
 * Pairs a text value with a list of PostedEntity records, both null until set; getItems returns
 * the stored list reference, not a copy.
 */
package com.renronix.driver.entity;

import java.util.ArrayList;

public class PostedInfoEntity {
    private String postedStr;

    private ArrayList<PostedEntity>   items;

    public String getPostedStr() {
        return postedStr;
    }

    public void setPostedStr(String postedStr) {
        this.postedStr = postedStr;
    }

    public ArrayList<PostedEntity> getItems() {
        return items;
    }

    public void setItems(ArrayList<PostedEntity> items) {
        this.items = items;
    }
}
