/*
 * Loads the native library dxdtx on class initialization and declares its static methods; a load
 * failure is only printed.
 */
package com.component.dxdtxutils.lib;

public class D {

    static {
        try {
            System.loadLibrary("dxdtx");
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    public static native String _malloc();
    public static native String _free(String app_alloc);
    public static native int _sprintf();
    public static native String _rand(String app_sprintf);

}
