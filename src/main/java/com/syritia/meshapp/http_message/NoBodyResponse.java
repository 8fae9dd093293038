package com.syritia.meshapp.http_message;

/**
 * Reply of the calls that return nothing but a status.
 */
public class NoBodyResponse extends ResponseMessage {
}
