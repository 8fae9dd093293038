/*
 * Sends a single enable_wifi value, together with the access token and method, as a JSON command
 * and reads a reply with no body. SetRequestData must come before execute. Its is_remote argument
 * decides whether execute sends a PUT to the cloud file path or a POST to the remote-control path.
 */
package com.syritia.meshapp.http_api;

import com.syritia.meshapp.http_client.FmsAbstractHttpClient;
import com.syritia.meshapp.http_client.FmsHttpCommand;
import com.syritia.meshapp.http_message.NoBodyResponse;
import com.syritia.meshapp.http_message.SetWiFiTimerEnableRequest;

public class SetWifiTimerEnable implements FmsHttpCommand<NoBodyResponse> {
    private boolean is_remote;
    private SetWiFiTimerEnableRequest requestData;

    /**
     * Builds a new request each time, so a later call fully replaces the earlier one.
     */
    public void SetRequestData(String enable_wifi, boolean is_remote, String accessToken, String method){
        requestData = new SetWiFiTimerEnableRequest();
        requestData.setEnable_wifi(enable_wifi);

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
