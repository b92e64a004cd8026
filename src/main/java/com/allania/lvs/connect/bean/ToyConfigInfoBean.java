/*
 * Plain holder for one catalogue entry, filled through its setters. The outer class keeps the
 * names, symbols, the function flags and lists of nested entries. Each nested class describes
 * either the function set or a version range with minv and maxv, some with an extra value. Nothing
 * here compares versions against the ranges, and any list may be null when the entry lacks it.
 */
package com.allania.lvs.connect.bean;

import java.util.List;

/**
 * One toy type of the toy catalogue (ConfigToy / /app/toy/config/lastUpdate): names, name symbols,
 * functions, motors and the firmware ranges of optional features.
 */
public class ToyConfigInfoBean {
    /**
     * type, showName, fullName and realType are separate strings. Nothing keeps realType equal to
     * type or fills one name from another.
     */
    private String type;
    private String showName;
    private String fullName;
    private String realType;
    /**
     * Null when absent; the order of the symbols is whatever the catalogue gave.
     */
    private List<String> symbol;
    /**
     * Null when the entry has no function block, so callers must check it before reading any flag.
     */
    private FuncBean func;
    /**
     * A list of string lists. Neither level is checked for null or size, so an empty outer list
     * and empty inner lists can both occur.
     */
    private List<List<String>> motors;
    /**
     * Unlike the int ranges below, these bounds are strings, so comparing a version against them
     * needs parsing or a version comparison.
     */
    private List<NotSupport> notSupport;
    /**
     * Each entry carries an order name besides its range; several entries may hold different names
     * for different firmware ranges, and nothing checks them for overlap.
     */
    private List<SupportMultiply> supportMultiply;
    private List<SupportLanPattern> supportLanPattern;
    /**
     * Like the other range lists, an entry whose maxv was never set has maxv 0. For example, minv
     * 10 with maxv unset gives 10..0, which no version satisfies under a minv <= v <= maxv test.
     */
    private List<ProgramBean> program;
    /**
     * Maps firmware ranges to a generation string. Ranges are not checked for overlap, so if two
     * overlap, which one applies depends on the caller's search order.
     */
    private List<TvBean> tv;
    /**
     * These two lists reuse the shared RangeBean class, while the other range lists use nested
     * classes of the same minv/maxv shape.
     */
    private List<RangeBean> supportLEDColor;
    /**
     * The field and accessor names keep this spelling, so code that reads or writes the value by
     * name must use it exactly.
     */
    private List<RangeBean> supportMotherboradLEDColor;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getRealType() {
        return realType;
    }

    public void setRealType(String realType) {
        this.realType = realType;
    }

    public List<String> getSymbol() {
        return symbol;
    }

    public void setSymbol(List<String> symbol) {
        this.symbol = symbol;
    }

    public FuncBean getFunc() {
        return func;
    }

    public void setFunc(FuncBean func) {
        this.func = func;
    }

    public List<List<String>> getMotors() {
        return motors;
    }

    public void setMotors(List<List<String>> motors) {
        this.motors = motors;
    }

    public List<NotSupport> getNotSupport() {
        return notSupport;
    }

    public void setNotSupport(List<NotSupport> notSupport) {
        this.notSupport = notSupport;
    }

    public List<SupportMultiply> getSupportMultiply() {
        return supportMultiply;
    }

    public void setSupportMultiply(List<SupportMultiply> supportMultiply) {
        this.supportMultiply = supportMultiply;
    }

    public List<SupportLanPattern> getSupportLanPattern() {
        return supportLanPattern;
    }

    public void setSupportLanPattern(List<SupportLanPattern> supportLanPattern) {
        this.supportLanPattern = supportLanPattern;
    }

    public List<ProgramBean> getProgram() {
        return program;
    }

    public void setProgram(List<ProgramBean> program) {
        this.program = program;
    }

    public List<TvBean> getTv() {
        return tv;
    }

    public void setTv(List<TvBean> tv) {
        this.tv = tv;
    }

    public List<RangeBean> getSupportLEDColor() {
        return supportLEDColor;
    }

    public void setSupportLEDColor(List<RangeBean> supportLEDColor) {
        this.supportLEDColor = supportLEDColor;
    }

    public List<RangeBean> getSupportMotherboradLEDColor() {
        return supportMotherboradLEDColor;
    }

    public void setSupportMotherboradLEDColor(List<RangeBean> supportMotherboradLEDColor) {
        this.supportMotherboradLEDColor = supportMotherboradLEDColor;
    }

    /**
     * Functions the toy type has: vibrate (v, v1-v3), rotate, air pump, suction, thrust, finger, depth.
     */
    public static class FuncBean {
        /**
         * Each flag is a primitive boolean, false until set, so a function missing from the entry
         * reads as not available.
         */
        private boolean v;
        /**
         * v1 to v3 are independent of v; nothing here ties them together, so v can be false while
         * v1 is true.
         */
        private boolean v1;
        private boolean v2;
        private boolean v3;
        private boolean r;
        private boolean p;
        private boolean s;
        private boolean t;
        private boolean f;
        private boolean d;

        public boolean isV() {
            return v;
        }

        public void setV(boolean v) {
            this.v = v;
        }

        public boolean isV1() {
            return v1;
        }

        public void setV1(boolean v1) {
            this.v1 = v1;
        }

        public boolean isV2() {
            return v2;
        }

        public void setV2(boolean v2) {
            this.v2 = v2;
        }

        public boolean isV3() {
            return v3;
        }

        public void setV3(boolean v3) {
            this.v3 = v3;
        }

        public boolean isR() {
            return r;
        }

        public void setR(boolean r) {
            this.r = r;
        }

        public boolean isP() {
            return p;
        }

        public void setP(boolean p) {
            this.p = p;
        }

        public boolean isS() {
            return s;
        }

        public void setS(boolean s) {
            this.s = s;
        }

        public boolean isT() {
            return t;
        }

        public void setT(boolean t) {
            this.t = t;
        }

        public boolean isF() {
            return f;
        }

        public void setF(boolean f) {
            this.f = f;
        }

        public boolean isD() {
            return d;
        }

        public void setD(boolean d) {
            this.d = d;
        }

    }

    /**
     * Firmware range that takes one multi-motor command, and the command's name.
     */
    public static class SupportMultiply {
        /**
         * minv and maxv are ints that default to 0; order stays null until set.
         */
        private int minv;
        private int maxv;
        private String order;

        public int getMinv() {
            return minv;
        }

        public void setMinv(int minv) {
            this.minv = minv;
        }

        public int getMaxv() {
            return maxv;
        }

        public void setMaxv(int maxv) {
            this.maxv = maxv;
        }

        public String getOrder() {
            return order;
        }

        public void setOrder(String order) {
            this.order = order;
        }

    }

    /**
     * Action (at) not supported on a platform (pf) for system versions minv..maxv.
     */
    public static class NotSupport {
        /**
         * All four are strings and may be null. minv and maxv are not checked to be in order, and
         * at and pf are not checked against any list.
         */
        private String at;
        private String pf;
        private String minv;
        private String maxv;

        public String getAt() {
            return at;
        }

        public void setAt(String at) {
            this.at = at;
        }

        public String getPf() {
            return pf;
        }

        public void setPf(String pf) {
            this.pf = pf;
        }

        public String getMinv() {
            return minv;
        }

        public void setMinv(String minv) {
            this.minv = minv;
        }

        public String getMaxv() {
            return maxv;
        }

        public void setMaxv(String maxv) {
            this.maxv = maxv;
        }

    }

    /**
     * Firmware range that supports LAN patterns.
     */
    public static class SupportLanPattern {
        /**
         * Same shape as RangeBean and ProgramBean but a distinct type, so entries can't be moved
         * between those lists without copying the fields.
         */
        private int minv;
        private int maxv;

        public int getMinv() {
            return minv;
        }

        public void setMinv(int minv) {
            this.minv = minv;
        }

        public int getMaxv() {
            return maxv;
        }

        public void setMaxv(int maxv) {
            this.maxv = maxv;
        }

    }

    /**
     * Firmware range that supports programs.
     */
    public static class ProgramBean {
        /**
         * Bounds default to 0 when unset. For example, minv 5 with no maxv gives 5..0, which
         * contains no version under an inclusive test.
         */
        private int minv;
        private int maxv;

        public int getMinv() {
            return minv;
        }

        public void setMinv(int minv) {
            this.minv = minv;
        }

        public int getMaxv() {
            return maxv;
        }

        public void setMaxv(int maxv) {
            this.maxv = maxv;
        }

    }

    /**
     * Generation v of the toy type for a firmware range.
     */
    public static class TvBean {
        /**
         * v stays null until set; minv and maxv default to 0 like the other ranges.
         */
        private int minv;
        private int maxv;
        private String v;

        public int getMinv() {
            return minv;
        }

        public void setMinv(int minv) {
            this.minv = minv;
        }

        public int getMaxv() {
            return maxv;
        }

        public void setMaxv(int maxv) {
            this.maxv = maxv;
        }

        public String getV() {
            return v;
        }

        public void setV(String v) {
            this.v = v;
        }

    }
}
