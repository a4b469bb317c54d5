package com.bravaro.onevpnfresh.Arrays;

/**
 * Holds one stored base URL; getName and setName read and write that URL despite their names.
 */
public class BaseURLArray {

    private String base_url;

    public BaseURLArray(String base_url) {
        this.base_url = base_url;
    }

    public String getName() {
        return base_url;
    }
    public void setName(String base_url) {
        this.base_url = base_url;
    }
}
