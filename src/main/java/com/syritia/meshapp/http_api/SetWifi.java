/*
 * Sets both Wi-Fi bands, the 24 and 5 name, password and disable groups, plus the prefer_5g flag,
 * in one JSON command, and reads a reply with no body. SetRequestData must be called first. It
 * replaces the request object and records is_remote. execute sends that body as a PUT to the cloud
 * file path or as a POST to the remote-control path.
 */
package com.syritia.meshapp.http_api;

import com.syritia.meshapp.http_client.FmsAbstractHttpClient;
import com.syritia.meshapp.http_client.FmsHttpCommand;
import com.syritia.meshapp.http_message.NoBodyResponse;
import com.syritia.meshapp.http_message.SetWifiRequest;

public class SetWifi implements FmsHttpCommand<NoBodyResponse> {
    private boolean is_remote;
    private SetWifiRequest requestData;

    /**
     * All ten values are stored as given, flags included as strings, so the caller must supply
     * complete values for both bands. Any field left null is passed on as null.
     */
    public void SetRequestData(String name24g, String password24g, String disable_wifi_24, String name5g, String password5g, String disable_wifi_5, String prefer_5g, boolean is_remote, String accessToken, String method){
        requestData = new SetWifiRequest();

        requestData.setName24g(name24g);
        requestData.setPassword24g(password24g);
        requestData.setDisable_wifi_24(disable_wifi_24);

        requestData.setName5g(name5g);
        requestData.setPassword5g(password5g);
        requestData.setDisable_wifi_5(disable_wifi_5);

        requestData.setPrefer_5g(prefer_5g);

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
