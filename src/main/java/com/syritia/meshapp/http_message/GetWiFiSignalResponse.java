/*
 * Holds one node's level for each band, as asked for by mac in MeshManager.getWiFiSignal; the keys
 * equal SetWiFiSignalRequest's level fields.
 */
package com.syritia.meshapp.http_message;

/**
 * Reply of get_wifi_signal: "0" high, "1" middle, "2" low.
 */
public class GetWiFiSignalResponse extends ResponseMessage {
    private String signal_24;
    private String signal_5;

    public String getSignal_24() {
        return signal_24;
    }

    public String getSignal_5() {
        return signal_5;
    }
}
