/*
 * Carries the five static WAN values. Its keys equal the same-named fields of
 * GetNetworkInfoResponse, so a static setup that has been read maps field for field onto this
 * body. Any field left null is omitted.
 */
package com.syritia.meshapp.http_message;

/**
 * Body of staticip_config.
 */
public class SetStaticIPRequest extends RequestMessage {
    private String default_gateway;
    private String dns;
    private String ip_address;
    private String subnet_mask;
    private String dns_b;

    public void setDefault_gateway(String default_gateway) {
        this.default_gateway = default_gateway;
    }

    public void setDns(String dns) {
        this.dns = dns;
    }

    public void setIp_address(String ip_address) {
        this.ip_address = ip_address;
    }

    public void setSubnet_mask(String subnet_mask) {
        this.subnet_mask = subnet_mask;
    }

    public void setDns_b(String dns_b) {
        this.dns_b = dns_b;
    }
}
