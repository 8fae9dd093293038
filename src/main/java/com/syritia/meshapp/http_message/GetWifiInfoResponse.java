/*
 * Holds the Wi-Fi settings as read. On HTTP 200, MeshManager.getWifiInfo hands this reply object
 * to DataCache as the current Wi-Fi. Its seven keys equal SetWifiRequest's, so each read value
 * maps to one wifi_config field.
 */
package com.syritia.meshapp.http_message;

/**
 * Reply of wifi_info.
 */
public class GetWifiInfoResponse extends ResponseMessage {
    private String name24g;
    private String password24g;
    private String disable_wifi_24;
    private String name5g;
    private String password5g;
    private String disable_wifi_5;
    private String prefer_5g;

    public String getName24g() {
        return name24g;
    }

    public String getPassword24g() {
        return password24g;
    }

    public String getDisable_wifi_24() {
        return disable_wifi_24;
    }

    public String getName5g() {
        return name5g;
    }

    public String getPassword5g() {
        return password5g;
    }

    public String getDisable_wifi_5() {
        return disable_wifi_5;
    }

    public String getPrefer_5g() {
        return prefer_5g;
    }
}
