/*
 * Stand-in for FFmpeg Android's com.github.hiteshsondhi88.libffmpeg.FFmpeg, handing on to the
 * ffmpeg program the system has (found on the PATH, e.g. Debian's /usr/bin/ffmpeg) instead of a
 * binary shipped in the app.
 * - loadBinary: throws FFmpegNotSupportedException when there is no ffmpeg on the PATH; otherwise
 *   reports onStart, then onSuccess (it can be run) or onFailure, then onFinish.
 * - execute: runs "ffmpeg <command...>" on a background thread (stdin closed, stderr merged into
 *   stdout) and reports onStart, onProgress for each line it writes, then onSuccess(output) when
 *   it exits with 0 or onFailure(output) otherwise, then onFinish. One command at a time: another
 *   given while one runs throws FFmpegCommandAlreadyRunningException.
 * All callbacks are posted to the main looper.
 */
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class FFmpeg {

    private static FFmpeg instance;

    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean running;

    private FFmpeg() {
    }

    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    /**
     * The ffmpeg program on the PATH, or null.
     */
    private static File binary() {
        String path = System.getenv("PATH");
        if (path != null) {
            for (String dir : path.split(File.pathSeparator)) {
                File file = new File(dir, "ffmpeg");
                if (file.isFile()) {
                    return file;
                }
            }
        }
        return null;
    }

    public void loadBinary(final FFmpegLoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
        final File binary = binary();
        if (binary == null) {
            throw new FFmpegNotSupportedException("No ffmpeg program on this device");
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                handler.onStart();
                if (binary.canExecute()) {
                    handler.onSuccess();
                } else {
                    handler.onFailure();
                }
                handler.onFinish();
            }
        });
    }

    public void execute(String[] command, final FFmpegExecuteResponseHandler handler)
            throws FFmpegCommandAlreadyRunningException {
        synchronized (this) {
            if (running) {
                throw new FFmpegCommandAlreadyRunningException("An ffmpeg command is already running");
            }
            running = true;
        }
        File binary = binary();
        final List<String> args = new ArrayList<>();
        args.add(binary != null ? binary.getPath() : "ffmpeg");
        for (String arg : command) {
            args.add(arg);
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                handler.onStart();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                final StringBuilder output = new StringBuilder();
                boolean success;
                try {
                    Process process = new ProcessBuilder(args).redirectErrorStream(true).start();
                    process.getOutputStream().close();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        final String progress = line;
                        output.append(line).append('\n');
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                handler.onProgress(progress);
                            }
                        });
                    }
                    reader.close();
                    success = process.waitFor() == 0;
                } catch (IOException e) {
                    output.append(e.toString());
                    success = false;
                } catch (InterruptedException e) {
                    output.append(e.toString());
                    success = false;
                }
                synchronized (FFmpeg.this) {
                    running = false;
                }
                final boolean ok = success;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            handler.onSuccess(output.toString());
                        } else {
                            handler.onFailure(output.toString());
                        }
                        handler.onFinish();
                    }
                });
            }
        }, "ffmpeg").start();
    }
}
