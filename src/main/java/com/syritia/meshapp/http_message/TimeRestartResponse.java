/*
 * Holds the schedule read by get_restart_time. Only start_h and start_m have setters, so a caller
 * can change the time while repeat_day and enable_restart keep their read values. The keys equal
 * TimeRestartRequest's.
 */
package com.syritia.meshapp.http_message;

/**
 * Reply of get_restart_time, also the time RestartTimed is about to send.
 */
public class TimeRestartResponse extends ResponseMessage {
    private String start_h;
    private String start_m;
    private String repeat_day;
    private String enable_restart;

    public String getStart_h() {
        return start_h;
    }

    public void setStart_h(String start_h) {
        this.start_h = start_h;
    }

    public String getStart_m() {
        return start_m;
    }

    public void setStart_m(String start_m) {
        this.start_m = start_m;
    }

    public String getRepeat_day() {
        return repeat_day;
    }

    public String getEnable_restart() {
        return enable_restart;
    }
}
