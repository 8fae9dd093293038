/*
 * Holds one mesh node as getMeshInfo returns it. On HTTP 200, MeshManager copies list into
 * DataCache's terminal list, the same slot getTerminalList fills, so whichever reply is stored
 * last wins. rssi and terminal_count stay strings, and nothing here ties terminal_count to the
 * size of list.
 */
package com.syritia.meshapp.http_message;

import com.syritia.meshapp.entity.TerminalInfo;
import java.util.List;

/**
 * Reply of getMeshInfo: one node, with its own clients in list.
 */
public class MeshInfoResponse extends ResponseMessage {
    private String device_name;
    private String mac_address;
    private String ip_addr;
    private String rssi;
    private String terminal_count;
    private String role;
    private String backhaul;
    private List<TerminalInfo> list;

    public String getDevice_name() {
        return device_name;
    }

    public String getMac_address() {
        return mac_address;
    }

    public String getIp_addr() {
        return ip_addr;
    }

    public String getRssi() {
        return rssi;
    }

    public String getTerminal_count() {
        return terminal_count;
    }

    public String getRole() {
        return role;
    }

    public String getBackhaul() {
        return backhaul;
    }

    public List<TerminalInfo> getList() {
        return list;
    }
}
