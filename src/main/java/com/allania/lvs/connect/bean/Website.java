/*
 * ORMLite-mapped row of table tb_website that holds a user, uid, token, enabled and selected
 * flags, a base level and tip settings, plus the raw scan JSON. The tipSetting JSON text is the
 * stored form, and a parsed list of TipsLevelSettingBean is cached in memory beside it.
 * isDebugByType2 and startTimerAction both reparse the scan JSON on demand. startTimerAction keeps
 * one ScanGQMessage per decoded platform in the shared static MyApplication.scanMessages map, and
 * it cancels the previous one before starting reports.
 */
package com.allania.lvs.connect.bean;

import com.alibaba.fastjson.JSON;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.allania.lvs.connect.dao.DatabaseHelper;
import com.allania.lvs.connect.dxdlog.DXDLogKit;
import com.allania.lvs.connect.util.MyApplication;
import com.allania.lvs.connect.util.WearUtils;

import java.util.List;

@DatabaseTable(tableName = "tb_website")
public class Website extends BaseEntity {
    private boolean isToyStatus;
    @DatabaseField
    private String modelId;
    @DatabaseField
    private String platform;
    @DatabaseField
    private String scanMessage;
    @DatabaseField
    private int scanType;
    private String toyStatusUid;
    @DatabaseField
    private String uid;
    @DatabaseField
    private String userName;
    /**
     * Defaults to 1, so a newly built row counts as enabled under the greater-than-zero test in
     * isEnable.
     */
    @DatabaseField
    private Integer enabled = Integer.valueOf(1);
    @DatabaseField
    private String token;
    @DatabaseField
    private Integer selected;
    @DatabaseField
    private int baseLevel;
    @DatabaseField
    private long baseLevelTimestamp;
    @DatabaseField
    private int openTipSetting;
    @DatabaseField
    private String tipSetting;
    /**
     * In-memory cache of the parsed tipSetting. It is not persisted, so after a row is loaded it
     * stays null until it is first read.
     */
    private List<TipsLevelSettingBean> tipsLevelSettingBeans = null;

    public int getBaseLevel() {
        return this.baseLevel;
    }

    public long getBaseLevelTimestamp() {
        return this.baseLevelTimestamp;
    }

    public Integer getEnabled() {
        return this.enabled;
    }

    public String getModelId() {
        return this.modelId;
    }

    public int getOpenTipSetting() {
        return this.openTipSetting;
    }

    public String getPlatform() {
        // The stored value goes through DatabaseHelper.decodeSqliteEscape on every read, and this
        // decoded form is also the key used in MyApplication.scanMessages. setPlatform stores its
        // argument unchanged.
        return DatabaseHelper.decodeSqliteEscape(this.platform);
    }

    public String getScanMessage() {
        return this.scanMessage;
    }

    public int getScanType() {
        return this.scanType;
    }

    public Integer getSelected() {
        return this.selected;
    }

    public String getTipSetting() {
        return this.tipSetting;
    }

    public List<TipsLevelSettingBean> getTipsLevelSettingBeans() {
        // An empty tipSetting gives null rather than an empty list, and the cache is left
        // untouched.
        if (WearUtils.isEmpty(this.tipSetting)) {
            return null;
        }
        // The list is parsed lazily once, and later reads return the same list. setTipSetting is
        // the path that reparses it after the JSON text changes.
        if (this.tipsLevelSettingBeans == null) {
            this.tipsLevelSettingBeans = JSON.parseArray(this.tipSetting, TipsLevelSettingBean.class);
        }
        return this.tipsLevelSettingBeans;
    }

    public String getToken() {
        return this.token;
    }

    public String getUid() {
        return this.uid;
    }

    public String getUserName() {
        return this.userName;
    }

    public boolean isDebugByType2() {
        boolean z = false;
        try {
            // The type value must be a JSON number. A missing member concatenates to the text
            // null, and a quoted string keeps its quotes, so parseInt throws, the catch prints it
            // and false is returned.
            JsonObject jsonObject = (JsonObject) new JsonParser().parse(this.scanMessage);
            if (!WearUtils.isEmpty("" + jsonObject.get("type"))) {
                ScanGQMessage rxScanMessage = new ScanGQMessage(Integer.valueOf(Integer.parseInt("" + jsonObject.get("type"))));
                rxScanMessage.setData(jsonObject.get("data"));
                // Only a type 2 message can report debug; any other type keeps the false default.
                if (rxScanMessage.getType() == 2) {
                    z = rxScanMessage.getType2Bean().isDebug();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return z;
    }

    public boolean isEnable() {
        // Unboxes enabled, so any positive value such as 1 or 2 means enabled, and 0 or a negative
        // value means disabled.
        return getEnabled().intValue() > 0;
    }

    public void setBaseLevel(int baseLevel) {
        this.baseLevel = baseLevel;
    }

    public void setBaseLevelTimestamp(long baseLevelTimestamp) {
        this.baseLevelTimestamp = baseLevelTimestamp;
    }

    public void setEnabled(Integer enabled) {
        this.enabled = enabled;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public void setOpenTipSetting(int openTipSetting) {
        this.openTipSetting = openTipSetting;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setScanMessage(String scanMessage) {
        this.scanMessage = scanMessage;
    }

    public void setScanType(int scanType) {
        this.scanType = scanType;
    }

    public void setSelected(Integer selected) {
        this.selected = selected;
    }

    public void setTipSetting(String tipSetting) {
        this.tipSetting = tipSetting;
        // Reparses immediately so the cached list matches the new JSON text.
        setTipsLevelSettingBeans();
    }

    public void setTipsLevelSettingBeans() {
        if (WearUtils.isEmpty(this.tipSetting)) {
            this.tipsLevelSettingBeans = null;
        }
        this.tipsLevelSettingBeans = JSON.parseArray(this.tipSetting, TipsLevelSettingBean.class);
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUid(String uid) {
        // The uid is passed to DXDLogKit.log on every call, before it is stored.
        DXDLogKit.log(uid);
        this.uid = uid;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Parses scanMessage into a ScanGQMessage and cancels whatever report is already registered
     * under the decoded platform. With isStart true it registers the new message and starts
     * reporting based on its heart value; with isStart false it only cancels.
     */
    public void startTimerAction(MyApplication myApplication, boolean isStart) {
        try {
            JsonObject jsonObject = (JsonObject) new JsonParser().parse(this.scanMessage);
            if (!WearUtils.isEmpty("" + jsonObject.get("type"))) {
                ScanGQMessage rxScanMessage = new ScanGQMessage(Integer.valueOf(Integer.parseInt("" + jsonObject.get("type"))));
                rxScanMessage.setData(jsonObject.get("data"));
                String heart = "";
                // Stop any report already running for this platform
                if (MyApplication.scanMessages != null) {
                    if (MyApplication.scanMessages.get(getPlatform()) != null) {
                        MyApplication.scanMessages.get(getPlatform()).onCancelReportToService();
                    }
                }
                if (isStart) {
                    ScanGQMessage rxScanMessage2 = null;
                    if (MyApplication.scanMessages != null) {
                        // Replaces the map entry, so at most one message per platform stays
                        // registered. Because the message is read back from the map, nothing is
                        // scheduled when the map is null.
                        MyApplication.scanMessages.put(getPlatform(), rxScanMessage);
                        rxScanMessage2 = MyApplication.scanMessages.get(getPlatform());
                    }
                    if (rxScanMessage2 != null) {
                        // Only types 1 and 2 supply a heart value. Other types leave heart empty,
                        // which leads to a single immediate report.
                        if (rxScanMessage2.getType() == 1) {
                            heart = rxScanMessage2.getType1Bean().getHeart();
                        } else if (rxScanMessage2.getType() == 2) {
                            heart = rxScanMessage2.getType2Bean().getHeart();
                        }
                        int i = 0;
                        // For example, a heart of "30" gives i = 30 and a repeating report via
                        // createAutoReportToService(30). An empty or non-numeric heart leaves i at
                        // 0 and calls reportToService once.
                        if (!WearUtils.isEmpty(heart)) {
                            if (WearUtils.isNumeric(heart)) {
                                i = Integer.valueOf(heart).intValue();
                            }
                        }
                        if (i > 0) {
                            rxScanMessage2.createAutoReportToService(i);
                        } else if (i == 0) {
                            rxScanMessage2.reportToService();
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure is printed and swallowed. A failure after the cancel step leaves the
            // platform with no running report.
            e.printStackTrace();
        }
    }
}
