package com.cylalia.lib;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a socket.io event handler method; io.socket.emitter.SocketIoClientInitUtil is the code
 * generated for the marked methods (it binds the event names to them).
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface SocketIoAnnotionEvent {
}
