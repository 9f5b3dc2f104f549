/*
 * Stand-in for FFmpeg Android's com.github.hiteshsondhi88.libffmpeg.FFmpegExecuteResponseHandler:
 * each line ffmpeg writes, then its whole output on success or failure.
 */
package com.github.hiteshsondhi88.libffmpeg;

public interface FFmpegExecuteResponseHandler extends ResponseHandler {
    void onSuccess(String message);

    void onProgress(String message);

    void onFailure(String message);
}
