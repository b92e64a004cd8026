/*
 * Callback pair for an acknowledgement: a string result or an error.
 */
package com.allania.lvs.connect.socketio;

public interface AckListener {
    void onSuccess(String str);

    void onFailure(Throwable th);
}
