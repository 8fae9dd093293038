/*
 * Names the client by mac_address and also sends its name. Every value is a string, and one left
 * unset is omitted from the JSON.
 */
package com.syritia.meshapp.http_message;

/**
 * Body of set_blacklist: enable "1" blocks the client, "0" unblocks it.
 */
public class TerminalBlackRequest extends RequestMessage {
    private String name;
    private String mac_address;
    private String enable;

    public void setName(String name) {
        this.name = name;
    }

    public void setMac_address(String mac_address) {
        this.mac_address = mac_address;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }
}
