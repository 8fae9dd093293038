/*
 * The token comes from the parsed reply; there is no setter.
 */
package com.syritia.meshapp.http_message;

/**
 * Reply of login.
 */
public class LoginResponse extends ResponseMessage {
    private String access_token;

    public String getAccess_token() {
        return access_token;
    }
}
