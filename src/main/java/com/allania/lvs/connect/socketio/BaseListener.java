/*
 * Adapts socket emitter calls into one handleMessage call with the first argument as text, then
 * logs all arguments joined together.
 */
package com.allania.lvs.connect.socketio;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.allania.lvs.connect.util.LogLog;

public abstract class BaseListener implements HandlerMsgListener {

    @Override
    public void call(Object... objects) {
        String s = "";
        if (objects.length > 0) {
            for (Object object : objects) {
                s += object.toString();
            }
            // Exceptions from handleMessage are recorded in Crashlytics and swallowed, so the log
            // line below still runs; a call with no arguments passes an empty string.
            try {
                handleMessage(objects[0].toString());
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        } else {
            try {
                handleMessage("");
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        LogLog.log(SocketIoLogClient.TAG, getClass().getSimpleName(), s);
    }

}
