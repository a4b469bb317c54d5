/*
 * Wraps one base URL string in a mutable holder: the constructor sets it, and the getter and
 * setter read or replace it.
 */
package com.bravaro.onevpnfresh.Arrays;

/**
 * Holds one stored base URL.
 */
public class BaseURLArray {

    private String base_url;

    public BaseURLArray(String base_url) {
        this.base_url = base_url;
    }

    public String getBaseUrl() {
        return base_url;
    }
    public void setBaseUrl(String base_url) {
        this.base_url = base_url;
    }
}
