/*
 * Defines listener registration plus per-event hooks that skip arguments, extract a string payload
 * and skip payloads.
 */
package io.socket.emitter;

public interface ISocketIoClient {
    void on(String event, Emitter.Listener fn);

    boolean isIgnoredArgs(String event, Object[] args);

    String extractPayload(String event, Object[] args);

    boolean isIgnoredPayload(String event, String payload);
}
