/*
 * Sends the wifi_config settings under the same seven keys GetWifiInfoResponse reads, so every
 * value read maps directly onto one field here. MeshManager.setWifi receives all seven as separate
 * strings in that same order. A field left null is omitted from the JSON.
 */
package com.syritia.meshapp.http_message;

/**
 * Body of wifi_config.
 */
public class SetWifiRequest extends RequestMessage {
    private String name24g;
    private String password24g;
    private String disable_wifi_24;
    private String name5g;
    private String password5g;
    private String disable_wifi_5;
    private String prefer_5g;

    public void setName24g(String name24g) {
        this.name24g = name24g;
    }

    public void setPassword24g(String password24g) {
        this.password24g = password24g;
    }

    public void setDisable_wifi_24(String disable_wifi_24) {
        this.disable_wifi_24 = disable_wifi_24;
    }

    public void setName5g(String name5g) {
        this.name5g = name5g;
    }

    public void setPassword5g(String password5g) {
        this.password5g = password5g;
    }

    public void setDisable_wifi_5(String disable_wifi_5) {
        this.disable_wifi_5 = disable_wifi_5;
    }

    public void setPrefer_5g(String prefer_5g) {
        this.prefer_5g = prefer_5g;
    }
}
