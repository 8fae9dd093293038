/*
 * Reads a TimeRestartResponse. SetRequestData must run first, because it prepares a message
 * holding only the access token and method and sets is_remote. execute then issues either a GET on
 * the cloud router path or a POST of that message to the remote-control path.
 */
package com.syritia.meshapp.http_api;

import com.syritia.meshapp.http_client.FmsAbstractHttpClient;
import com.syritia.meshapp.http_client.FmsHttpCommand;
import com.syritia.meshapp.http_message.RequestMessage;
import com.syritia.meshapp.http_message.TimeRestartResponse;

public class TimeRestartGet implements FmsHttpCommand<TimeRestartResponse> {
    private boolean is_remote;
    private RequestMessage data;

    public void SetRequestData(boolean is_remote, String accessToken, String method){

        data = new RequestMessage();

        data.setAccess_token(accessToken);
        data.setMethod(method);

        this.is_remote = is_remote;

    }


    @Override
    public TimeRestartResponse execute(FmsAbstractHttpClient.FmsCloudRequest client) {

        // The local branch uses get() and never sends data, so the token and method from
        // SetRequestData reach the server only on the remote route.
        if(!is_remote) {
            // _cloud_http_
            return client.ReadResponseContent(client.path("/fcloud/1.0/router")
                    .ContentJson().get(), TimeRestartResponse.class);

        } else {
            // _remote_http_
            return client.ReadResponseContent(client.path("/remotectrl/rctrl/user/client_rctrl_request.do").ContentJson()
                    .postJson(data), TimeRestartResponse.class);
        }
    }
}
