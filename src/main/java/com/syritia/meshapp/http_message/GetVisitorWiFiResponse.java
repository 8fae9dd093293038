/*
 * Carries the guest network settings both ways: it is parsed from get_visitor_wifi, changed
 * through its setters, and then passed whole to MeshManager.setVisitorWiFi. Its eight keys equal
 * SetVisitorWifiRequest's one for one, so values read can be copied straight across. The fields
 * form two like groups, suffix 24 and suffix 5, each with a name, a password, a disable flag and
 * an on_duration. All values stay strings as the router sends them.
 */
package com.syritia.meshapp.http_message;

/**
 * Reply of get_visitor_wifi, also the values GuestWiFiSet sends back.
 */
public class GetVisitorWiFiResponse extends ResponseMessage {
    private String name24g;
    private String password24g;
    private String disable_wifi_24;
    private String on_duration_24;
    private String name5g;
    private String password5g;
    private String disable_wifi_5;
    private String on_duration_5;

    public String getName24g() {
        return name24g;
    }

    public void setName24g(String name24g) {
        this.name24g = name24g;
    }

    public String getPassword24g() {
        return password24g;
    }

    public void setPassword24g(String password24g) {
        this.password24g = password24g;
    }

    public String getDisable_wifi_24() {
        return disable_wifi_24;
    }

    public void setDisable_wifi_24(String disable_wifi_24) {
        this.disable_wifi_24 = disable_wifi_24;
    }

    public String getOn_duration_24() {
        return on_duration_24;
    }

    public void setOn_duration_24(String on_duration_24) {
        this.on_duration_24 = on_duration_24;
    }

    public String getName5g() {
        return name5g;
    }

    public void setName5g(String name5g) {
        this.name5g = name5g;
    }

    public String getPassword5g() {
        return password5g;
    }

    public void setPassword5g(String password5g) {
        this.password5g = password5g;
    }

    public String getDisable_wifi_5() {
        return disable_wifi_5;
    }

    public void setDisable_wifi_5(String disable_wifi_5) {
        this.disable_wifi_5 = disable_wifi_5;
    }

    public String getOn_duration_5() {
        return on_duration_5;
    }

    public void setOn_duration_5(String on_duration_5) {
        this.on_duration_5 = on_duration_5;
    }
}
