/*
 * Builds one router call per public method and hands it to a shared FmsHttpClient, whose base
 * address comes from DataCache's device info. Every command reads the remote flag and the session
 * token from DataCache while it is being built, so both must already be set. Most calls use the
 * generic command helper or a dedicated command class. getMeshInfo, getTerminalList,
 * getTerminalBlackList and getWifiInfo wrap their command so that, on HTTP 200, the reply is
 * written into DataCache before it is returned for posting. Each method uses its own what code,
 * and a screen's handler must switch on that same number.
 */
package com.syritia.meshapp.mesh;

import android.os.Handler;

import com.syritia.meshapp.common.Constants;
import com.syritia.meshapp.common.DataCache;
import com.syritia.meshapp.http_api.RouterCommand;
import com.syritia.meshapp.http_api.SetStaticIP;
import com.syritia.meshapp.http_api.SetVisitorWifi;
import com.syritia.meshapp.http_api.SetWifi;
import com.syritia.meshapp.http_api.SetWifiSignal;
import com.syritia.meshapp.http_api.SetWifiTimer;
import com.syritia.meshapp.http_api.SetWifiTimerEnable;
import com.syritia.meshapp.http_api.SetWifiTimerItem;
import com.syritia.meshapp.http_api.TerminalSetBlackList;
import com.syritia.meshapp.http_api.TerminalSetQos;
import com.syritia.meshapp.http_api.TimeRestartGet;
import com.syritia.meshapp.http_api.TimeRestartSet;
import com.syritia.meshapp.http_client.FmsAbstractHttpClient;
import com.syritia.meshapp.http_client.FmsHttpClient;
import com.syritia.meshapp.http_client.FmsHttpCommand;
import com.syritia.meshapp.http_message.CurrentMeshTopResponse;
import com.syritia.meshapp.http_message.GetLanInfoResponse;
import com.syritia.meshapp.http_message.GetLedStatusResponse;
import com.syritia.meshapp.http_message.GetNetworkInfoResponse;
import com.syritia.meshapp.http_message.GetVisitorWiFiResponse;
import com.syritia.meshapp.http_message.GetWiFiSignalResponse;
import com.syritia.meshapp.http_message.GetWiFiTimerResponse;
import com.syritia.meshapp.http_message.GetWifiInfoResponse;
import com.syritia.meshapp.http_message.InternetSetRequest;
import com.syritia.meshapp.http_message.InternetSetResponse;
import com.syritia.meshapp.http_message.LanSetRequest;
import com.syritia.meshapp.http_message.LedControlRequest;
import com.syritia.meshapp.http_message.LedControlResponse;
import com.syritia.meshapp.http_message.MeshInfoResponse;
import com.syritia.meshapp.http_message.MeshRequest;
import com.syritia.meshapp.http_message.NoBodyResponse;
import com.syritia.meshapp.http_message.RequestMessage;
import com.syritia.meshapp.http_message.ResponseMessage;
import com.syritia.meshapp.http_message.SetWiFiSignalRequest;
import com.syritia.meshapp.http_message.TerminalListResponse;

import java.net.HttpURLConnection;

/**
 * The router's settings and mesh calls. Each method returns false, sending nothing, when no router
 * is known; otherwise it queues the call and later posts Message(what, reply) to the handler, reply
 * null on failure. The what codes are the ones the screens' handlers wait for.
 */
public class MeshManager {
    /**
     * A single client per manager. Its getBaseUrl reads DataCache each time and keeps no address
     * of its own, so a newly found router is used without building a new manager.
     */
    private final FmsHttpClient client = new FmsHttpClient();

    /**
     * Read anew for every command, so a change between local and remote access applies only to
     * commands built after it.
     */
    private static boolean isRemote() {
        return DataCache.getInstance().isRemote();
    }

    /**
     * Dereferences getUserInfo() without a check, so user info must be in DataCache before any
     * method here runs. The token is taken when the command is built, not when it runs.
     */
    private static String token() {
        return DataCache.getInstance().getUserInfo().getAccess_token();
    }

    /**
     * Only an HTTP 200 reply counts. A null reply (the call or the parse failed) or any other
     * status gives false. The router's error_code is not examined here and is left to the handler.
     */
    private static boolean isOk(ResponseMessage response) {
        return response != null && response.getStatusCode() == HttpURLConnection.HTTP_OK;
    }

    /** A call without a command class of its own. */
    private <T> RouterCommand<T> command(RequestMessage request, String method, Class<T> responseClass) {
        RouterCommand<T> command = new RouterCommand<T>();
        // The caller fills the body's own fields before this; the method name, remote flag, token
        // and reply class go in alongside.
        command.SetRequestData(request, isRemote(), token(), method, responseClass);
        return command;
    }

    /**
     * Sets mac_address only; every other field stays null, and so is left out of the JSON, until a
     * caller sets it.
     */
    private static MeshRequest meshRequest(String mac) {
        MeshRequest request = new MeshRequest();
        request.setMac_address(mac);
        return request;
    }

    public boolean getCurrentMeshTop(Handler handler) {
        // The topology reply is posted as is; nothing is cached.
        return client.send(command(new RequestMessage(), Constants.METHOD_CURRENT_MESH_TOP, CurrentMeshTopResponse.class), handler, 101);
    }

    /** The node's own clients are kept as the terminal list, for TerminalManager opened from the node. */
    public boolean getMeshInfo(Handler handler, String mac) {
        // Built here on the calling thread, so the remote flag and token are fixed now, before the
        // wrapped call runs.
        final RouterCommand<MeshInfoResponse> command = command(meshRequest(mac), Constants.METHOD_MESH_INFO, MeshInfoResponse.class);
        return client.send(new FmsHttpCommand<MeshInfoResponse>() {
            @Override
            public MeshInfoResponse execute(FmsAbstractHttpClient.FmsCloudRequest cloudRequest) {
                // Runs the real call inside the wrapper so the cache can be updated before the
                // reply is handed back for posting.
                MeshInfoResponse response = command.execute(cloudRequest);
                if (isOk(response)) {
                    // Overwrites the same terminal list that getTerminalList fills; whichever
                    // reply is stored last is what DataCache holds.
                    DataCache.getInstance().setTerminalList(response.getList());
                }
                return response;
            }
        }, handler, 55);
    }

    /** An empty deviceName, role or backhaul leaves that value unchanged. */
    public boolean modifyMesh(Handler handler, String mac, String deviceName, String role, String backhaul) {
        MeshRequest request = meshRequest(mac);
        // Passing null instead of "" drops the key from the JSON instead of sending the no-change
        // value.
        request.setDevice_name(deviceName);
        request.setRole(role);
        request.setBackhaul(backhaul);
        return client.send(command(request, Constants.METHOD_MESH_MODIFY, NoBodyResponse.class), handler, 57);
    }

    /** isOff "1" removes an offline node, "0" makes an online node leave the mesh. */
    public boolean deleteMesh(Handler handler, String mac, String isOff) {
        MeshRequest request = meshRequest(mac);
        // For example, deleteMesh(h, mac, "1") sends mac_address plus is_off "1", while
        // device_name, role, backhaul and sn stay null and unsent.
        request.setIs_off(isOff);
        return client.send(command(request, Constants.METHOD_MESH_DELETE, NoBodyResponse.class), handler, 90);
    }

    public boolean addMesh(Handler handler, String sn) {
        // Starts from a bare MeshRequest rather than meshRequest(mac), because a node being added
        // is named by sn only.
        MeshRequest request = new MeshRequest();
        request.setSn(sn);
        return client.send(command(request, Constants.METHOD_MESH_ADD, NoBodyResponse.class), handler, 88);
    }

    /** The list is kept in DataCache before the screen hears of it; a failure keeps the old one. */
    public boolean getTerminalList(Handler handler) {
        final RouterCommand<TerminalListResponse> command = command(new RequestMessage(), Constants.METHOD_TERMINAL_LIST, TerminalListResponse.class);
        return client.send(new FmsHttpCommand<TerminalListResponse>() {
            @Override
            public TerminalListResponse execute(FmsAbstractHttpClient.FmsCloudRequest cloudRequest) {
                TerminalListResponse response = command.execute(cloudRequest);
                if (isOk(response)) {
                    // Also replaces any list getMeshInfo stored for a single node.
                    DataCache.getInstance().setTerminalList(response.getList());
                }
                return response;
            }
        }, handler, 51);
    }

    public boolean getTerminalBlackList(Handler handler) {
        // Same reply type as getTerminalList but stored in the separate black-list slot, so the
        // two lists never overwrite each other.
        final RouterCommand<TerminalListResponse> command = command(new RequestMessage(), Constants.METHOD_GET_BLACK_LIST, TerminalListResponse.class);
        return client.send(new FmsHttpCommand<TerminalListResponse>() {
            @Override
            public TerminalListResponse execute(FmsAbstractHttpClient.FmsCloudRequest cloudRequest) {
                TerminalListResponse response = command.execute(cloudRequest);
                if (isOk(response)) {
                    // Stored only on HTTP 200; on any failure the previous black list stays.
                    DataCache.getInstance().setBlackTerminalList(response.getList());
                }
                return response;
            }
        }, handler, 308);
    }

    /** isBlack "1" blocks the client, "0" unblocks it. */
    public boolean setBlackList(Handler handler, String name, String mac, String isBlack) {
        TerminalSetBlackList command = new TerminalSetBlackList();
        // Uses a dedicated command class that takes the three values directly instead of a request
        // object.
        command.SetRequestData(name, mac, isBlack, isRemote(), token(), Constants.METHOD_SET_BLACK_LIST);
        return client.send(command, handler, 310);
    }

    public boolean setTerminalQos(Handler handler, String mac, String upSpeed, String downSpeed) {
        TerminalSetQos command = new TerminalSetQos();
        // Speeds go as strings in kbps: for example, upSpeed "512" asks for 512 kbps up, sent
        // under the key UpSpeed.
        command.SetRequestData(mac, upSpeed, downSpeed, isRemote(), token(), Constants.METHOD_SET_TERMINAL_QOS);
        return client.send(command, handler, 318);
    }

    public boolean getLedStatus(Handler handler) {
        // A reply led_status of "1" means lights off, the same value ledControl sends as closeLed
        // to turn them off.
        return client.send(command(new RequestMessage(), Constants.METHOD_GET_LED_STATUS, GetLedStatusResponse.class), handler, 316);
    }

    /** closeLed "1" turns the lights off, "0" on. */
    public boolean ledControl(Handler handler, String closeLed) {
        LedControlRequest request = new LedControlRequest();
        request.setClose_led(closeLed);
        // The reply reports the state now set, so the screen can show it without a follow-up
        // getLedStatus.
        return client.send(command(request, Constants.METHOD_LED_CONTROL, LedControlResponse.class), handler, 86);
    }

    /** A read Wi-Fi setting is kept as DataCache's current Wi-Fi, which WiFiSet compares against. */
    public boolean getWifiInfo(Handler handler) {
        final RouterCommand<GetWifiInfoResponse> command = command(new RequestMessage(), Constants.METHOD_GET_WIFI_INFO, GetWifiInfoResponse.class);
        return client.send(new FmsHttpCommand<GetWifiInfoResponse>() {
            @Override
            public GetWifiInfoResponse execute(FmsAbstractHttpClient.FmsCloudRequest cloudRequest) {
                GetWifiInfoResponse response = command.execute(cloudRequest);
                if (isOk(response)) {
                    // Hands the whole reply object to DataCache; only HTTP 200 replies are stored.
                    DataCache.getInstance().setCurrentWiFi(response);
                }
                return response;
            }
        }, handler, 35);
    }

    public boolean setWifi(Handler handler, String name24g, String password24g, String disable_wifi_24,
                           String name5g, String password5g, String disable_wifi_5, String prefer_5g) {
        SetWifi command = new SetWifi();
        // The seven values are passed as separate strings, in the same order as
        // GetWifiInfoResponse's fields.
        command.SetRequestData(name24g, password24g, disable_wifi_24, name5g, password5g, disable_wifi_5, prefer_5g,
                isRemote(), token(), Constants.METHOD_WIFI_CONFIG);
        return client.send(command, handler, 41);
    }

    public boolean getWiFiSignal(Handler handler, String mac) {
        // get_wifi_signal reuses the set body with only mac filled; both level fields stay null
        // and are left out.
        SetWiFiSignalRequest request = new SetWiFiSignalRequest();
        request.setMac(mac);
        return client.send(command(request, Constants.METHOD_GET_WiFi_SIGNAL_MODE, GetWiFiSignalResponse.class), handler, 72);
    }

    public boolean setWiFiSignal(Handler handler, String mac, String signal_24, String signal_5) {
        SetWifiSignal command = new SetWifiSignal();
        // Each level is "0", "1" or "2", as GetWiFiSignalResponse describes, and applies to the
        // node named by mac.
        command.SetRequestData(mac, signal_24, signal_5, isRemote(), token(), Constants.METHOD_SET_WiFi_SIGNAL_MODE);
        return client.send(command, handler, 74);
    }

    public boolean getWiFiTimer(Handler handler) {
        // Nothing is cached; the handler gets the switch and the entry list directly.
        return client.send(command(new RequestMessage(), Constants.METHOD_GET_WIFI_TIMER, GetWiFiTimerResponse.class), handler, 78);
    }

    public boolean setWiFiTimerEnable(Handler handler, String enable) {
        SetWifiTimerEnable command = new SetWifiTimerEnable();
        // Switches the timer feature as a whole under enable_wifi, apart from each entry's own
        // enable.
        command.SetRequestData(enable, isRemote(), token(), Constants.METHOD_SET_WIFI_TIMER_ENABLE);
        return client.send(command, handler, 82);
    }

    public boolean addWiFiTimerItem(Handler handler, String enable, String start_h, String start_m,
                                    String end_h, String end_m, String repeat_day) {
        SetWifiTimer command = new SetWifiTimer();
        // Builds an entry without an id; modify and delete are the calls that take one.
        command.SetRequestData(enable, start_h, start_m, end_h, end_m, repeat_day, isRemote(), token(),
                Constants.METHOD_ADD_WIFI_TIMER_ITEM);
        return client.send(command, handler, 76);
    }

    public boolean modifyWiFiTimerItem(Handler handler, String id, String enable, String start_h, String start_m,
                                       String end_h, String end_m, String repeat_day) {
        SetWifiTimerItem command = new SetWifiTimerItem();
        // The same fields as add, plus the id that names the entry to change.
        command.SetRequestData(id, enable, start_h, start_m, end_h, end_m, repeat_day, isRemote(), token(),
                Constants.METHOD_MODIFY_WIFI_TIMER_ITEM);
        return client.send(command, handler, 84);
    }

    public boolean deleteWiFiTimerItem(Handler handler, String id) {
        SetWifiTimerItem command = new SetWifiTimerItem();
        // The shorter SetRequestData overload takes only the id and no timer fields.
        command.SetRequestData(id, isRemote(), token(), Constants.METHOD_DELETE_WIFI_TIMER_ENABLE);
        return client.send(command, handler, 80);
    }

    public boolean getVisitorWiFi(Handler handler) {
        // The reply object is what setVisitorWiFi can later take back after the screen edits it.
        return client.send(command(new RequestMessage(), Constants.METHOD_GET_VISITOR_WIFI, GetVisitorWiFiResponse.class), handler, 302);
    }

    public boolean setVisitorWiFi(Handler handler, GetVisitorWiFiResponse visitorWiFi) {
        SetVisitorWifi command = new SetVisitorWifi();
        // The whole object supplies the values; its setters let the screen change fields before
        // this call.
        command.SetRequestData(visitorWiFi, isRemote(), token(), Constants.METHOD_SET_VISITOR_WIFI);
        return client.send(command, handler, 304);
    }

    public boolean getRestartTimeInfo(Handler handler) {
        TimeRestartGet command = new TimeRestartGet();
        command.SetRequestData(isRemote(), token(), Constants.METHOD_GET_TIME_RESTART_INFO);
        return client.send(command, handler, 314);
    }

    public boolean setRestartTime(Handler handler, String start_h, String start_m, String repeat_day, String enable_restart) {
        TimeRestartSet command = new TimeRestartSet();
        // Unlike the other commands, this SetRequestData takes the remote flag, token and method
        // first and the schedule values after them.
        command.SetRequestData(isRemote(), token(), Constants.METHOD_SET_TIME_RESTART, start_h, start_m, repeat_day, enable_restart);
        return client.send(command, handler, 312);
    }

    public boolean getNetworkInfo(Handler handler) {
        // network_type in the reply tells which of setDial, setDynamicIP or setStaticIP matches
        // the current setup.
        return client.send(command(new RequestMessage(), Constants.METHOD_GET_NETWORK_INFO, GetNetworkInfoResponse.class), handler, 37);
    }

    /** PPPoE; the DNS values are null when is_defined_dns is "0". */
    public boolean setDial(Handler handler, String is_defined_dns, String account, String password,
                           String defined_dns, String defined_dns_b) {
        InternetSetRequest request = new InternetSetRequest();
        request.setIs_defined_dns(is_defined_dns);
        request.setAccount(account);
        request.setPassword(password);
        request.setDefined_dns(defined_dns);
        request.setDefined_dns_b(defined_dns_b);
        // For example, is_defined_dns "0" with null DNS values leaves defined_dns and
        // defined_dns_b out, so only the flag, account and password go as fields.
        return client.send(command(request, Constants.METHOD_DIAL_CONFIG, InternetSetResponse.class), handler, 39);
    }

    /** DHCP; the DNS values are null when is_defined_dns is "0". */
    public boolean setDynamicIP(Handler handler, String is_defined_dns, String defined_dns, String defined_dns_b) {
        // account and password are never set here, so they stay null and are left out.
        InternetSetRequest request = new InternetSetRequest();
        request.setIs_defined_dns(is_defined_dns);
        request.setDefined_dns(defined_dns);
        request.setDefined_dns_b(defined_dns_b);
        return client.send(command(request, Constants.METHOD_DYNAMICIP_CONFIG, InternetSetResponse.class), handler, 43);
    }

    public boolean setStaticIP(Handler handler, String default_gateway, String dns, String dns_b,
                               String ip_address, String subnet_mask) {
        SetStaticIP command = new SetStaticIP();
        // The static setup has its own command class, which takes the five values directly.
        command.SetRequestData(default_gateway, dns, dns_b, ip_address, subnet_mask, isRemote(), token(),
                Constants.METHOD_STATICIP_CONFIG);
        return client.send(command, handler, 45);
    }

    public boolean getLanInfo(Handler handler) {
        // The values come back as strings, which setLanConfig can send back under the same keys.
        return client.send(command(new RequestMessage(), Constants.METHOD_GET_LAN_INFO, GetLanInfoResponse.class), handler, 27);
    }

    public boolean setLanConfig(Handler handler, String ip_address, String dhcp_enable, String dhcp_start,
                                String dhcp_end, String dhcp_lease) {
        LanSetRequest request = new LanSetRequest();
        request.setIp_address(ip_address);
        request.setDhcp_enable(dhcp_enable);
        request.setDhcp_start(dhcp_start);
        request.setDhcp_end(dhcp_end);
        request.setDhcp_lease(dhcp_lease);
        // The reply is parsed into NoBodyResponse, which carries only the HTTP status and
        // error_code.
        return client.send(command(request, Constants.METHOD_GET_LAN_CONFIG, NoBodyResponse.class), handler, 47);
    }

    /** Factory reset. */
    public boolean restore(Handler handler) {
        // Sends no fields of its own; the reply holds just the status and error_code.
        return client.send(command(new RequestMessage(), Constants.METHOD_RESTORE, NoBodyResponse.class), handler, 33);
    }

    public boolean restart(Handler handler) {
        // The same empty body as restore; only the method and the what code differ.
        return client.send(command(new RequestMessage(), Constants.METHOD_RESTART, NoBodyResponse.class), handler, 94);
    }
}
