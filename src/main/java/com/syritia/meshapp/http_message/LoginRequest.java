/*
 * Has setters only; the account and password are read out by the JSON serializer under the keys
 * account and password.
 */
package com.syritia.meshapp.http_message;

/**
 * Body of login and admin_passwd_change.
 */
public class LoginRequest extends RequestMessage {
    private String account;
    private String password;

    public void setAccount(String account) {
        this.account = account;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
