/*
 * Stand-in for FFmpeg Android's
 * com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException: a command
 * was given while another still runs.
 */
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegCommandAlreadyRunningException extends Exception {
    public FFmpegCommandAlreadyRunningException(String message) {
        super(message);
    }
}
