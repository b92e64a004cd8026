/*
 * Mutable holder of one website string; the constructor sets it and setWebsite can replace it.
 */
package com.allania.lvs.connect.bean;

/**
 * EventBus event carrying website.
 */
public class AutoCreateWebStock {
    private String website;

    public AutoCreateWebStock(String website) {
        this.website = website;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }
}
