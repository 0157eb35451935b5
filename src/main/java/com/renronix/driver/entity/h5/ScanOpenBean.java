/*
 * A plain holder that pairs an int scan type with a URL string, both reachable only through
 * getters and setters.
 */
package com.renronix.driver.entity.h5;

public class ScanOpenBean {

    private int scanType;
    private String url;

    public int getScanType() {
        return scanType;
    }

    public void setScanType(int scanType) {
        this.scanType = scanType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
