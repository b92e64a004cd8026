/*
 * Serializable pair of string x and y values, both set in the constructor and left public for
 * direct access.
 */
package com.allania.lvs.connect.bean;

import java.io.Serializable;

public class XYBean implements Serializable {
    public String x;
    public String y;

    public XYBean(String x, String y) {
        this.x = x;
        this.y = y;
    }
}
