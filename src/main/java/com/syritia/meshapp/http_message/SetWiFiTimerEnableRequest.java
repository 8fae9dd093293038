/*
 * Sends one switch under the key enable_wifi, the same key GetWiFiTimerResponse reads.
 */
package com.syritia.meshapp.http_message;

/**
 * Body of wifi_timer_enable_set.
 */
public class SetWiFiTimerEnableRequest extends RequestMessage {
    private String enable_wifi;

    public void setEnable_wifi(String enable_wifi) {
        this.enable_wifi = enable_wifi;
    }
}
