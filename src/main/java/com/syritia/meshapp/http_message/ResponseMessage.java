package com.syritia.meshapp.http_message;

/**
 * Base of every reply: the HTTP status (set by the client, not read from JSON) and the router's
 * error code, which Constants.getErrorDes turns into a message.
 */
public class ResponseMessage {
    private transient int statusCode;
    private String error_code;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getError_code() {
        return error_code;
    }
}
