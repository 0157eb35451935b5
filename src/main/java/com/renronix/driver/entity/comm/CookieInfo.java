package com.renronix.driver.entity.comm;

/**
 * A cookie kept in Hawk under "COOKIE_KEY" and written into the WebView's cookie store.
 */
public class CookieInfo {

    private String key;
    private String value;
    private String domain;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }
}
