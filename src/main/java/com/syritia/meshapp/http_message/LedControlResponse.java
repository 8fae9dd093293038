package com.syritia.meshapp.http_message;

/**
 * Reply of led_control: the state now set, "0" lights on.
 */
public class LedControlResponse extends ResponseMessage {
    private String close_led;

    public String getClose_led() {
        return close_led;
    }
}
