/*
 * Holds the WAN settings read by network_info, every value a string as sent, with network_type
 * telling which mode is live. Because the field names are the JSON keys, ip_address, subnet_mask,
 * default_gateway, dns and dns_b share keys with SetStaticIPRequest. Likewise, is_defined_dns,
 * account, password, defined_dns and defined_dns_b share keys with InternetSetRequest. Only the
 * three _dhcp fields have setters, so a caller can overwrite those after reading while every other
 * value stays exactly as parsed.
 */
package com.syritia.meshapp.http_message;

/**
 * Reply of network_info: network_type "0" PPPoE, "1" or "3" DHCP, "2" static.
 */
public class GetNetworkInfoResponse extends ResponseMessage {
    private String network_type;
    private String account;
    private String password;
    private String is_defined_dns;
    private String defined_dns;
    private String defined_dns_b;
    /**
     * A separate flag and DNS pair from is_defined_dns and defined_dns; these three are the only
     * writable fields in the class.
     */
    private String is_defined_dns_dhcp;
    private String defined_dns_dhcp;
    private String defined_dns_b_dhcp;
    private String ip_address;
    private String subnet_mask;
    private String default_gateway;
    private String dns;
    private String dns_b;
    private String lan_gateway;

    public String getNetwork_type() {
        return network_type;
    }

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }

    public String getIs_defined_dns() {
        return is_defined_dns;
    }

    public String getDefined_dns() {
        return defined_dns;
    }

    public String getDefined_dns_b() {
        return defined_dns_b;
    }

    public String getIs_defined_dns_dhcp() {
        return is_defined_dns_dhcp;
    }

    public void setIs_defined_dns_dhcp(String is_defined_dns_dhcp) {
        this.is_defined_dns_dhcp = is_defined_dns_dhcp;
    }

    public String getDefined_dns_dhcp() {
        return defined_dns_dhcp;
    }

    public void setDefined_dns_dhcp(String defined_dns_dhcp) {
        this.defined_dns_dhcp = defined_dns_dhcp;
    }

    public String getDefined_dns_b_dhcp() {
        return defined_dns_b_dhcp;
    }

    public void setDefined_dns_b_dhcp(String defined_dns_b_dhcp) {
        this.defined_dns_b_dhcp = defined_dns_b_dhcp;
    }

    public String getIp_address() {
        return ip_address;
    }

    public String getSubnet_mask() {
        return subnet_mask;
    }

    public String getDefault_gateway() {
        return default_gateway;
    }

    public String getDns() {
        return dns;
    }

    public String getDns_b() {
        return dns_b;
    }

    public String getLan_gateway() {
        return lan_gateway;
    }
}
