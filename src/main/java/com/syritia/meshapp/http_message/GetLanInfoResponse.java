/*
 * Holds the router's LAN address and DHCP pool as read, every value a string as sent. The key
 * names equal LanSetRequest's, so a lan_info reply can fill a lan_config body field for field.
 */
package com.syritia.meshapp.http_message;

/**
 * Reply of lan_info.
 */
public class GetLanInfoResponse extends ResponseMessage {
    private String ip_address;
    private String dhcp_start;
    private String dhcp_end;
    private String dhcp_lease;
    private String dhcp_enable;

    public String getIp_address() {
        return ip_address;
    }

    public String getDhcp_start() {
        return dhcp_start;
    }

    public String getDhcp_end() {
        return dhcp_end;
    }

    public String getDhcp_lease() {
        return dhcp_lease;
    }

    public String getDhcp_enable() {
        return dhcp_enable;
    }
}
