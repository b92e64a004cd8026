/*
 * Outgoing answer to the server's page question: pepsiId should echo the value from the matching
 * PageStatusResponse so that the answer pairs with its question, and page holds the name of the
 * open page. Both come from the constructor; the action name is fixed.
 */
package com.allania.lvs.connect.bean.socketIo;

import com.allania.lvs.connect.socketio.IMessage;

/**
 * Answer to which_app_page_open_now_tc: the page now open ("control_link" or "other").
 */
public class PageStatusRequest implements IMessage {
    private String pepsiId;
    private String page;

    public PageStatusRequest(String pepsiId, String page) {
        this.pepsiId = pepsiId;
        this.page = page;
    }

    public String getPepsiId() {
        return pepsiId;
    }

    public void setPepsiId(String pepsiId) {
        this.pepsiId = pepsiId;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    @Override
    public String getAction() {
        return "which_app_page_open_now_ts";
    }
}
