/*
 * Holds the parsed getCurrentMeshTop reply: the controller node's fields plus its tree in list.
 * The fields have no setters, and their JSON keys must equal these field names, so renaming one
 * breaks parsing. MeshManager.getCurrentMeshTop posts the reply as is and caches nothing.
 */
package com.syritia.meshapp.http_message;

import com.syritia.meshapp.entity.MeshEntry;
import java.util.List;

/**
 * Reply of getCurrentMeshTop: the controller node and its tree.
 */
public class CurrentMeshTopResponse extends ResponseMessage {
    private String device_name;
    private String mac_address;
    private String ip_addr;
    private String role;
    private List<MeshEntry> list;

    public String getDevice_name() {
        return device_name;
    }

    public String getMac_address() {
        return mac_address;
    }

    public String getIp_addr() {
        return ip_addr;
    }

    public String getRole() {
        return role;
    }

    public List<MeshEntry> getList() {
        return list;
    }
}
