/*
 * Stand-in for FFmpeg Android's com.github.hiteshsondhi88.libffmpeg.FFmpegLoadBinaryResponseHandler:
 * whether the ffmpeg binary can be run.
 */
package com.github.hiteshsondhi88.libffmpeg;

public interface FFmpegLoadBinaryResponseHandler extends ResponseHandler {
    void onSuccess();

    void onFailure();
}
