/*
 * Stand-in for FFmpeg Android's
 * com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException: this device has no
 * ffmpeg binary to run.
 */
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegNotSupportedException extends Exception {
    public FFmpegNotSupportedException(String message) {
        super(message);
    }
}
