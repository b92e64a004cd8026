package com.allania.lvs.connect.dfu.ota;

/**
 * Switches of the toy firmware update (DFU).
 */
public class BtOTAUtils {
    /**
     * When set, an S:210 toy is offered the bundled test firmware instead of the server reply.
     */
    public static boolean testMode = false;
    /**
     * When set, the update button is shown for every connected toy.
     */
    public static boolean forceUpdate = false;
}
