package com.syritia.meshapp.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;

import com.syritia.meshapp.entity.UserInfo;
import com.syritia.meshapp.service.DiscoveryService;

/**
 * The app's settings (SharedPreferences "config"): where the router is and who logged in last.
 */
public class Application {
    private static Application instance;

    private Context context;
    private String routerEntry;

    public static synchronized Application getInstance() {
        if (instance == null) {
            instance = new Application();
        }
        return instance;
    }

    /**
     * The router entry is the setting router_entry ("http://host:port") or, without it, the Wi-Fi
     * gateway on Constants.ROUTER_PORT.
     */
    public void loadConfig(Context context) {
        this.context = context.getApplicationContext();
        SharedPreferences config = getConfig();
        routerEntry = config.getString("router_entry", null);
        if (routerEntry == null) {
            WifiManager wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
            int gateway = wifiManager.getDhcpInfo().gateway;
            routerEntry = "http://" + (gateway & 0xFF) + "." + (gateway >> 8 & 0xFF) + "."
                    + (gateway >> 16 & 0xFF) + "." + (gateway >> 24 & 0xFF) + ":" + Constants.ROUTER_PORT;
        }
        String account = config.getString("last_account", null);
        if (account != null) {
            DataCache.getInstance().setLastLoginUserInfo(
                    new UserInfo(false, account, config.getString("last_password", null), null));
        }
    }

    /** Starts looking for the router. */
    public void init() {
        DiscoveryService.getInstance().onConnectionOpened();
    }

    public Context getContext() {
        return context;
    }

    public String getRouterEntry() {
        return routerEntry;
    }

    /** Remembers the account for the next start's automatic login. */
    public void saveLastLoginUser(UserInfo user) {
        DataCache.getInstance().setLastLoginUserInfo(user);
        getConfig().edit().putString("last_account", user.getAccount())
                .putString("last_password", user.getPassword()).apply();
    }

    private SharedPreferences getConfig() {
        return context.getSharedPreferences("config", Context.MODE_PRIVATE);
    }
}
