/*
 * Callback contract with two notifications: a link ending, with its end bean, and a toy command
 * carried in a page body.
 */
package com.allania.lvs.connect.controlLink;

import com.allania.lvs.connect.bean.ControlLinkWebJsBody;
import com.allania.lvs.connect.bean.socketIo.ControlLinkEndLinkBean;

public interface ControlLinkListen {

    void endControl(ControlLinkEndLinkBean endLinkBean);

    void toyCommand(ControlLinkWebJsBody body);
}
