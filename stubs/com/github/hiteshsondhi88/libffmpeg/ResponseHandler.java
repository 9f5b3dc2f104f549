/*
 * Stand-in for FFmpeg Android's com.github.hiteshsondhi88.libffmpeg.ResponseHandler: the start and
 * finish of a load or a command, reported on the main thread.
 */
package com.github.hiteshsondhi88.libffmpeg;

public interface ResponseHandler {
    void onStart();

    void onFinish();
}
