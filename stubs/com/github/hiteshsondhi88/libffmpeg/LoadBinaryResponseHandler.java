/*
 * Stand-in for FFmpeg Android's com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler: a
 * load handler whose callbacks do nothing until overridden.
 */
package com.github.hiteshsondhi88.libffmpeg;

public class LoadBinaryResponseHandler implements FFmpegLoadBinaryResponseHandler {

    @Override
    public void onStart() {
    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void onFailure() {
    }

    @Override
    public void onFinish() {
    }
}
