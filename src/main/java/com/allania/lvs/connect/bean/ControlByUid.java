/*
 * Holds a reply made of a result flag, a message, an int code and a list of DataBean records. Each
 * record carries id strings, a mode, several flags, timing numbers, a shortUrl and a cuids list.
 * The class has only accessors, and nothing here checks or derives a value. Anything that was
 * never set stays null, false or 0, so readers must guard for that, above all for data.
 */
package com.allania.lvs.connect.bean;

import java.util.List;

public class ControlByUid {

    private boolean result;
    private String message;
    private int code;
    /**
     * Null until setData is called. The setter keeps the given list by reference, so later changes
     * made through getData show up in this object.
     */
    private List<DataBean> data;

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * One record of the data list. It is static, so it can be created without a ControlByUid
     * instance.
     */
    public static class DataBean {

        private String id;
        private String uid;
        private String tid;
        private String mode;
        /**
         * Declared as Object, so any value shape is kept as it is given. Callers must check its
         * runtime type before casting.
         */
        private Object muid;
        /**
         * Primitive flags and numbers default to false and 0 when never set, so an unset value
         * can't be told apart from a real false or zero.
         */
        private boolean loaded;
        private boolean controlling;
        private boolean sync;
        private boolean allow2way;
        /**
         * Held as a long, unlike the int fields expire and leftControlTime, so values above the
         * int maximum of 2147483647 fit without overflow.
         */
        private long createTime;
        private int expire;
        /**
         * Also typed Object, so its type depends on what was stored. It sits apart from the int
         * expire field, and nothing keeps the two consistent.
         */
        private Object expireDate;
        private String shortUrl;
        private boolean countTimeImmediately;
        private boolean startTimer;
        private int leftControlTime;
        /**
         * Wildcard list: elements come back only as Object, and the setter accepts a list of any
         * element type.
         */
        private List<?> cuids;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getTid() {
            return tid;
        }

        public void setTid(String tid) {
            this.tid = tid;
        }

        public String getMode() {
            return mode;
        }

        public void setMode(String mode) {
            this.mode = mode;
        }

        public Object getMuid() {
            return muid;
        }

        public void setMuid(Object muid) {
            this.muid = muid;
        }

        public boolean isLoaded() {
            return loaded;
        }

        public void setLoaded(boolean loaded) {
            this.loaded = loaded;
        }

        public boolean isControlling() {
            return controlling;
        }

        public void setControlling(boolean controlling) {
            this.controlling = controlling;
        }

        public boolean isSync() {
            return sync;
        }

        public void setSync(boolean sync) {
            this.sync = sync;
        }

        public boolean isAllow2way() {
            return allow2way;
        }

        public void setAllow2way(boolean allow2way) {
            this.allow2way = allow2way;
        }

        public long getCreateTime() {
            return createTime;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public int getExpire() {
            return expire;
        }

        public void setExpire(int expire) {
            this.expire = expire;
        }

        public Object getExpireDate() {
            return expireDate;
        }

        public void setExpireDate(Object expireDate) {
            this.expireDate = expireDate;
        }

        public String getShortUrl() {
            return shortUrl;
        }

        public void setShortUrl(String shortUrl) {
            this.shortUrl = shortUrl;
        }

        public boolean isCountTimeImmediately() {
            return countTimeImmediately;
        }

        public void setCountTimeImmediately(boolean countTimeImmediately) {
            this.countTimeImmediately = countTimeImmediately;
        }

        public boolean isStartTimer() {
            return startTimer;
        }

        public void setStartTimer(boolean startTimer) {
            this.startTimer = startTimer;
        }

        public int getLeftControlTime() {
            return leftControlTime;
        }

        public void setLeftControlTime(int leftControlTime) {
            this.leftControlTime = leftControlTime;
        }

        public List<?> getCuids() {
            return cuids;
        }

        public void setCuids(List<?> cuids) {
            this.cuids = cuids;
        }
    }
}
