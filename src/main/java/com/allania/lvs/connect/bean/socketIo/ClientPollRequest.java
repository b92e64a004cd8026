package com.allania.lvs.connect.bean.socketIo;

import com.allania.lvs.connect.socketio.IMessage;

/**
 * Liveness poll sent to the socket.io server; the server answers with "serverResponse".
 */
public class ClientPollRequest implements IMessage {
    private long time = System.currentTimeMillis();

    public ClientPollRequest() {
    }

    public long getTime() {
        return time;
    }

    @Override
    public String getAction() {
        return "clientPoll";
    }
}
