/*
 * Builds a request that carries a username and a platform. getAction overrides the action from
 * BaseAckRequestBean with DxLiveUtil.modelHeartbeatKey.
 */
package com.allania.lvs.connect.bean;

import com.allania.lvs.connect.bean.socketIo.base.BaseAckRequestBean;
import com.allania.lvs.connect.util.DxLiveUtil;

public class DxLiveWebSiteSendBean extends BaseAckRequestBean {
    private String username;
    private String platform;

    public DxLiveWebSiteSendBean(String username,String platform) {
        this.username = username;
        this.platform = platform;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    /**
     * Every instance reports the same action, whatever username and platform it holds.
     */
    @Override
    public String getAction() {
        return DxLiveUtil.modelHeartbeatKey;
    }
}
