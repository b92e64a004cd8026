/*
 * Holds no fields, so its class is the only information it carries.
 */
package com.allania.lvs.connect.bean;

/*
 * 网页控制结束的通知
 * */

public class ControlLinkEndEvent {


    public ControlLinkEndEvent() {
    }


}
