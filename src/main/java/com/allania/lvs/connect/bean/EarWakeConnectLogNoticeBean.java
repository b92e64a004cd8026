/*
 * Holds an isAll flag and a list of type strings. types is null until it is set, and isAll reads
 * false by default.
 */
package com.allania.lvs.connect.bean;

import java.util.List;

public class EarWakeConnectLogNoticeBean {

    private boolean isAll;
    private List<String> types;

    public List<String> getTypes() {
        return types;
    }

    public void setTypes(List<String> types) {
        this.types = types;
    }

    public boolean isIsAll() {
        return isAll;
    }

    public void setIsAll(boolean isAll) {
        this.isAll = isAll;
    }
}
