package com.syritia.meshapp.entity;

import java.util.List;

/**
 * One mesh node and the nodes below it. line1dotted is drawing state of MeshTopActivity, not JSON.
 */
public class MeshEntry {
    private String device_name;
    private String mac_address;
    private String status;
    private String child_rssi;
    private String child_band;
    private List<MeshEntry> list;
    private transient boolean line1dotted;

    public String getDevice_name() {
        return device_name;
    }

    public String getMac_address() {
        return mac_address;
    }

    public String getStatus() {
        return status;
    }

    public String getChild_rssi() {
        return child_rssi;
    }

    public String getChild_band() {
        return child_band;
    }

    public List<MeshEntry> getList() {
        return list;
    }

    public boolean isLine1dotted() {
        return line1dotted;
    }

    public void setLine1dotted(boolean line1dotted) {
        this.line1dotted = line1dotted;
    }
}
