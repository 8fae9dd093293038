package com.syritia.meshapp.http_client;

/**
 * One router call: builds its request on the client and returns the parsed reply, or null when
 * the call or the parse failed.
 */
public interface FmsHttpCommand<T> {
    T execute(FmsAbstractHttpClient.FmsCloudRequest client);
}
