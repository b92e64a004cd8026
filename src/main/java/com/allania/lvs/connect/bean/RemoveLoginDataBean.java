package com.allania.lvs.connect.bean;

/**
 * One account that was logged in on another device: its user type, user name, that device's name
 * and the login time.
 */
public class RemoveLoginDataBean {
    private String userType;
    private String userName;
    private String deviceName;
    private String loginTime;

    public RemoveLoginDataBean(String userType, String userName, String deviceName, String loginTime) {
        this.userType = userType;
        this.userName = userName;
        this.deviceName = deviceName;
        this.loginTime = loginTime;
    }

    public String getUserType() {
        return userType;
    }

    public String getUserName() {
        return userName;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getLoginTime() {
        return loginTime;
    }
}
