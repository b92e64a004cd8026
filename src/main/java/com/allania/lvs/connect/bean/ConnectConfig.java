/*
 * Builds a typed view of four config entries from the untyped map Gson produces; the no-arg
 * constructor leaves every field empty, to be filled with setters.
 */
package com.allania.lvs.connect.bean;

import com.google.gson.internal.LinkedTreeMap;

/**
 * The data map of the /app/config/connect reply. Values are kept as text; a number the reply
 * carries (Gson reads it as a Double) becomes its string form.
 */
public class ConnectConfig {
    private String name;
    private String apiDomain;
    private String lanConfig;
    private String setInfoPeriod;

    public ConnectConfig() {
    }

    public ConnectConfig(LinkedTreeMap map) {
        // A null map leaves every field null instead of throwing.
        if (map == null) {
            return;
        }
        this.name = text(map.get("name"));
        this.apiDomain = text(map.get("apiDomain"));
        this.lanConfig = text(map.get("lanConfig"));
        this.setInfoPeriod = text(map.get("setInfoPeriod"));
    }

    private static String text(Object value) {
        // For example, a Double 30.0 becomes the text "30.0", not "30", so parsing it with
        // Integer.parseInt would throw; an absent key stays null rather than becoming the text
        // "null".
        return value == null ? null : String.valueOf(value);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getApiDomain() {
        return apiDomain;
    }

    public void setApiDomain(String apiDomain) {
        this.apiDomain = apiDomain;
    }

    public String getLanConfig() {
        return lanConfig;
    }

    public void setLanConfig(String lanConfig) {
        this.lanConfig = lanConfig;
    }

    public String getSetInfoPeriod() {
        return setInfoPeriod;
    }

    public void setSetInfoPeriod(String setInfoPeriod) {
        this.setInfoPeriod = setInfoPeriod;
    }
}
