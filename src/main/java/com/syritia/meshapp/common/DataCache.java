package com.syritia.meshapp.common;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.syritia.meshapp.R;
import com.syritia.meshapp.entity.DeviceInfo;
import com.syritia.meshapp.entity.TerminalInfo;
import com.syritia.meshapp.entity.UserInfo;
import com.syritia.meshapp.http_message.GetWifiInfoResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * What the screens share while the app runs: the open screens, the session, the router found by
 * discovery and the last lists read from it.
 */
public class DataCache {
    private static DataCache instance;

    private final List<Activity> activities = new ArrayList<Activity>();
    private volatile UserInfo userInfo = new UserInfo(false);
    private volatile UserInfo lastLoginUserInfo;
    private volatile DeviceInfo deviceInfo;
    private List<TerminalInfo> terminalList = new ArrayList<TerminalInfo>();
    private List<TerminalInfo> blackTerminalList = new ArrayList<TerminalInfo>();
    private GetWifiInfoResponse currentWiFi = new GetWifiInfoResponse();

    public static synchronized DataCache getInstance() {
        if (instance == null) {
            instance = new DataCache();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void finishActivity(Activity activity) {
        activities.remove(activity);
        activity.finish();
    }

    /** Also stops the limiter's toast, so it does not outlive the screen. */
    public void finishActivity(Activity activity, EditTextLimit editTextLimit) {
        if (editTextLimit != null) {
            editTextLimit.cancelToast();
        }
        finishActivity(activity);
    }

    /** Closes every screen; the process itself stays. */
    public void exitApp() {
        for (Activity activity : new ArrayList<Activity>(activities)) {
            finishActivity(activity);
        }
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo == null ? new UserInfo(false) : userInfo;
    }

    public boolean isLogin() {
        return userInfo.isLogined();
    }

    /** Only local sessions exist: Login talks to the router itself, never through the cloud. */
    public boolean isRemote() {
        return false;
    }

    public UserInfo getLastLoginUserInfo() {
        return lastLoginUserInfo;
    }

    public void setLastLoginUserInfo(UserInfo lastLoginUserInfo) {
        this.lastLoginUserInfo = lastLoginUserInfo;
    }

    public DeviceInfo getDeviceinfo() {
        return deviceInfo;
    }

    public void setDeviceinfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    /** Ends the session and forgets what was read with it. */
    public void logOut() {
        userInfo = new UserInfo(false);
        terminalList = new ArrayList<TerminalInfo>();
        blackTerminalList = new ArrayList<TerminalInfo>();
        currentWiFi = new GetWifiInfoResponse();
    }

    /** The cached entry itself, so a change to it shows in the lists; null when not cached. */
    public TerminalInfo getTerminal(String mac) {
        for (TerminalInfo terminal : terminalList) {
            if (terminal.getMac_address().equalsIgnoreCase(mac)) {
                return terminal;
            }
        }
        for (TerminalInfo terminal : blackTerminalList) {
            if (terminal.getMac_address().equalsIgnoreCase(mac)) {
                return terminal;
            }
        }
        return null;
    }

    public List<TerminalInfo> getTerminalList() {
        return terminalList;
    }

    public void setTerminalList(List<TerminalInfo> terminalList) {
        this.terminalList = withCustomNames(terminalList);
    }

    public List<TerminalInfo> getBlackTerminalList() {
        return blackTerminalList;
    }

    public void setBlackTerminalList(List<TerminalInfo> blackTerminalList) {
        this.blackTerminalList = withCustomNames(blackTerminalList);
    }

    /** A name the user gave a client (TerminalNameActivity) wins over the router's. */
    private static List<TerminalInfo> withCustomNames(List<TerminalInfo> list) {
        if (list == null) {
            return new ArrayList<TerminalInfo>();
        }
        for (TerminalInfo terminal : list) {
            String name = Database.getInstance().getTerminalName(terminal.getMac_address());
            if (name != null) {
                terminal.setName(name);
            }
        }
        return list;
    }

    public GetWifiInfoResponse getCurrentWiFi() {
        return currentWiFi;
    }

    public void setCurrentWiFi(GetWifiInfoResponse currentWiFi) {
        this.currentWiFi = currentWiFi;
    }

    /** This phone's Wi-Fi MAC address. */
    public String getMac() {
        WifiManager wifiManager = (WifiManager) Application.getInstance().getContext()
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        return info == null ? null : info.getMacAddress();
    }

    public void hideInputMethodManager(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /** Colours a switch green when on, grey when off. */
    public static void setSwitchColor(SwitchCompat switchCompat) {
        int[][] states = new int[][]{{android.R.attr.state_checked}, {}};
        int green = ContextCompat.getColor(switchCompat.getContext(), R.color.sky_green_color);
        DrawableCompat.setTintList(switchCompat.getThumbDrawable(),
                new ColorStateList(states, new int[]{green, 0xFFF1F1F1}));
        DrawableCompat.setTintList(switchCompat.getTrackDrawable(),
                new ColorStateList(states, new int[]{green & 0x80FFFFFF, 0x42000000}));
    }
}
