package com.syritia.meshapp.http_client;

import com.syritia.meshapp.common.DataCache;
import com.syritia.meshapp.entity.DeviceInfo;

/**
 * The client of the discovered router: its base address is the device info's sysEntry.
 */
public class FmsHttpClient extends FmsAbstractHttpClient {
    @Override
    protected String getBaseUrl() {
        DeviceInfo device = DataCache.getInstance().getDeviceinfo();
        return device == null ? null : device.getSysEntry();
    }
}
