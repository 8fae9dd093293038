/*
 * Mirrors GetVisitorWiFiResponse key for key, so a guest setting read from the router and then
 * edited can be copied onto this body field for field. The fields form two like groups, suffix 24
 * and suffix 5, each with a name, a password, a disable flag and an on_duration. All values are
 * strings, and a field left null is omitted from the JSON rather than sent empty.
 */
package com.syritia.meshapp.http_message;

/**
 * Body of set_visitor_wifi.
 */
public class SetVisitorWifiRequest extends RequestMessage {
    private String name24g;
    private String password24g;
    private String disable_wifi_24;
    private String on_duration_24;
    private String name5g;
    private String password5g;
    private String disable_wifi_5;
    private String on_duration_5;

    public void setName24g(String name24g) {
        this.name24g = name24g;
    }

    public void setPassword24g(String password24g) {
        this.password24g = password24g;
    }

    public void setDisable_wifi_24(String disable_wifi_24) {
        this.disable_wifi_24 = disable_wifi_24;
    }

    public void setOn_duration_24(String on_duration_24) {
        this.on_duration_24 = on_duration_24;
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

    public void setOn_duration_5(String on_duration_5) {
        this.on_duration_5 = on_duration_5;
    }
}
