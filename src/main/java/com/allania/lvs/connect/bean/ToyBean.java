/*
 * Holds ten int channel values plus a time, filled either from comma-separated channel names
 * sharing one value or from parallel name and value lists. Channels start at -1, and isNotUsed
 * treats both -1 and 0 as idle, which isStopAll uses to decide that the set carries no activity.
 * Only the names v, v1, v2, v3, r, p, s, f, t and d are recognised; any other name is ignored.
 */
package com.allania.lvs.connect.bean;

import com.allania.lvs.connect.util.WearUtils;

public class ToyBean {
    private static final String FUNC_SPLIT = ",";
    private int v = -1;
    private int v1 = -1;
    private int v2 = -1;
    private int v3 = -1;
    private int r = -1;
    private int p = -1;
    private int s = -1;
    private int f = -1;
    private int t = -1;
    private int d = -1;
    /**
     * Unlike the channels this defaults to 0, and the parsing constructors, setAll and isStopAll
     * never touch it.
     */
    private int time;

    public ToyBean() {
    }

    public int getD() {
        return d;
    }

    public int getF() {
        return f;
    }

    public int getP() {
        return p;
    }

    public int getR() {
        return r;
    }

    public int getS() {
        return s;
    }

    public int getT() {
        return t;
    }

    public int getTime() {
        return time;
    }

    public int getV() {
        return v;
    }

    public int getV1() {
        return v1;
    }

    public int getV2() {
        return v2;
    }

    public int getV3() {
        return v3;
    }

    public boolean isStopAll() {
        // Non-short-circuit & evaluates every comparison; this is true only when all ten channels
        // are exactly 0.
        boolean isStopAll = (v == 0) & (v1 == 0) & (v2 == 0) & (v3 == 0) & (r == 0) & (p == 0) & (s == 0) & (f == 0) & (t == 0) & (d == 0);
        if (isStopAll) {
            return true;
        }

        // Broader check: a mix such as v=0 with every other channel still at -1 counts as stopped,
        // while any positive value, or a negative value other than -1, returns false.
        boolean none = isNotUsed(p) & isNotUsed(r) & isNotUsed(v) & isNotUsed(v1) & isNotUsed(v2) & isNotUsed(v3) & isNotUsed(s) & isNotUsed(f) & isNotUsed(t) & isNotUsed(d);
        return none;
    }

    public void setAll(int value) {
        // Leaves time unchanged; setAll(0) makes isStopAll return true.
        v = v1 = v2 = v3 = r = p = s = f = t = d = value;
    }

    public void setD(int d) {
        this.d = d;
    }

    public void setF(int f) {
        this.f = f;
    }

    public void setP(int p) {
        this.p = p;
    }

    public void setR(int r) {
        this.r = r;
    }

    public void setS(int s) {
        this.s = s;
    }

    public void setT(int t) {
        this.t = t;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public void setV(int v) {
        this.v = v;
    }

    public void setV1(int v1) {
        this.v1 = v1;
    }

    public void setV2(int v2) {
        this.v2 = v2;
    }

    public void setV3(int v3) {
        this.v3 = v3;
    }

    @Override
    public String toString() {
        return "ToyBean{" +
                "v=" + v +
                ", v1=" + v1 +
                ", v2=" + v2 +
                ", v3=" + v3 +
                ", r=" + r +
                ", p=" + p +
                ", s=" + s +
                ", f=" + f +
                ", t=" + t +
                ", d=" + d +
                ", time=" + time +
                '}';
    }

    public ToyBean(String functions, int value) {
        // On an empty name list or a value that WearUtils reports as unset, every channel stays at
        // -1.
        if (WearUtils.isEmpty(functions) || WearUtils.isUnset(value)) {
            return;
        }
        String[] functionsArr = functions.split(FUNC_SPLIT);
        if (functionsArr != null) {
            for (int i = 0; i < functionsArr.length; i++) {
                if (WearUtils.isEmpty(functionsArr[i])) {
                    continue;
                }
                if ("v".equals(functionsArr[i])) {
                    v = value;
                } else if ("v1".equals(functionsArr[i])) {
                    v1 = value;
                } else if ("v2".equals(functionsArr[i])) {
                    v2 = value;
                } else if ("v3".equals(functionsArr[i])) {
                    v3 = value;
                } else if ("r".equals(functionsArr[i])) {
                    r = value;
                } else if ("p".equals(functionsArr[i])) {
                    // Only p is scaled here: integer division truncates, so value 12 gives p = 2,
                    // and values 0 to 4 give 0, which isNotUsed then treats as idle.
                    p = value/5;
                } else if ("s".equals(functionsArr[i])) {
                    s = value;
                } else if ("f".equals(functionsArr[i])) {
                    f = value;
                } else if ("t".equals(functionsArr[i])) {
                    t = value;
                } else if ("d".equals(functionsArr[i])) {
                    d = value;
                }
            }
        }
    }

    public ToyBean(String functions, String value, boolean isT) {
        if (WearUtils.isEmpty(functions) || WearUtils.isEmpty(value)) {
            return;
        }
        String[] functionsArr = functions.split(FUNC_SPLIT);
        String[] valueArr = value.split(FUNC_SPLIT);
        // Names and values pair by position, so on unequal counts nothing is assigned.
        // String.split drops trailing empty strings, so names v,p with values 10, yield one value
        // against two names and leave every channel at -1.
        if (functionsArr != null && valueArr != null && functionsArr.length == valueArr.length) {
            for (int i = 0; i < functionsArr.length; i++) {
                // Skipping an empty name also skips the value at the same position, which keeps
                // the pairing aligned.
                if (WearUtils.isEmpty(functionsArr[i])) {
                    continue;
                }
                if ("v".equals(functionsArr[i])) {
                    // An empty value token maps to -1; otherwise Integer.parseInt runs, so a token
                    // such as a or one with spaces throws NumberFormatException out of the
                    // constructor. Names v,p with values 10,3 give v = 10 and p = 3, with no
                    // division by 5.
                    v = WearUtils.isEmpty(valueArr[i]) ? -1 : Integer.parseInt(valueArr[i]);
                } else if ("v1".equals(functionsArr[i])) {
                    v1 = WearUtils.isEmpty(valueArr[i]) ? -1 : Integer.parseInt(valueArr[i]);
                } else if ("v2".equals(functionsArr[i])) {
                    v2 = WearUtils.isEmpty(valueArr[i]) ? -1 : Integer.parseInt(valueArr[i]);
                } else if ("v3".equals(functionsArr[i])) {
                    v3 = WearUtils.isEmpty(valueArr[i]) ? -1 : Integer.parseInt(valueArr[i]);
                } else if ("r".equals(functionsArr[i])) {
                    r = WearUtils.isEmpty(valueArr[i]) ? -1 : Integer.parseInt(valueArr[i]);
                } else if ("p".equals(functionsArr[i])) {
                    p = WearUtils.isEmpty(valueArr[i]) ? -1 : Integer.parseInt(valueArr[i]);
                } else if ("s".equals(functionsArr[i])) {
                    s = WearUtils.isEmpty(valueArr[i]) ? -1 : Integer.parseInt(valueArr[i]);
                } else if ("f".equals(functionsArr[i])) {
                    f = WearUtils.isEmpty(valueArr[i]) ? -1 : Integer.parseInt(valueArr[i]);
                } else if ("t".equals(functionsArr[i])) {
                    t = WearUtils.isEmpty(valueArr[i]) ? -1 : Integer.parseInt(valueArr[i]);
                } else if ("d".equals(functionsArr[i])) {
                    d = WearUtils.isEmpty(valueArr[i]) ? -1 : Integer.parseInt(valueArr[i]);
                }
            }
        }
    }

    /**
     * The parameter shadows the field v, so this tests the value passed in, not the field.
     */
    public boolean isNotUsed(int v) {
        return v == 0 || v == -1;
    }
}
