/*
 * Each caller fills only what its call needs. getMeshInfo and deleteMesh start from mac_address,
 * modifyMesh adds device_name, role and backhaul, deleteMesh adds is_off, and addMesh sets sn
 * alone. A null field is dropped from the JSON, unlike "", which is sent as the no-change value.
 */
package com.syritia.meshapp.http_message;

/**
 * Body of the mesh node calls (getMeshInfo, modifyMesh, deleteMesh, addMesh); "" leaves a value unchanged.
 */
public class MeshRequest extends RequestMessage {
    private String mac_address;
    private String device_name;
    private String role;
    private String backhaul;
    private String is_off;
    private String sn;

    public void setMac_address(String mac_address) {
        this.mac_address = mac_address;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setBackhaul(String backhaul) {
        this.backhaul = backhaul;
    }

    public void setIs_off(String is_off) {
        this.is_off = is_off;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }
}
