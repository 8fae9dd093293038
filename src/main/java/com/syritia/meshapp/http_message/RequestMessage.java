package com.syritia.meshapp.http_message;

/**
 * Base of every request body: the session token and the method the router runs.
 * The JSON keys are the field names; null fields are left out.
 */
public class RequestMessage {
    private String access_token;
    private String method;

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public void setMethod(String method) {
        this.method = method;
    }
}
