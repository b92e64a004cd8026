/*
 * Holds two empty inner classes, CODE and TIP, with no members.
 */
package com.allania.lvs.connect.works.link.wsmanager;

public class WsStatus {
    public class CODE {
    }

    public class TIP {
    }
}
