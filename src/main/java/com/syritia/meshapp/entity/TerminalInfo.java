package com.syritia.meshapp.entity;

/**
 * One client of the router. The speeds default to "0" kbps, so an empty entry still parses.
 */
public class TerminalInfo {
    private String name;
    private String mac_address;
    private String ip_addr;
    private String node;
    private String rssi;
    private String connect_type;
    private String UpSpeed = "0";
    private String DownSpeed = "0";
    private String ap_name;
    private boolean black;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMac_address() {
        return mac_address;
    }

    public String getIp_addr() {
        return ip_addr;
    }

    public String getNode() {
        return node;
    }

    public String getRssi() {
        return rssi;
    }

    public String getConnect_type() {
        return connect_type;
    }

    public String getUpSpeed() {
        return UpSpeed;
    }

    public void setUpSpeed(String UpSpeed) {
        this.UpSpeed = UpSpeed;
    }

    public String getDownSpeed() {
        return DownSpeed;
    }

    public void setDownSpeed(String DownSpeed) {
        this.DownSpeed = DownSpeed;
    }

    public String getAp_name() {
        return ap_name;
    }

    public void setAp_name(String ap_name) {
        this.ap_name = ap_name;
    }

    public boolean isBlack() {
        return black;
    }
}
