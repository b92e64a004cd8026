/*
 * Pairs a list of TipsLevelSettingBean entries with an int code. Fields are public as well as
 * reachable through getters and setters, and the constructor keeps the caller's list reference
 * rather than copying it.
 */
package com.allania.lvs.connect.bean;

import java.util.List;

public class TipdDataAndCodeBean {
    public List<TipsLevelSettingBean> settingBeans;
    public int code;

    public TipdDataAndCodeBean(List<TipsLevelSettingBean> settingBeans, int code) {
        this.settingBeans = settingBeans;
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public List<TipsLevelSettingBean> getSettingBeans() {
        return settingBeans;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setSettingBeans(List<TipsLevelSettingBean> settingBeans) {
        this.settingBeans = settingBeans;
    }
}
