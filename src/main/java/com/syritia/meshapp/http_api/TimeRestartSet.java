/*
 * Writes a restart schedule made of start_h, start_m, repeat_day and enable_restart, and reads a
 * body-less reply. SetRequestData builds the JSON body and sets is_remote before execute. Unlike
 * the other set commands, both routes here send a POST, one to the cloud router path and one to
 * the remote-control path.
 */
package com.syritia.meshapp.http_api;

import com.syritia.meshapp.http_client.FmsAbstractHttpClient;
import com.syritia.meshapp.http_client.FmsHttpCommand;
import com.syritia.meshapp.http_message.NoBodyResponse;
import com.syritia.meshapp.http_message.TimeRestartRequest;

public class TimeRestartSet implements FmsHttpCommand<NoBodyResponse> {
    private boolean is_remote;
    private TimeRestartRequest data;

    /**
     * The argument order differs from the sibling commands: is_remote, token and method come
     * first, then the schedule strings.
     */
    public void SetRequestData(boolean is_remote, String accessToken, String method, String start_h, String start_m, String repeat_day, String enable_restart){

        data = new TimeRestartRequest();

        data.setAccess_token(accessToken);
        data.setMethod(method);
        this.is_remote = is_remote;

        data.setStart_h(start_h);
        data.setStart_m(start_m);
        data.setRepeat_day(repeat_day);
        data.setEnable_restart(enable_restart);


    }

    @Override
    public NoBodyResponse execute(FmsAbstractHttpClient.FmsCloudRequest client) {
        // The local branch uses POST, not PUT, and targets the router path rather than the file
        // path.
        if(!is_remote) {

            return client.ReadResponseContent(client.path("/fcloud/1.0/router")
                    .ContentJson().postJson(data), NoBodyResponse.class);
        } else {

            return client.ReadResponseContent(client.path("/remotectrl/rctrl/user/client_rctrl_request.do").ContentJson()
                    .postJson(data), NoBodyResponse.class);
        }
    }
}
