/*
 * Carries the restart schedule: start hour and minute as strings, repeat_day and the
 * enable_restart switch. The keys equal TimeRestartResponse's, so a schedule read back can be
 * resent unchanged.
 */
package com.syritia.meshapp.http_message;

/**
 * Body of set_restart_time.
 */
public class TimeRestartRequest extends RequestMessage {
    private String start_h;
    private String start_m;
    private String repeat_day;
    private String enable_restart;

    public void setStart_h(String start_h) {
        this.start_h = start_h;
    }

    public void setStart_m(String start_m) {
        this.start_m = start_m;
    }

    public void setRepeat_day(String repeat_day) {
        this.repeat_day = repeat_day;
    }

    public void setEnable_restart(String enable_restart) {
        this.enable_restart = enable_restart;
    }
}
