/*
 * Pairs a TipsLevelSettingBean with an int position, both given to the constructor and changeable
 * through setters; the class only holds the two values and does nothing with either of them.
 */
package com.allania.lvs.connect.bean;

public class SettingTipBeanEvent {

    private TipsLevelSettingBean tipsLevelSettingBean;

    private int position;

    public SettingTipBeanEvent(TipsLevelSettingBean tipsLevelSettingBean, int position) {
        this.tipsLevelSettingBean = tipsLevelSettingBean;
        this.position = position;
    }

    public TipsLevelSettingBean getTipsLevelSettingBean() {
        return tipsLevelSettingBean;
    }

    public void setTipsLevelSettingBean(TipsLevelSettingBean tipsLevelSettingBean) {
        this.tipsLevelSettingBean = tipsLevelSettingBean;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
