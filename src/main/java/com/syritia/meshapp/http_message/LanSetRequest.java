/*
 * Filled field by field by MeshManager.setLanConfig, whose reply is a NoBodyResponse. The keys
 * equal GetLanInfoResponse's, so values read from lan_info can be sent back as they are; a field
 * left unset is omitted.
 */
package com.syritia.meshapp.http_message;

/**
 * Body of lan_config.
 */
public class LanSetRequest extends RequestMessage {
    private String ip_address;
    private String dhcp_enable;
    private String dhcp_start;
    private String dhcp_end;
    private String dhcp_lease;

    public void setIp_address(String ip_address) {
        this.ip_address = ip_address;
    }

    public void setDhcp_enable(String dhcp_enable) {
        this.dhcp_enable = dhcp_enable;
    }

    public void setDhcp_start(String dhcp_start) {
        this.dhcp_start = dhcp_start;
    }

    public void setDhcp_end(String dhcp_end) {
        this.dhcp_end = dhcp_end;
    }

    public void setDhcp_lease(String dhcp_lease) {
        this.dhcp_lease = dhcp_lease;
    }
}
