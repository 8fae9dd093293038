package com.syritia.meshapp.http_message;

/**
 * Reply of get_led_status: "1" lights off.
 */
public class GetLedStatusResponse extends ResponseMessage {
    private String led_status;

    public String getLed_status() {
        return led_status;
    }
}
