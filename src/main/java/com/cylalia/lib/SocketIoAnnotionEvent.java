package com.cylalia.lib;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a socket.io event handler. The method name is the handler the generated binder
 * (io.socket.emitter.SocketIoClientInitUtil) calls with the event's string payload.
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface SocketIoAnnotionEvent {
}
