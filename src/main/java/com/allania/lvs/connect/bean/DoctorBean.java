/*
 * Groups a report into three parts: base system info, network info and a list of per-toy entries.
 * Network info nests LocalHttpServeBean for the local http and https serves, and ServeBean, which
 * holds a single status flag, for three other servers. Every nested class is static, so each can
 * be built and filled on its own and then attached through the outer setters. No method computes
 * or checks anything, and parts that were never set stay null.
 */
package com.allania.lvs.connect.bean;

import java.util.List;

public class DoctorBean {

    private BaseInfoBean base_info;
    private NetWorkInfoBean net_work_info;
    /**
     * Null until setToy_info is called. The list is kept by reference, not copied.
     */
    private List<ToyInfoBean> toy_info;

    public BaseInfoBean getBase_info() {
        return base_info;
    }

    public void setBase_info(BaseInfoBean base_info) {
        this.base_info = base_info;
    }

    public NetWorkInfoBean getNet_work_info() {
        return net_work_info;
    }

    public void setNet_work_info(NetWorkInfoBean net_work_info) {
        this.net_work_info = net_work_info;
    }

    public List<ToyInfoBean> getToy_info() {
        return toy_info;
    }

    public void setToy_info(List<ToyInfoBean> toy_info) {
        this.toy_info = toy_info;
    }

    /**
     * Holds system info, system time, a use_proxy flag and version info exactly as given.
     * system_time is a String, so no date parsing happens here.
     */
    public static class BaseInfoBean {

        private String system_info;
        private String system_time;
        private boolean use_proxy;
        private String version_info;

        public String getSystem_info() {
            return system_info;
        }

        public void setSystem_info(String system_info) {
            this.system_info = system_info;
        }

        public String getSystem_time() {
            return system_time;
        }

        public void setSystem_time(String system_time) {
            this.system_time = system_time;
        }

        public boolean isUse_proxy() {
            return use_proxy;
        }

        public void setUse_proxy(boolean use_proxy) {
            this.use_proxy = use_proxy;
        }

        public String getVersion_info() {
            return version_info;
        }

        public void setVersion_info(String version_info) {
            this.version_info = version_info;
        }
    }

    /**
     * Gathers the remote and check IP strings, a trace route text and five server entries. The two
     * local serves share the LocalHttpServeBean type, and the other three share ServeBean.
     */
    public static class NetWorkInfoBean {

        private String remote_ip;
        private String trace_route;
        private String check_ip;
        /**
         * The http and https entries have the same type, so one LocalHttpServeBean instance could
         * be assigned to both; nothing here prevents that.
         */
        private LocalHttpServeBean local_http_serve;
        private LocalHttpServeBean local_https_serve;
        private ServeBean allania_serve;
        private ServeBean wss_serve;
        private ServeBean socketIO_serve;

        public LocalHttpServeBean getLocal_http_serve() {
            return local_http_serve;
        }

        public void setLocal_http_serve(LocalHttpServeBean local_http_serve) {
            this.local_http_serve = local_http_serve;
        }

        public LocalHttpServeBean getLocal_https_serve() {
            return local_https_serve;
        }

        public void setLocal_https_serve(LocalHttpServeBean local_https_serve) {
            this.local_https_serve = local_https_serve;
        }

        public ServeBean getAllania_serve() {
            return allania_serve;
        }

        public void setAllania_serve(ServeBean allania_serve) {
            this.allania_serve = allania_serve;
        }

        public ServeBean getWss_serve() {
            return wss_serve;
        }

        public void setWss_serve(ServeBean wss_serve) {
            this.wss_serve = wss_serve;
        }

        public ServeBean getSocketIO_serve() {
            return socketIO_serve;
        }

        public void setSocketIO_serve(ServeBean socketIO_serve) {
            this.socketIO_serve = socketIO_serve;
        }

        public String getRemote_ip() {
            return remote_ip;
        }

        public void setRemote_ip(String remote_ip) {
            this.remote_ip = remote_ip;
        }


        public String getTrace_route() {
            return trace_route;
        }

        public void setTrace_route(String trace_route) {
            this.trace_route = trace_route;
        }

        public String getCheck_ip() {
            return check_ip;
        }

        public void setCheck_ip(String check_ip) {
            this.check_ip = check_ip;
        }

        /**
         * type and status are booleans and port is a String, so a port such as "8080" is kept as
         * text and is never range-checked.
         */
        public static class LocalHttpServeBean {

            private boolean type;
            private String port;
            private boolean status;
            private String ip;

            public boolean isType() {
                return type;
            }

            public void setType(boolean type) {
                this.type = type;
            }

            public String getPort() {
                return port;
            }

            public void setPort(String port) {
                this.port = port;
            }

            public boolean isStatus() {
                return status;
            }

            public void setStatus(boolean status) {
                this.status = status;
            }

            public String getIp() {
                return ip;
            }

            public void setIp(String ip) {
                this.ip = ip;
            }
        }

        /**
         * Holds only a status flag, which reads false when never set, so a missing check and a
         * failed one look the same.
         */
        public static class ServeBean {

            private boolean status;

            public boolean isStatus() {
                return status;
            }

            public void setStatus(boolean status) {
                this.status = status;
            }
        }
    }

    /**
     * One toy entry with name and address strings, battery, rssi and status ints, and an isSelect
     * flag. The ints are not range-checked, so any int, negatives included, is kept.
     */
    public static class ToyInfoBean {

        private String name;
        private String address;
        private int battery;
        private int rssi;
        private int status;
        /**
         * The field is named isSelect, but its accessors are isSelect() and setSelect(), in the
         * usual style for boolean accessors.
         */
        private boolean isSelect;

        public int getRssi() {
            return rssi;
        }

        public void setRssi(int rssi) {
            this.rssi = rssi;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public int getBattery() {
            return battery;
        }

        public void setBattery(int battery) {
            this.battery = battery;
        }

        public boolean isSelect() {
            return isSelect;
        }

        public void setSelect(boolean select) {
            isSelect = select;
        }
    }
}
