// Stand-in for the companion log app's AIDL interface (a separate app, no library): the binder
// interface the app binds to; no method of it is called in the build.
package com.dx.log.logapplication.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface ILogRemoteAidlInterface extends IInterface {

    abstract class Stub extends Binder implements ILogRemoteAidlInterface {

        public static final String DESCRIPTOR = "com.dx.log.logapplication.service.ILogRemoteAidlInterface";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local object when the service runs in this process, else a proxy; null for null. */
        public static ILogRemoteAidlInterface asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ILogRemoteAidlInterface) {
                return (ILogRemoteAidlInterface) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static final class Proxy implements ILogRemoteAidlInterface {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }
    }
}
