/*
 * Defines an abstract websocket callback base whose methods all have empty bodies, so subclasses
 * override only the events they need.
 */
package com.allania.lvs.connect.works.link.wsmanager;

import okhttp3.Response;

import okio.ByteString;

public abstract class WsStatusListener {

    public void onOpen(Response response) {

    }

    public void onMessage(String text) {
    }

    public void onMessageBytes(ByteString bytes) {

    }

    public void onReconnect() {

    }

    public void onClosing(int code, String reason) {

    }

    public void onClosed(int code, String reason) {

    }

    public void onFailure(Throwable t, Response response) {

    }
}
