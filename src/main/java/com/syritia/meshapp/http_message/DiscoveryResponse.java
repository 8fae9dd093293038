package com.syritia.meshapp.http_message;

/**
 * Reply of discovery: the router that answers at the entry.
 */
public class DiscoveryResponse extends ResponseMessage {
    private String device_name;
    private String mac_address;

    public String getDevice_name() {
        return device_name;
    }

    public String getMac_address() {
        return mac_address;
    }
}
