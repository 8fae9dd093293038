/*
 * Turns a connection change into a router lookup. The entry is read on the calling thread, and a
 * discovery request is then sent to it on a new thread. A 200 reply is cached in DataCache as the
 * device's entry, name and MAC. If an earlier login was saved and no session is open, UserManager
 * logs that account in again.
 */
package com.syritia.meshapp.service;

import com.syritia.meshapp.common.Application;
import com.syritia.meshapp.common.Constants;
import com.syritia.meshapp.common.DataCache;
import com.syritia.meshapp.entity.DeviceInfo;
import com.syritia.meshapp.entity.UserInfo;
import com.syritia.meshapp.http_api.RouterCommand;
import com.syritia.meshapp.http_client.FmsAbstractHttpClient;
import com.syritia.meshapp.http_message.DiscoveryResponse;
import com.syritia.meshapp.http_message.RequestMessage;
import com.syritia.meshapp.user.UserManager;

import java.net.HttpURLConnection;

/**
 * Finds the router at the configured entry and, when a user logged in before, logs in again.
 */
public class DiscoveryService {
    private static DiscoveryService instance;

    /**
     * Synchronized so that two threads calling it first at the same time still share one lazily
     * created instance.
     */
    public static synchronized DiscoveryService getInstance() {
        if (instance == null) {
            instance = new DiscoveryService();
        }
        return instance;
    }

    /** Asks the entry for the router, on a background thread. */
    public void onConnectionOpened() {
        final String entry = Application.getInstance().getRouterEntry();
        // Without a configured entry there is nowhere to ask, so no thread is started.
        if (entry == null) {
            return;
        }
        // A new thread for each call, because discover waits for the HTTP reply.
        new Thread(new Runnable() {
            @Override
            public void run() {
                discover(entry);
            }
        }).start();
    }

    private void discover(String entry) {
        RouterCommand<DiscoveryResponse> command = new RouterCommand<DiscoveryResponse>();
        command.SetRequestData(new RequestMessage(), false, null, Constants.METHOD_DISCOVERY, DiscoveryResponse.class);
        DiscoveryResponse response = command.execute(new FmsAbstractHttpClient.FmsCloudRequest(entry));
        // A missing or non-200 reply leaves DataCache as it was, so no login is tried.
        if (response == null || response.getStatusCode() != HttpURLConnection.HTTP_OK) {
            return;
        }
        DataCache dataCache = DataCache.getInstance();
        dataCache.setDeviceinfo(new DeviceInfo(entry, response.getDevice_name(), response.getMac_address()));
        UserInfo lastUser = dataCache.getLastLoginUserInfo();
        // Runs only when an earlier login saved an account and DataCache has no session; no
        // handler is passed for the reply.
        if (lastUser != null && !dataCache.isLogin()) {
            new UserManager().login(null, lastUser.getAccount(), lastUser.getPassword());
        }
    }
}
