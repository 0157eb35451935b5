/*
 * Maps the return-confirmation reply. code and result sit at the top, while data nests a DataBean
 * with the error text and the list of return orders. Everything is a plain field with accessors
 * and nothing is checked, so data, errMesg or items stay null unless a setter fills them.
 */
package com.renronix.driver.entity.rejected;

import java.util.List;

/**
 * Reply of the return confirmation: data holds the error text and the orders with their new
 * status.
 */
public class RejectedBean {

    private String code;
    private String result;
    private DataBean data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        private String errMesg;
        private List<RejectedOderEntity> items;

        public String getErrMesg() {
            return errMesg;
        }

        public void setErrMesg(String errMesg) {
            this.errMesg = errMesg;
        }

        public List<RejectedOderEntity> getItems() {
            return items;
        }

        public void setItems(List<RejectedOderEntity> items) {
            this.items = items;
        }
    }
}
