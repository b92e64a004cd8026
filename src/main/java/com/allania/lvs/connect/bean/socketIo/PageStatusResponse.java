package com.allania.lvs.connect.bean.socketIo;

/**
 * Socket event which_app_page_open_now_tc: the server asks which page is open (pepsiId identifies the question).
 */
public class PageStatusResponse {
    private String pepsiId;

    public String getPepsiId() {
        return pepsiId;
    }

    public void setPepsiId(String pepsiId) {
        this.pepsiId = pepsiId;
    }

    public PageStatusResponse() {
    }
}
