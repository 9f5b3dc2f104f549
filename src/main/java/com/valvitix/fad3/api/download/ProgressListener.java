package com.valvitix.fad3.api.download;

/**
 * Receives the progress of a download. It is called on the network thread.
 */
public interface ProgressListener {

    void update(long bytesRead, long contentLength, boolean done);
}
