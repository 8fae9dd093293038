package com.syritia.meshapp.entity;

import java.io.Serializable;

/**
 * One Wi-Fi schedule item; passed to WiFiTimedAdd in a Bundle.
 */
public class WiFiTimerEntry implements Serializable {
    private String id;
    private String enable;
    private String start_h;
    private String start_m;
    private String end_h;
    private String end_m;
    private String repeat_day;
    private String countdown_m;

    public String getId() {
        return id;
    }

    public String getEnable() {
        return enable;
    }

    public String getStart_h() {
        return start_h;
    }

    public String getStart_m() {
        return start_m;
    }

    public String getEnd_h() {
        return end_h;
    }

    public String getEnd_m() {
        return end_m;
    }

    public String getRepeat_day() {
        return repeat_day;
    }

    public String getCountdown_m() {
        return countdown_m;
    }
}
