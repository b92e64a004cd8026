/*
 * Holds sid, command and t as public, directly writable strings; the two-argument constructor
 * leaves t null.
 */
package com.allania.lvs.connect.bean;

public class NotifyControlLink {

    public String sid;
    public String command;
    public String t;

    public NotifyControlLink(String sid, String command) {
        this.sid = sid;
        this.command = command;
    }

    public NotifyControlLink(String sid, String command, String t) {
        this.sid = sid;
        this.command = command;
        this.t = t;
    }
}
