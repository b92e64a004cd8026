/*
 * Wraps one TipsLevelSettingBean given at construction. The setter can replace it later, and null
 * is stored without a check.
 */
package com.allania.lvs.connect.bean;

public class DeleteTipsSettingEvent {

    private TipsLevelSettingBean dataBean;

    public DeleteTipsSettingEvent(TipsLevelSettingBean dataBean) {
        this.dataBean = dataBean;
    }

    public TipsLevelSettingBean getDataBean() {
        return dataBean;
    }

    public void setDataBean(TipsLevelSettingBean dataBean) {
        this.dataBean = dataBean;
    }

}
