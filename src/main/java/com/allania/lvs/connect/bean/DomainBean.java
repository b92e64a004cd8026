/*
 * Holds an ip string, an isIpv6 flag and an optional list of IpBean entries.
 */
package com.allania.lvs.connect.bean;

import java.util.List;

public class DomainBean {
    private String ip;
    private boolean isIpv6;
    private List<IpBean> ipBeanList;

    /**
     * Single-argument form: isIpv6 starts as false and ipBeanList as null, so callers must set
     * both later if they need them.
     */
    public DomainBean(String ip) {
        this.ip = ip;
        this.isIpv6 = false;
        this.ipBeanList = null;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public boolean isIpv6() {
        return isIpv6;
    }

    public void setIpv6(boolean ipv6) {
        isIpv6 = ipv6;
    }

    public List<IpBean> getIpBeanList() {
        return ipBeanList;
    }

    public void setIpBeanList(List<IpBean> ipBeanList) {
        this.ipBeanList = ipBeanList;
    }

    /**
     * Full form. The list is stored by reference, not copied.
     */
    public DomainBean(String ip, boolean isIpv6, List<IpBean> ipBeanList) {
        this.ipBeanList = ipBeanList;
        this.ip = ip;
        this.isIpv6 = isIpv6;
    }
}
