/*
 * Sends a Wi-Fi timer entry command whose body is filled by one of three SetRequestData overloads.
 * One takes a schedule without id, one takes the id plus enable and the schedule, and one takes
 * only the id. The last call made decides the body. execute then sends it as a PUT to the cloud
 * file path or as a POST to the remote-control path, and the reply is read as a body-less
 * response.
 */
package com.syritia.meshapp.http_api;

import com.syritia.meshapp.http_client.FmsAbstractHttpClient;
import com.syritia.meshapp.http_client.FmsHttpCommand;
import com.syritia.meshapp.http_message.NoBodyResponse;
import com.syritia.meshapp.http_message.SetWiFiTimerItemRequest;

public class SetWifiTimerItem implements FmsHttpCommand<NoBodyResponse> {
    private boolean is_remote;
    private SetWiFiTimerItemRequest requestData;

    /**
     * Sets no id and no enable, so those fields stay at whatever a new SetWiFiTimerItemRequest
     * holds. The action the receiver takes comes from method.
     */
    public void SetRequestData(String start_h, String start_m, String end_h, String end_m, String repeat_day, boolean is_remote, String accessToken, String method){
        requestData = new SetWiFiTimerItemRequest();

        requestData.setStart_h(start_h);
        requestData.setStart_m(start_m);

        requestData.setEnd_h(end_h);
        requestData.setEnd_m(end_m);

        requestData.setRepeat_day(repeat_day);

        requestData.setAccess_token(accessToken);
        requestData.setMethod(method);

        this.is_remote = is_remote;

    }

    /**
     * The fullest form fills every timer field plus the id, for when a known entry is written in
     * full.
     */
    public void SetRequestData(String id, String enable, String start_h, String start_m, String end_h, String end_m, String repeat_day, boolean is_remote, String accessToken, String method){
        requestData = new SetWiFiTimerItemRequest();
        requestData.setId(id);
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

    /**
     * Fills only the id besides token and method. The schedule fields keep their new-object
     * defaults, because this call builds a fresh request too.
     */
    public void SetRequestData(String id, boolean is_remote, String accessToken, String method){
        requestData = new SetWiFiTimerItemRequest();
        requestData.setId(id);

        requestData.setAccess_token(accessToken);
        requestData.setMethod(method);

        this.is_remote = is_remote;

    }


    @Override
    public NoBodyResponse execute(FmsAbstractHttpClient.FmsCloudRequest client) {
        // The route depends only on is_remote from the last SetRequestData call, not on which
        // overload built the body.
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
