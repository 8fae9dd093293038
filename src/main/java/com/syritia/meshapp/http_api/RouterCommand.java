package com.syritia.meshapp.http_api;

import com.syritia.meshapp.http_client.FmsAbstractHttpClient;
import com.syritia.meshapp.http_client.FmsHttpCommand;
import com.syritia.meshapp.http_message.RequestMessage;

/**
 * Sends any request body to the router, for the calls that have no command class of their own,
 * and parses the reply into the given class.
 */
public class RouterCommand<T> implements FmsHttpCommand<T> {
    private boolean is_remote;
    private RequestMessage requestData;
    private Class<T> responseClass;

    public void SetRequestData(RequestMessage requestData, boolean is_remote, String accessToken, String method, Class<T> responseClass){
        this.requestData = requestData;
        requestData.setAccess_token(accessToken);
        requestData.setMethod(method);

        this.is_remote = is_remote;
        this.responseClass = responseClass;
    }

    @Override
    public T execute(FmsAbstractHttpClient.FmsCloudRequest client) {
        if(!is_remote) {
            // _cloud_http_
            return client.ReadResponseContent(client.path("/fcloud/1.0/file")
                    .ContentJson().putJson(requestData), responseClass);
        } else {
            // _remote_http_
            return client.ReadResponseContent(client.path("/remotectrl/rctrl/user/client_rctrl_request.do").ContentJson()
                    .postJson(requestData), responseClass);
        }
    }
}
