/*
 * Same shape as TipdDataAndCodeBean but holds a String-to-Object map instead of a typed list, so
 * readers must cast each value; the constructor stores the given map reference unchanged.
 */
package com.allania.lvs.connect.bean;

import java.util.Map;

public class TipsSetAndCodeBean {
    public Map<String,Object> settingBeans;
    public int code;

    public TipsSetAndCodeBean(Map<String, Object> settingBeans, int code) {
        this.settingBeans = settingBeans;
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public Map<String, Object> getSettingBeans() {
        return settingBeans;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setSettingBeans(Map<String, Object> settingBeans) {
        this.settingBeans = settingBeans;
    }
}
