/*
 * Since the field names are the JSON keys, UpSpeed and DownSpeed must keep their capitals; a
 * rename would change what the router receives.
 */
package com.syritia.meshapp.http_message;

/**
 * Body of set_terminal_qos, speeds in kbps.
 */
public class TerminalQosRequest extends RequestMessage {
    private String mac_address;
    private String UpSpeed;
    private String DownSpeed;

    public void setMac_address(String mac_address) {
        this.mac_address = mac_address;
    }

    public void setUpSpeed(String UpSpeed) {
        this.UpSpeed = UpSpeed;
    }

    public void setDownSpeed(String DownSpeed) {
        this.DownSpeed = DownSpeed;
    }
}
