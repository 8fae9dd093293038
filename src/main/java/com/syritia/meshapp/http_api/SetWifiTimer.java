/*
 * Sends one Wi-Fi timer: the enable flag, start and end times in start_h/start_m and end_h/end_m,
 * and repeat_day. The reply is read as a body-less response. SetRequestData builds the JSON body
 * and records is_remote. execute sends the body as a PUT to the cloud file path when local, or as
 * a POST to the remote-control path.
 */
package com.syritia.meshapp.http_api;

import com.syritia.meshapp.http_client.FmsAbstractHttpClient;
import com.syritia.meshapp.http_client.FmsHttpCommand;
import com.syritia.meshapp.http_message.NoBodyResponse;
import com.syritia.meshapp.http_message.SetWiFiTimerRequest;

public class SetWifiTimer implements FmsHttpCommand<NoBodyResponse> {
    private boolean is_remote;
    private SetWiFiTimerRequest requestData;

    /**
     * Time parts and repeat_day stay as strings with no range or order check. An end before the
     * start is sent unchanged.
     */
    public void SetRequestData(String enable, String start_h, String start_m, String end_h, String end_m, String repeat_day, boolean is_remote, String accessToken, String method){
        requestData = new SetWiFiTimerRequest();
        requestData.setEnable(enable);

        requestData.setStart_h(start_h);
        requestData.setStart_m(start_m);

        requestData.setEnd_h(end_h);
        requestData.setEnd_m(end_m);

        requestData.setRepeat_day(repeat_day);

        requestData.setAccess_token(accessToken);
        requestData.setMethod(method);

        this.is_remote = is_remote;

    }


    @Override
    public NoBodyResponse execute(FmsAbstractHttpClient.FmsCloudRequest client) {
        // Both branches send the same body. Only the HTTP verb and the path differ.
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
