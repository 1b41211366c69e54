package com.fendalia.quakewatch.util;

/**
 * Interface ConnectRejectCallBack identifies an object that is told when
 * the server rejects (or redirects) a connection attempt.
 */
public interface ConnectRejectCallBack
{
    /**
     * Called when a connection attempt is rejected by the server.
     * @param statusVal the connection-status value from the server (1 for
     * redirected, other values for rejected).
     * @param msgStr the connection-status message from the server.
     */
    void connectAttemptRejected(int statusVal, String msgStr);
}
