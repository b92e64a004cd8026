/*
 * Supplies short string codes, first as plain constants, then under numbered aliases, then under a
 * few event-style names. Every field is a public static, non-final String that is set once when
 * the class loads, in textual order, so each alias holds whatever string its source held at that
 * moment.
 */
package com.allania.lvs.connect.socketio;

public class SocketIoUtil {

    /**
     * Each code is one letter plus three digits, and the numbers have gaps (there is no L005, no
     * L008 to L010 and no O001), so a code cannot be found by counting from its neighbours.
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

    /**
     * The numbered codes take the constants above in order: socketCodeOne is codeA001 (app info),
     * socketCodeTwo codeA002 (toy list), ... socketCodeTwentyTwo codeO005 (order failure).
     */
    public static String socketCodeOne = codeA001;
    /**
     * An alias copies the reference when the class loads, so reassigning codeA002 later leaves
     * socketCodeTwo as "A002". Aliases must stay below their sources, because the compiler rejects
     * a forward reference by simple name in a static initializer.
     */
    public static String socketCodeTwo = codeA002;
    public static String socketCodeThree = codeC001;
    public static String socketCodeFour = codeC002;
    public static String socketCodeFive = codeC003;
    public static String socketCodeSix = codeL001;
    public static String socketCodeSeven = codeL002;
    public static String socketCodeEight = codeL003;
    public static String socketCodeNine = codeL004;
    public static String socketCodeTen = codeB001;
    public static String socketCodeEleven = codeB002;
    public static String socketCodeTwelve = codeB003;
    public static String socketCodeThirteen = codeB004;
    public static String socketCodeFourteen = codeT005;
    public static String socketCodeFifteen = codeL006;
    public static String socketCodeSixteen = codeL007;
    public static String socketCodeSeventeen = codeL011;
    public static String socketCodeEighteen = codeL012;
    public static String socketCodeNineteen = codeO002;
    public static String socketCodeTwenty = codeO003;
    public static String socketCodeTwentyOne = codeO004;
    public static String socketCodeTwentyTwo = codeO005;

    /**
     * The names BtWork and the Kotlin callers use for the same codes.
     */
    public static String SOCKET_CODE_FOURTEEN = socketCodeFourteen;
    public static String EVENT_CONNECT_SUCCESS = socketCodeOne;
    public static String EVENT_TOY_CONNECTED = socketCodeTwo;
    /**
     * Through two hops, EVENT_TOY_INFO is socketCodeNine, which is codeL004, so it equals "L004".
     * EVENT_RSSI resolves the same way to "L012".
     */
    public static String EVENT_TOY_INFO = socketCodeNine;
    public static String EVENT_RSSI = socketCodeEighteen;
}
