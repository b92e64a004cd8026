/*
 * Marker interface with no members, extended by ISendMessage.
 */
package com.allania.lvs.connect.socketio;

public interface IHandlerMessage {
}
