/*
 * Lazily created singleton that sends a ClientPollRequest through SocketIoClient when told of a
 * connection, and turns server responses into a SeverResponseEvent on EventBus.
 */
package com.allania.lvs.connect.socketio;

import com.allania.lvs.connect.bean.SeverResponseEvent;
import com.allania.lvs.connect.bean.socketIo.ClientPollRequest;
import com.cylalia.lib.SocketIoAnnotionEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * 通用接收消息
 */
public class GeneralManagerImpl implements ISocketIoManager, SocketConnectListener {

    public static volatile GeneralManagerImpl instance;

    public static GeneralManagerImpl getInstance() {
        // Double-checked locking on the volatile instance creates exactly one object even when
        // several threads call this at once.
        if (instance == null) {
            synchronized (GeneralManagerImpl.class) {
                if (instance == null) {
                    instance = new GeneralManagerImpl();
                }
            }
        }
        return instance;
    }

    @Override
    public void onConnected() {
        ClientPollRequest clientPollRequest = new ClientPollRequest();
        getInstance().sendMessage(clientPollRequest);
    }

    @Override
    public void onDisconnected() {

    }

    public boolean sendMessage(IMessage message) {
        return SocketIoClient.getInstance().sendMessage(message);
    }

    @SocketIoAnnotionEvent
    public void onServerResponse(String json) {
        EventBus.getDefault().post(new SeverResponseEvent());
    }

}
