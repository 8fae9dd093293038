/*
 * Sends the UpSpeed and DownSpeed limits for the terminal identified by mac_address, and reads a
 * reply with no body. SetRequestData builds the body and records is_remote, and it must be called
 * before execute. execute uses PUT on the cloud file path or POST on the remote-control path.
 */
package com.syritia.meshapp.http_api;

import com.syritia.meshapp.http_client.FmsAbstractHttpClient;
import com.syritia.meshapp.http_client.FmsHttpCommand;
import com.syritia.meshapp.http_message.NoBodyResponse;
import com.syritia.meshapp.http_message.TerminalQosRequest;

public class TerminalSetQos implements FmsHttpCommand<NoBodyResponse> {
    private boolean is_remote;
    private TerminalQosRequest requestData;

    /**
     * Speeds are strings and are not converted or bounds-checked. Each call builds a new request
     * object.
     */
    public void SetRequestData(String mac_address, String UpSpeed, String DownSpeed, boolean is_remote, String accessToken, String method){
        requestData = new TerminalQosRequest();
        requestData.setMac_address(mac_address);
        requestData.setUpSpeed(UpSpeed);
        requestData.setDownSpeed(DownSpeed);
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
