/*
 * Sends a terminal entry (name, mac_address and an enable string) as a JSON command and reads a
 * reply with no body. SetRequestData must run first to build the body and set is_remote. execute
 * sends a PUT to the cloud file path or a POST to the remote-control path.
 */
package com.syritia.meshapp.http_api;

import com.syritia.meshapp.http_client.FmsAbstractHttpClient;
import com.syritia.meshapp.http_client.FmsHttpCommand;
import com.syritia.meshapp.http_message.NoBodyResponse;
import com.syritia.meshapp.http_message.TerminalBlackRequest;

public class TerminalSetBlackList implements FmsHttpCommand<NoBodyResponse> {
    private boolean is_remote;
    private TerminalBlackRequest requestData;

    /**
     * Values go into the body unchanged. The format of mac_address and the values allowed for
     * enable are not checked here. Each call replaces the earlier request.
     */
    public void SetRequestData(String name, String mac_address, String enable, boolean is_remote, String accessToken, String method){
        requestData = new TerminalBlackRequest();
        requestData.setName(name);
        requestData.setMac_address(mac_address);
        requestData.setEnable(enable);
        requestData.setAccess_token(accessToken);
        requestData.setMethod(method);

        this.is_remote = is_remote;

    }


    @Override
    public NoBodyResponse execute(FmsAbstractHttpClient.FmsCloudRequest client) {
        if(!is_remote) {
            // _cloud_http_
            return client.ReadResponseContent(client.path("/fcloud/1.0/file")
                    .ContentJson().putJson(requestData), NoBodyResponse.class);
        } else {
            // _remote_http_
            return client.ReadResponseContent(client.path("/remotectrl/rctrl/user/client_rctrl_request.do").ContentJson()
                    .postJson(requestData), NoBodyResponse.class);
        }
    }
}
