/*
 * Marker interface that adds no members to IHandlerMessage.
 */
package com.allania.lvs.connect.socketio;

public interface ISendMessage extends IHandlerMessage {
}
