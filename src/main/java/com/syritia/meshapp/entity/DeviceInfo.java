package com.syritia.meshapp.entity;

/**
 * The router found by discovery. sysEntry is the address every request goes to, "http://host:port".
 */
public class DeviceInfo {
    private String sysEntry;
    private String device_name;
    private String mac_address;

    public DeviceInfo(String sysEntry, String device_name, String mac_address) {
        this.sysEntry = sysEntry;
        this.device_name = device_name;
        this.mac_address = mac_address;
    }

    public String getSysEntry() {
        return sysEntry;
    }

    public void setSysEntry(String sysEntry) {
        this.sysEntry = sysEntry;
    }
}
