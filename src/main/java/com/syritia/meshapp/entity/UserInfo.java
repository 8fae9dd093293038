package com.syritia.meshapp.entity;

/**
 * The router account of this session. new UserInfo(false) is the logged-out user; the last-login
 * user keeps account and password for the next automatic login.
 */
public class UserInfo {
    private boolean logined;
    private String account;
    private String password;
    private String access_token;

    public UserInfo(boolean logined) {
        this.logined = logined;
    }

    public UserInfo(boolean logined, String account, String password, String access_token) {
        this.logined = logined;
        this.account = account;
        this.password = password;
        this.access_token = access_token;
    }

    public boolean isLogined() {
        return logined;
    }

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }

    public String getAccess_token() {
        return access_token;
    }
}
