/*
 * Holds a response with an int code, a result flag, a message and an Entity payload. Entity maps a
 * country code and nine feature codes to VersionEntity values. Each VersionEntity holds a status
 * int and three minimum-version strings. Both nested classes are inner (non-static), so creating
 * one needs an enclosing FeaturesBean instance.
 */
package com.allania.lvs.connect.bean;

public class FeaturesBean {
    private int code;
    private boolean result;
    private String message;
    /**
     * Entity is an inner class, so a data value is bound to the FeaturesBean that created it.
     */
    private Entity data;

    public int getCode() {
        return this.code;
    }

    public boolean isResult() {
        return this.result;
    }

    public String getMessage() {
        return this.message;
    }

    public Entity getData() {
        return this.data;
    }

    public void setCode(int c) {
        this.code = c;
    }

    public void setResult(boolean r) {
        this.result = r;
    }

    public void setMessage(String m) {
        this.message = m;
    }

    public void setData(Entity d) {
        this.data = d;
    }

    // Field names match the feature codes in the server response.
    public class Entity{
        private String countryCode;

        /**
         * Each code field stays null when it was never set, so callers must null-check it before
         * reading status or versions.
         */
        private VersionEntity A0001;
        private VersionEntity A0002;
        private VersionEntity A0003;
        private VersionEntity A0004;
        private VersionEntity A0005;
        /**
         * There is no A0006 field, so a value under that code has no place to go in this class.
         */
        private VersionEntity A0007;
        private VersionEntity A0008;
        private VersionEntity C0001;
        private VersionEntity L0003;

        public VersionEntity getA0001() {
            return A0001;
        }

        public VersionEntity getA0002() {
            return A0002;
        }

        public VersionEntity getA0003() {
            return A0003;
        }

        public VersionEntity getA0004() {
            return A0004;
        }

        public VersionEntity getA0005() {
            return A0005;
        }

        public VersionEntity getA0007() {
            return A0007;
        }

        public VersionEntity getA0008() {
            return A0008;
        }

        public VersionEntity getC0001() {
            return C0001;
        }

        public String getCountryCode() {
            return countryCode;
        }

        public VersionEntity getL0003() {
            return L0003;
        }

        public void setA0001(VersionEntity entity) {
            A0001 = entity;
        }

        public void setA0002(VersionEntity entity) {
            A0002 = entity;
        }

        public void setA0003(VersionEntity entity) {
            A0003 = entity;
        }

        public void setA0004(VersionEntity entity) {
            A0004 = entity;
        }

        public void setA0005(VersionEntity entity) {
            A0005 = entity;
        }

        public void setA0007(VersionEntity entity) {
            A0007 = entity;
        }

        public void setA0008(VersionEntity entity) {
            A0008 = entity;
        }

        public void setC0001(VersionEntity entity) {
            C0001 = entity;
        }

        public void setCountryCode(String countryCode) {
            this.countryCode = countryCode;
        }

        public void setL0003(VersionEntity entity) {
            L0003 = entity;
        }
    }

    /**
     * An inner class like Entity: its instances belong to a FeaturesBean, so building one directly
     * takes outerBean.new VersionEntity().
     */
    public class VersionEntity{
        /**
         * The explicit 0 matches the int default. status stays 0 unless setStatus is called.
         */
        private int status = 0;

        /**
         * The minimum-version values are Strings, so comparing them needs parsing elsewhere;
         * nothing here compares them.
         */
        private String minAsv;

        private String minIsv;

        private String minPsv;

        public String getMinAsv() {
            return minAsv;
        }

        public String getMinIsv() {
            return minIsv;
        }

        public String getMinPsv() {
            return minPsv;
        }

        public int getStatus() {
            return status;
        }

        public void setMinAsv(String minAsv) {
            this.minAsv = minAsv;
        }

        public void setMinIsv(String minIsv) {
            this.minIsv = minIsv;
        }

        public void setMinPsv(String minPsv) {
            this.minPsv = minPsv;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }

}
