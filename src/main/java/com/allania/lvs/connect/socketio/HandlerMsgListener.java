/*
 * Socket.IO emitter listener that also takes a message as JSON text.
 */
package com.allania.lvs.connect.socketio;

import io.socket.emitter.Emitter;

public interface HandlerMsgListener extends Emitter.Listener {
    void handleMessage(String json);
}
