/*
 * Holds two string-keyed maps: error maps keys to strings, and order maps keys to OrderBean
 * entries, each with a command, a toy, a path and four integer lists. Every member is a plain
 * getter or setter, so nothing is checked or copied. The maps and lists passed to setters are the
 * same objects the getters return, and every field stays null until it is set.
 */
package com.allania.lvs.connect.bean;

import java.util.List;
import java.util.Map;

public class LoadOrder {

    private Map<String,String> error;
    private Map<String, OrderBean> order;

    public Map<String, String> getError() {
        return error;
    }

    public Map<String, OrderBean> getOrder() {
        return order;
    }

    public void setError(Map<String, String> error) {
        this.error = error;
    }

    public void setOrder(Map<String, OrderBean> order) {
        this.order = order;
    }

    /**
     * Being static, an OrderBean can be created without any LoadOrder instance.
     */
    public static class OrderBean {

        private String cmd;
        private String toy;
        private String path;
        /**
         * air, time, range and rotate are separate lists; nothing here keeps their lengths equal
         * or checks their values.
         */
        private List<Integer> air;
        private List<Integer> time;
        private List<Integer> range;
        private List<Integer> rotate;

        public List<Integer> getAir() {
            return air;
        }

        public String getCmd() {
            return cmd;
        }

        public String getPath() {
            return path;
        }

        public List<Integer> getRange() {
            return range;
        }

        public List<Integer> getRotate() {
            return rotate;
        }

        public List<Integer> getTime() {
            return time;
        }

        public String getToy() {
            return toy;
        }

        public void setAir(List<Integer> air) {
            this.air = air;
        }

        public void setCmd(String cmd) {
            this.cmd = cmd;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public void setRange(List<Integer> range) {
            this.range = range;
        }

        public void setRotate(List<Integer> rotate) {
            this.rotate = rotate;
        }


        public void setTime(List<Integer> time) {
            this.time = time;
        }

        public void setToy(String toy) {
            this.toy = toy;
        }
    }
}
