package com.syritia.meshapp.http_message;

/**
 * Body of set_wifi_signal, and of get_wifi_signal with the mac alone.
 */
public class SetWiFiSignalRequest extends RequestMessage {
    private String mac;
    private String signal_24;
    private String signal_5;

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setSignal_24(String signal_24) {
        this.signal_24 = signal_24;
    }

    public void setSignal_5(String signal_5) {
        this.signal_5 = signal_5;
    }
}
