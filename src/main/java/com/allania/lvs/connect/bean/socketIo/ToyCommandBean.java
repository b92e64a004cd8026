package com.allania.lvs.connect.bean.socketIo;

import com.allania.lvs.connect.bean.ToyBean;

import java.util.Map;

/**
 * Control-link toy command: cate "all" applies one ToyBean to the link's toys, cate "id" one
 * ToyBean per device id.
 */
public class ToyCommandBean {
    private String cate;
    private int version;
    private ToyBean all;
    private Map<String, ToyBean> id;

    public ToyCommandBean() {
    }

    /**
     * Sets the all-toys command from parallel lists of function names and values.
     */
    public void setAllFunc(String functions, String values, boolean isT) {
        this.all = new ToyBean(functions, values, isT);
    }

    public String getCate() {
        return cate;
    }

    public void setCate(String cate) {
        this.cate = cate;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public ToyBean getAll() {
        return all;
    }

    public void setAll(ToyBean all) {
        this.all = all;
    }

    public Map<String, ToyBean> getId() {
        return id;
    }

    public void setId(Map<String, ToyBean> id) {
        this.id = id;
    }
}
