/*
 * Writes the visitor Wi-Fi settings, the name24g and name5g groups, to the device and expects a
 * reply with no body. SetRequestData fills the request from a visitor Wi-Fi read response and
 * records is_remote. execute then sends the same JSON body either as a PUT to the cloud file path
 * or as a POST to the remote-control path.
 */
package com.syritia.meshapp.http_api;

import com.syritia.meshapp.http_client.FmsAbstractHttpClient;
import com.syritia.meshapp.http_client.FmsHttpCommand;
import com.syritia.meshapp.http_message.GetVisitorWiFiResponse;
import com.syritia.meshapp.http_message.NoBodyResponse;
import com.syritia.meshapp.http_message.SetVisitorWifiRequest;

public class SetVisitorWifi implements FmsHttpCommand<NoBodyResponse> {
    private boolean is_remote;
    private SetVisitorWifiRequest requestData;

    /**
     * Copies four fields per band straight from visitorWifiRspData (name, password, disable flag
     * and on_duration), so that object must be non-null. A null argument throws
     * NullPointerException at the first getter. The access token and method come from the
     * arguments, not from the response.
     */
    public void SetRequestData(GetVisitorWiFiResponse visitorWifiRspData, boolean is_remote, String accessToken, String method ){
        requestData = new SetVisitorWifiRequest();

        requestData.setName24g(visitorWifiRspData.getName24g());
        requestData.setPassword24g(visitorWifiRspData.getPassword24g());
        requestData.setDisable_wifi_24(visitorWifiRspData.getDisable_wifi_24());
        requestData.setOn_duration_24(visitorWifiRspData.getOn_duration_24());

        requestData.setName5g(visitorWifiRspData.getName5g());
        requestData.setPassword5g(visitorWifiRspData.getPassword5g());
        requestData.setDisable_wifi_5(visitorWifiRspData.getDisable_wifi_5());
        requestData.setOn_duration_5(visitorWifiRspData.getOn_duration_5());

        requestData.setAccess_token(accessToken);
        requestData.setMethod(method);

        this.is_remote = is_remote;

    }


    @Override
    public NoBodyResponse execute(FmsAbstractHttpClient.FmsCloudRequest client) {
        // is_remote keeps its default of false until SetRequestData runs, so an unprepared command
        // takes the local branch.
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
