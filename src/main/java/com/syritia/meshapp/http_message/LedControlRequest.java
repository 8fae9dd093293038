package com.syritia.meshapp.http_message;

/**
 * Body of led_control: close_led "1" turns the lights off, "0" on.
 */
public class LedControlRequest extends RequestMessage {
    private String close_led;

    public void setClose_led(String close_led) {
        this.close_led = close_led;
    }
}
