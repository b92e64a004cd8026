/*
 * Holds one mutable int value that starts at zero.
 */
package com.allania.lvs.connect.works.tip;

public class TipBean {
    public int value = 0;
}
