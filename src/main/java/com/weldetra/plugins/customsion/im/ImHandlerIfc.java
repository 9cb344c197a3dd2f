/*
 * Callbacks that ImClient calls for socket events and heartbeats.
 */
package com.weldetra.plugins.customsion.im;

public interface ImHandlerIfc {
    void onOpen(String code,String msg);
    void onMessage(String message);
    void onClose(int code, String reason, boolean remote);
    void onError(Exception ex);
    void ping(Object conn);
}
