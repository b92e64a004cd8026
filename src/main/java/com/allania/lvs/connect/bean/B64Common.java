package com.allania.lvs.connect.bean;

import com.allania.lvs.connect.controlLink.ControlLinkManagerImpl;
import com.allania.lvs.connect.util.MyApplication;

import java.util.Map;

/**
 * Relay "command" message: cate "id" carries one command per device id, cate "all" one command
 * for the connected toys. The command fields are those of ToyBean (v, v1..v3, r, p, s, t, f, d).
 */
public class B64Common {
    private String cate;
    private int version;
    private IdBean all;
    private Map<String, IdBean> id;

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

    public IdBean getAll() {
        return all;
    }

    public void setAll(IdBean all) {
        this.all = all;
    }

    public Map<String, IdBean> getId() {
        return id;
    }

    public void setId(Map<String, IdBean> id) {
        this.id = id;
    }

    public static class IdBean extends ToyBean {

        /**
         * Sends this command to one toy.
         */
        public void sendCommand(MyApplication application, Toy toy) {
            ControlLinkManagerImpl.getInstance().applyToyBean(application, toy, this, 1);
        }
    }
}
