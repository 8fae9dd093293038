package com.syritia.meshapp.http_message;

/**
 * Reply of dial_config, dynamicip_config and staticip_config.
 */
public class InternetSetResponse extends ResponseMessage {
}
