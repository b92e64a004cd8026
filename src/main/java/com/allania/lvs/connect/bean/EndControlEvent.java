/*
 * Has no fields; the class itself is the only thing an instance conveys.
 */
package com.allania.lvs.connect.bean;

/*
 * 结束控制事件
 * */

public class EndControlEvent {

    public EndControlEvent() {
    }
}
