/*
 * Holds two strings, a connect socket URL and a socket path, both set by the constructor and
 * replaceable through setters; the class does no parsing or checking of either value.
 */
package com.allania.lvs.connect.bean;

public class SocketIoPathBean {
    private String connect_socktio_url;
    private String socketIoPath;

    public SocketIoPathBean(String connect_socktio_url, String socketIoPath) {
        this.connect_socktio_url = connect_socktio_url;
        this.socketIoPath = socketIoPath;
    }

    public String getConnect_socktio_url() {
        return connect_socktio_url;
    }

    public String getSocketIoPath() {
        return socketIoPath;
    }

    public void setConnect_socktio_url(String connect_socktio_url) {
        this.connect_socktio_url = connect_socktio_url;
    }

    public void setSocketIoPath(String socketIoPath) {
        this.socketIoPath = socketIoPath;
    }
}
