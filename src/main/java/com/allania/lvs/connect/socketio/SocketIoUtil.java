package com.allania.lvs.connect.socketio;

/**
 * Each field's value is its own name after "code", so codeA001 holds "A001" and codeO005 holds
 * "O005".
 */
public class SocketIoUtil {

    /**
     * These fields are public and not final, so any class can reassign them, and readers see the
     * current value.
     */
    public static String codeA001 = "A001";
    public static String codeA002 = "A002";
    public static String codeC001 = "C001";
    public static String codeC002 = "C002";
    public static String codeC003 = "C003";
    public static String codeL001 = "L001";
    public static String codeL002 = "L002";
    public static String codeL003 = "L003";
    public static String codeL004 = "L004";
    public static String codeB001 = "B001";
    public static String codeB002 = "B002";
    public static String codeB003 = "B003";
    public static String codeB004 = "B004";
    public static String codeT005 = "T005";
    public static String codeL006 = "L006";
    public static String codeL007 = "L007";
    public static String codeL011 = "L011";
    public static String codeL012 = "L012";
    public static String codeO002 = "O002";
    public static String codeO003 = "O003";
    public static String codeO004 = "O004";
    public static String codeO005 = "O005";
}
