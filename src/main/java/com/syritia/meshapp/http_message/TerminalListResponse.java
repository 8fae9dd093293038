/*
 * One shape serves two lists; depending on the call, MeshManager stores it in DataCache as the
 * terminal list or as the black list.
 */
package com.syritia.meshapp.http_message;

import com.syritia.meshapp.entity.TerminalInfo;
import java.util.List;

/**
 * Reply of getTerminalList and get_blacklist.
 */
public class TerminalListResponse extends ResponseMessage {
    private List<TerminalInfo> list;

    public List<TerminalInfo> getList() {
        return list;
    }
}
