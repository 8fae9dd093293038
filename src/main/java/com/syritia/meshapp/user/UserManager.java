/*
 * Sends the admin account's requests to the router through one FmsHttpClient. Login builds a
 * request without a token and wraps it, so that a 200 reply stores the access token in DataCache
 * and saves the account for DiscoveryService to reuse. Logout and the password change then send
 * that token with the remote flag from DataCache, so they need a session first.
 */
package com.syritia.meshapp.user;

import android.os.Handler;

import com.syritia.meshapp.common.Application;
import com.syritia.meshapp.common.Constants;
import com.syritia.meshapp.common.DataCache;
import com.syritia.meshapp.entity.UserInfo;
import com.syritia.meshapp.http_api.RouterCommand;
import com.syritia.meshapp.http_client.FmsAbstractHttpClient;
import com.syritia.meshapp.http_client.FmsHttpClient;
import com.syritia.meshapp.http_client.FmsHttpCommand;
import com.syritia.meshapp.http_message.LoginRequest;
import com.syritia.meshapp.http_message.LoginResponse;
import com.syritia.meshapp.http_message.NoBodyResponse;
import com.syritia.meshapp.http_message.RequestMessage;

import java.net.HttpURLConnection;

/**
 * The router's admin account: login, logout and its change. Replies are posted like MeshManager's.
 */
public class UserManager {
    /**
     * Codes passed to send with the handler for login and the password change; logout passes 0 and
     * no handler.
     */
    public static final int LOGIN = 10;
    public static final int ADMIN_PASSWORD_CHANGE = 12;

    private final FmsHttpClient client = new FmsHttpClient();

    /** On success the session is in DataCache and the account is kept for the next start. */
    public boolean login(Handler handler, final String account, final String password) {
        LoginRequest request = new LoginRequest();
        request.setAccount(account);
        request.setPassword(password);
        final RouterCommand<LoginResponse> command = new RouterCommand<LoginResponse>();
        // No remote flag and no token, because the token only exists once this reply arrives.
        command.SetRequestData(request, false, null, Constants.METHOD_LOGIN, LoginResponse.class);
        // The wrapper runs the command itself, so the session is cached before the response is
        // returned to send.
        return client.send(new FmsHttpCommand<LoginResponse>() {
            @Override
            public LoginResponse execute(FmsAbstractHttpClient.FmsCloudRequest cloudRequest) {
                LoginResponse response = command.execute(cloudRequest);
                if (response != null && response.getStatusCode() == HttpURLConnection.HTTP_OK) {
                    DataCache.getInstance().setUserInfo(new UserInfo(true, account, password, response.getAccess_token()));
                    // The saved copy carries no token; DiscoveryService reads only its account and
                    // password.
                    Application.getInstance().saveLastLoginUser(new UserInfo(false, account, password, null));
                }
                return response;
            }
        }, handler, LOGIN);
    }

    /** Tells the router the session ends; the reply is not awaited. */
    public void logout() {
        RouterCommand<NoBodyResponse> command = new RouterCommand<NoBodyResponse>();
        // Reads the token of the current session, so a session must already be in DataCache, as it
        // must for adminPasswordChange.
        command.SetRequestData(new RequestMessage(), DataCache.getInstance().isRemote(),
                DataCache.getInstance().getUserInfo().getAccess_token(), Constants.METHOD_LOGOUT, NoBodyResponse.class);
        client.send(command, null, 0);
    }

    /** An empty user name or password leaves that one unchanged. */
    public boolean adminPasswordChange(Handler handler, String userName, String password) {
        LoginRequest request = new LoginRequest();
        request.setAccount(userName);
        request.setPassword(password);
        RouterCommand<NoBodyResponse> command = new RouterCommand<NoBodyResponse>();
        command.SetRequestData(request, DataCache.getInstance().isRemote(),
                DataCache.getInstance().getUserInfo().getAccess_token(), Constants.METHOD_ADMIN_PASSWORD_CHANGE, NoBodyResponse.class);
        return client.send(command, handler, ADMIN_PASSWORD_CHANGE);
    }
}
