package com.syritia.meshapp.http_message;

/**
 * Body of modify_wifi_timer_item and delete_wifi_timer_item: a timer's fields plus its id; unset
 * fields are left out.
 */
public class SetWiFiTimerItemRequest extends SetWiFiTimerRequest {
    private String id;

    public void setId(String id) {
        this.id = id;
    }
}
