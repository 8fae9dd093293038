/*
 * Holds the timer feature's switch and its entries. enable_wifi shares its key with
 * SetWiFiTimerEnableRequest, so a read value can be sent back unchanged.
 */
package com.syritia.meshapp.http_message;

import com.syritia.meshapp.entity.WiFiTimerEntry;
import java.util.List;

/**
 * Reply of get_wifi_timer_list.
 */
public class GetWiFiTimerResponse extends ResponseMessage {
    private String enable_wifi;
    private List<WiFiTimerEntry> list;

    public String getEnable_wifi() {
        return enable_wifi;
    }

    public List<WiFiTimerEntry> getList() {
        return list;
    }
}
