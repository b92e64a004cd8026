/*
 * Declares a control link interface that has no members.
 */
package com.allania.lvs.connect.controlLink;

public interface ControlLinkTimeListen {
}
