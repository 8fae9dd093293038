/*
 * Sends the signal_24 and signal_5 settings for the node identified by mac, and reads a reply with
 * no body. Call SetRequestData before execute. It builds the JSON body, and its is_remote value
 * picks a PUT to the cloud file path or a POST to the remote-control path.
 */
package com.syritia.meshapp.http_api;

import com.syritia.meshapp.http_client.FmsAbstractHttpClient;
import com.syritia.meshapp.http_client.FmsHttpCommand;
import com.syritia.meshapp.http_message.NoBodyResponse;
import com.syritia.meshapp.http_message.SetWiFiSignalRequest;

public class SetWifiSignal implements FmsHttpCommand<NoBodyResponse> {
    private boolean is_remote;
    private SetWiFiSignalRequest requestData;

    /**
     * Replaces any earlier request, so reusing one instance sends only the values from the latest
     * call.
     */
    public void SetRequestData(String mac, String signal_24, String signal_5, boolean is_remote, String accessToken, String method){
        requestData = new SetWiFiSignalRequest();

        requestData.setMac(mac);
        requestData.setSignal_24(signal_24);
        requestData.setSignal_5(signal_5);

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
