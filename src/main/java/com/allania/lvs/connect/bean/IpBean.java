/*
 * Holds the outcome of an IP address lookup: a success flag, the address text, and flags for IPv6,
 * loopback and link-local. The one-flag constructor leaves the address null and every
 * classification flag false, so callers should check isGetIpSuccess before reading the rest.
 */
package com.allania.lvs.connect.bean;

public class IpBean {

    private String ipAddress;

    private boolean getIpSuccess;

    private boolean isIpv6;

    private boolean isLinkLocalAddress;

    private boolean isLoopbackAddress;

    /**
     * Builds a result with only the success flag; passing false stands for a failed lookup.
     */
    public IpBean(boolean getIpSuccess) {
        this.getIpSuccess = getIpSuccess;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setGetIpSuccess(boolean getIpSuccess) {
        this.getIpSuccess = getIpSuccess;
    }

    public boolean isGetIpSuccess() {
        return getIpSuccess;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public boolean isIpv6() {
        return isIpv6;
    }

    public void setIpv6(boolean ipv6) {
        isIpv6 = ipv6;
    }

    public boolean isLinkLocalAddress() {
        return isLinkLocalAddress;
    }

    public void setLinkLocalAddress(boolean linkLocalAddress) {
        isLinkLocalAddress = linkLocalAddress;
    }

    public boolean isLoopbackAddress() {
        return isLoopbackAddress;
    }

    public void setLoopbackAddress(boolean loopbackAddress) {
        isLoopbackAddress = loopbackAddress;
    }

    /**
     * Sets success to true without looking at the address, so even a null address reads as a
     * success.
     */
    public IpBean(String ipAddress, boolean isIpv6, boolean isLoopbackAddress, boolean isLinkLocalAddress) {
        this.getIpSuccess = true;
        this.ipAddress = ipAddress;
        this.isIpv6 = isIpv6;
        this.isLoopbackAddress = isLoopbackAddress;
        this.isLinkLocalAddress = isLinkLocalAddress;
    }
}
