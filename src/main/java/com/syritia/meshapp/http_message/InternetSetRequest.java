/*
 * One body serves both PPPoE and DHCP. setDial fills all five fields, while setDynamicIP sets only
 * the DNS flag and pair, so account and password stay null and are left out of the JSON.
 */
package com.syritia.meshapp.http_message;

/**
 * Body of dial_config and dynamicip_config.
 */
public class InternetSetRequest extends RequestMessage {
    private String is_defined_dns;
    private String account;
    private String password;
    private String defined_dns;
    private String defined_dns_b;

    public void setIs_defined_dns(String is_defined_dns) {
        this.is_defined_dns = is_defined_dns;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setDefined_dns(String defined_dns) {
        this.defined_dns = defined_dns;
    }

    public void setDefined_dns_b(String defined_dns_b) {
        this.defined_dns_b = defined_dns_b;
    }
}
