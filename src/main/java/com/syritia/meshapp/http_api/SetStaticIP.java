/*
 * Sends an IP configuration made of ip_address, subnet_mask, default_gateway, dns and dns_b as one
 * JSON body and reads the reply as an InternetSetResponse. SetRequestData must run before execute,
 * because it builds the body and sets is_remote, and execute uses that flag to choose its route. A
 * local call goes out as a PUT to the cloud file path. A remote call goes out as a POST to the
 * remote-control path.
 */
package com.syritia.meshapp.http_api;

import com.syritia.meshapp.http_client.FmsAbstractHttpClient;
import com.syritia.meshapp.http_client.FmsHttpCommand;
import com.syritia.meshapp.http_message.InternetSetResponse;
import com.syritia.meshapp.http_message.SetStaticIPRequest;

public class SetStaticIP implements FmsHttpCommand<InternetSetResponse> {
    private boolean is_remote;
    private SetStaticIPRequest requestData;

    /**
     * Each call builds a new request object, so values from an earlier call do not carry over.
     * Every value is passed through as a string without checks.
     */
    public void SetRequestData(String default_gateway, String dns, String dns_b, String ip_address, String subnet_mask, boolean is_remote, String accessToken, String method){
        requestData = new SetStaticIPRequest();

        requestData.setDefault_gateway(default_gateway);
        requestData.setDns(dns);
        requestData.setIp_address(ip_address);
        requestData.setSubnet_mask(subnet_mask);
        requestData.setDns_b(dns_b);

        requestData.setAccess_token(accessToken);
        requestData.setMethod(method);

        this.is_remote = is_remote;

    }


    @Override
    public InternetSetResponse execute(FmsAbstractHttpClient.FmsCloudRequest client) {
        if(!is_remote) {
            // _cloud_htt
            return client.ReadResponseContent(client.path("/fcloud/1.0/file")
                    .ContentJson().putJson(requestData), InternetSetResponse.class);
        } else {
            // remote_http
            return client.ReadResponseContent(client.path("/remotectrl/rctrl/user/client_rctrl_request.do").ContentJson()
                    .postJson(requestData), InternetSetResponse.class);
        }
    }
}
